/*
 * Holds the kiosk management popup's JavaFX nodes and switches which group of them is shown. The
 * groups are the main tile pane, the reboot and shutdown sub-panes, an optional printer recovery
 * pane and a confirmation pane. Most show methods first hide the competing sub-panes.
 * closeButtonAction treats the main pane's visibility as the current state: it closes the popup
 * from the top level and otherwise returns to it.
 */
package cz.jalsanex.spagetka.controllers.popup.cashierController.kioskManagementPopup;

import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.TilePane;
import javafx.stage.Popup;
import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

/**
 * Lombok generates the accessors, and the constructor is package-private, so code outside this
 * package must create instances through the builder.
 */
@Data
@Builder
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class GraphicalComponentsKioskManagementPopup {

    private Popup kioskManagementPopup;
    private AnchorPane popupAnchor;
    private Label labelTitle;
    private TilePane mainTilePane;
    private TilePane subTilePaneForReboot;
    private TilePane subTilePaneForShutdown;
    private AnchorPane printerRecoveryPane;
    /**
     * Being final, it gets a getter but no setter and has to be supplied when the object is built.
     */
    private final Button closeButton;
    private AnchorPane confirmationAnchorPane;
    private ComputerButton chosenComputerButton;

    /**
     * The close button keeps its current state. Every pane except the printer recovery pane must
     * be non-null here.
     */
    public void hideAllElements() {
        labelTitle.setVisible(false);

        mainTilePane.setVisible(false);
        // Each child's own flag is cleared too, because the show methods turn children back on one
        // by one.
        mainTilePane.getChildren().forEach(node -> node.setVisible(false));

        confirmationAnchorPane.setVisible(false);
        confirmationAnchorPane.getChildren().forEach(node -> node.setVisible(false));

        hideRestartButtons();
        hideShutdownButtons();
        hidePrinterRecoveryPane();
    }

    public void showRestartButtons() {
        subTilePaneForReboot.setVisible(true);
        subTilePaneForReboot.getChildren().forEach(node -> node.setVisible(true));
        // Disabling together with hiding stops a hidden button from still taking focus or clicks.
        subTilePaneForReboot.setDisable(false);
    }

    public void hideRestartButtons() {
        subTilePaneForReboot.setVisible(false);
        subTilePaneForReboot.getChildren().forEach(node -> node.setVisible(false));
        subTilePaneForReboot.setDisable(true);
    }

    public void showShutdownButtons() {
        subTilePaneForShutdown.setVisible(true);
        subTilePaneForShutdown.getChildren().forEach(node -> node.setVisible(true));
        subTilePaneForShutdown.setDisable(false);
    }

    public void hideShutdownButtons() {
        subTilePaneForShutdown.setVisible(false);
        subTilePaneForShutdown.getChildren().forEach(node -> node.setVisible(false));
        subTilePaneForShutdown.setDisable(true);
    }

    public void showPrinterRecoveryPane() {
        // A null pane means the popup has none, so both printer methods do nothing.
        if (printerRecoveryPane == null) {
            return;
        }
        printerRecoveryPane.setVisible(true);
        printerRecoveryPane.getChildren().forEach(node -> node.setVisible(true));
        printerRecoveryPane.setDisable(false);
    }

    public void hidePrinterRecoveryPane() {
        if (printerRecoveryPane == null) {
            return;
        }
        printerRecoveryPane.setVisible(false);
        printerRecoveryPane.getChildren().forEach(node -> node.setVisible(false));
        printerRecoveryPane.setDisable(true);
    }

    public void showMainButtons() {
        hideRestartButtons();
        hideShutdownButtons();
        hidePrinterRecoveryPane();
        // The confirmation pane is hidden before the main buttons return, so a cancelled
        // confirmation does not stay on screen.
        hideConfirmationAnchorPane();
        showCloseButton();
        labelTitle.setVisible(true);
        mainTilePane.setVisible(true);
        mainTilePane.getChildren().forEach(node -> node.setVisible(true));
    }

    /**
     * The main tile pane and the close button are left untouched here.
     */
    public void showConfirmationAnchorPane() {
        hideRestartButtons();
        hideShutdownButtons();
        hidePrinterRecoveryPane();
        confirmationAnchorPane.setVisible(true);
        confirmationAnchorPane.getChildren().forEach(node -> node.setVisible(true));
    }

    public void hideConfirmationAnchorPane() {
        confirmationAnchorPane.setVisible(false);
        confirmationAnchorPane.getChildren().forEach(node -> node.setVisible(false));
    }

    public void showCloseButton() {
        closeButton.setVisible(true);
        closeButton.setDisable(false);
    }

    public void hideCloseButton() {
        closeButton.setVisible(false);
        closeButton.setDisable(true);
    }

    public void closeButtonAction() {
        // A visible main pane means the top level is showing, so close dismisses the popup. From a
        // sub-pane or the confirmation pane with the main pane hidden, it goes back to the main
        // view instead.
        if (mainTilePane.isVisible()) {
            kioskManagementPopup.hide();
        } else {
            showMainButtons();
        }
    }

    public void setTextForLabelInConfirmationAnchorPane(String text) {
        // Null or empty text keeps the label's current text.
        if (text == null || text.isEmpty()) {
            return;
        }
        // Uses the first Label among the pane's children. get(0) throws IndexOutOfBoundsException
        // if the pane holds no Label.
        Label label = (Label) confirmationAnchorPane.getChildren().filtered(node -> node instanceof Label).get(0);
        label.setText(text);
    }


}
