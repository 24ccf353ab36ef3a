/*
 * Builds the payment-choice popup for the order confirmation screen: a localized title, card and
 * cash tiles, a hidden status label and a cancel button, all styled and bound to strings through
 * the shared order confirmation controller. Each tap or click is stamped into
 * CustomerBaseController.lastPressTime by event filters on the popup. loadPopup registers the
 * popup in the controller's opened-popups list, shows it, and later enables or disables the card
 * tile. Choosing card hides both tiles, shows a status text and runs the controller's card payment
 * on a new thread. Choosing cash hands straight to the controller, and hide() removes the popup
 * from the opened-popups list.
 */
package cz.jalsanex.spagetka.controllers.popup.orderConfirmationController;

import cz.jalsanex.spagetka.controllers.CustomerBaseController;
import cz.jalsanex.spagetka.controllers.CustomerOrderConfirmationController;
import cz.jalsanex.spagetka.models.gui.buttons.CancelButton;
import cz.jalsanex.spagetka.utils.FontUtils;
import cz.jalsanex.spagetka.utils.LayoutUtils;

import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TouchEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.paint.Paint;
import javafx.stage.Popup;

public class ChoosePaymentPopup extends Popup {


    /**
     * Source of fonts, locale strings, colours, the stage and the config whose opened-popups list
     * tracks this popup; the card and cash actions are delegated to it.
     */
    private CustomerOrderConfirmationController orderConfirmationController;
    private Button payByCardButton;
    private Button payByCashButton;
    private CancelButton cancelButton;

    /**
     * Public so code outside the popup can reach it directly; stays invisible until a card payment
     * starts or setStatusLabelText is called.
     */
    public Label statusLabel;


    public ChoosePaymentPopup(CustomerOrderConfirmationController orderConfirmationController) {

        this.orderConfirmationController = orderConfirmationController;

        // Shared by both tiles' CSS below, so the border arc and background arc always use the
        // same 20px radius.
        int tileCornerRadius = 20;
        int borderWidth = 1;

        AnchorPane popupAnchor = new AnchorPane();

        Label label = new Label();
        label.setMaxWidth(800);
        orderConfirmationController.bindStringToLocale(label, "choosePayment.label.title", orderConfirmationController.titleFont);
        FontUtils.setIdealFont(label, orderConfirmationController.titleFont);
        AnchorPane.setTopAnchor(label, 30.0);
        AnchorPane.setLeftAnchor(label, 100.0);
        AnchorPane.setRightAnchor(label, 100.0);
        label.setAlignment(Pos.CENTER);
        label.setPadding(new Insets(20));

        // The card tile may be re-bound to a different string key and recoloured each time
        // loadPopup runs.
        payByCardButton = new Button();
        payByCardButton.setMinSize(200, 200);
        payByCardButton.setMaxSize(300, 300);
        payByCardButton.setStyle("-fx-border-color:  lightgray;\n" +
                "  -fx-border-width: " + borderWidth + "px;\n" +
                "  -fx-border-style: solid;\n" +
                "  -fx-border-radius: " + tileCornerRadius + "px ;\n" +
                "  -fx-background-radius: " + tileCornerRadius + "px ;");
        payByCardButton.setFocusTraversable(false);
        orderConfirmationController.bindStringToLocale(payByCardButton, "choosePayment.button.card", orderConfirmationController.subtitleFont);
        payByCardButton.setContentDisplay(ContentDisplay.BOTTOM);
        FontUtils.setIdealFont(payByCardButton, orderConfirmationController.subtitleFont);

        // The image sits under the text because content display was set to BOTTOM just above.
        LayoutUtils.setImageForButton("/resources/images/cards_256.png", payByCardButton, 200, 200);

        payByCashButton = new Button();
        payByCashButton.setMinSize(200, 200);
        payByCashButton.setMaxSize(400, 400);
        payByCashButton.setStyle("-fx-border-color:  lightgray;\n" +
                "  -fx-border-width: " + borderWidth + "px;\n" +
                "  -fx-border-style: solid;\n" +
                "  -fx-border-radius: " + tileCornerRadius + "px ;\n" +
                "  -fx-background-radius: " + tileCornerRadius + "px ;");
        payByCashButton.setFocusTraversable(false);
        orderConfirmationController.bindStringToLocale(payByCashButton, "choosePayment.button.cash", orderConfirmationController.subtitleFont);
        payByCashButton.setContentDisplay(ContentDisplay.BOTTOM);
        FontUtils.setIdealFont(payByCashButton, orderConfirmationController.subtitleFont);

        LayoutUtils.setImageForButton("/resources/images/cash_dollars_256.png", payByCashButton, 200, 200);

        FlowPane buttonsFlowPane = new FlowPane();
        buttonsFlowPane.setOrientation(Orientation.HORIZONTAL);
        buttonsFlowPane.setAlignment(Pos.CENTER);
        buttonsFlowPane.setHgap(30);
        // The status label is also anchored 200px from the top, in the same spot as the tiles, so
        // it is meant to be seen only while the tiles are hidden.
        AnchorPane.setTopAnchor(buttonsFlowPane, 200.0);
        AnchorPane.setLeftAnchor(buttonsFlowPane, 0.0);
        AnchorPane.setRightAnchor(buttonsFlowPane, 0.0);
        buttonsFlowPane.getChildren().addAll(payByCardButton, payByCashButton);

        statusLabel = new Label();

        AnchorPane.setTopAnchor(statusLabel, 200.0);
        AnchorPane.setLeftAnchor(statusLabel, 90.0);
        statusLabel.setVisible(false);
        statusLabel.setStyle("-fx-font-size: 30px; -fx-font-family: \"lobster\";");
        // Prints every new status text to standard output.
        statusLabel.textProperty().addListener((observable, oldValue, newValue) -> {
            System.out.println("New label text: " + newValue);
        });


        cancelButton = new CancelButton();
        cancelButton.setMaxWidth(300);
        orderConfirmationController.bindStringToLocale(cancelButton, "choosePayment.button.cancel", orderConfirmationController.titleFont);
        cancelButton.setMinSize(160, 40);
        FontUtils.setIdealFont(cancelButton, orderConfirmationController.titleFont);

        FlowPane cancelButtonFlowPane = new FlowPane();
        cancelButtonFlowPane.setOrientation(Orientation.HORIZONTAL);
        cancelButtonFlowPane.setAlignment(Pos.CENTER);
        AnchorPane.setBottomAnchor(cancelButtonFlowPane, 40.0);
        AnchorPane.setLeftAnchor(cancelButtonFlowPane, 0.0);
        AnchorPane.setRightAnchor(cancelButtonFlowPane, 0.0);
        cancelButtonFlowPane.getChildren().add(cancelButton);

        popupAnchor.setMinWidth(650);
        popupAnchor.setMinHeight(650);
        popupAnchor.setStyle("-fx-background-color: " + orderConfirmationController.popupBackgroundColor + ";");
        popupAnchor.getStyleClass().add("popup-main-pane");
        popupAnchor.getChildren().addAll(label, buttonsFlowPane, cancelButtonFlowPane, statusLabel);

        this.getContent().add(popupAnchor);

        // Filters see presses before any child handler, so every press inside the popup, including
        // on disabled tiles, updates the shared last-press time.
        this.addEventFilter(MouseEvent.MOUSE_PRESSED, event -> CustomerBaseController.lastPressTime = System.currentTimeMillis());

        this.addEventFilter(TouchEvent.TOUCH_PRESSED, event -> CustomerBaseController.lastPressTime = System.currentTimeMillis());


        // A touch makes JavaFX also deliver a synthesized mouse click; ignoring synthesized clicks
        // means one tap closes the popup once, through the touch handler, while a real mouse click
        // still works.
        cancelButton.setOnMouseClicked((event) -> {
            if (event.isSynthesized()) return;
            hide();
        });

        cancelButton.setOnTouchPressed((event) -> {
            hide();
        });

        payByCardButton.setOnMouseClicked((event) -> {
            if (!event.isSynthesized()) {
                handleCardButton();
            }
        });

        // Fires on the press itself rather than on release, so a touch starts the card payment as
        // soon as the finger lands.
        payByCardButton.setOnTouchPressed((event) -> {
            handleCardButton();
        });


        payByCashButton.setOnMouseClicked((event) -> {
            if (!event.isSynthesized()) {
                orderConfirmationController.payByCashButtonAction();
            }
        });

        // Same touch and mouse split as the card tile: touches act at once, synthesized clicks are
        // skipped.
        payByCashButton.setOnTouchPressed((event -> orderConfirmationController.payByCashButtonAction()));


    }

    /**
     * Shows the popup and refreshes card availability. The press filters registered once in the
     * constructor stamp CustomerBaseController.lastPressTime on every press inside the popup.
     */
    public void loadPopup() {

        // Deferred to a later FX pulse, so the popup is added and shown below first and the card
        // tile briefly keeps the state from the previous opening. The tile is enabled only when
        // the partner web check and the MDB config both report true; otherwise it shows the
        // "unavailable" text in red.
        javafx.application.Platform.runLater(() -> {

            boolean partnerWebConnectionAvailable = orderConfirmationController.getInternetConnectivityService().checkPartnerWebReachable();
            boolean mdbEnabled = orderConfirmationController.activeConfig.getMdbConfig().isEnabled();

            if (partnerWebConnectionAvailable && mdbEnabled) {
                payByCardButton.setDisable(false);
                orderConfirmationController.bindStringToLocale(payByCardButton, "choosePayment.button.card", orderConfirmationController.subtitleFont);
                payByCardButton.setTextFill(Paint.valueOf("#000000"));
            } else {
                payByCardButton.setDisable(true);
                orderConfirmationController.bindStringToLocale(payByCardButton, "choosePayment.label.unavailable", orderConfirmationController.subtitleFont);
                payByCardButton.setTextFill(Paint.valueOf("#FF0000"));
            }


        });

        // Registered before showing; hide() removes it, so the list holds this popup only while it
        // is open.
        orderConfirmationController.activeConfig.getOpenedPopups().add(this);
        show(orderConfirmationController.stage);
        // Gives the root pane focus, and the tiles are not focus traversable, so no tile starts
        // out focused.
        getContent().get(0).requestFocus();
    }

    /**
     * Hides the tiles and shows the terminal-communication text on the FX thread, then runs the
     * controller's card payment on a new thread so it runs off the JavaFX application thread. The
     * two are not ordered: the payment may begin before the status text appears.
     */
    private void handleCardButton() {

        javafx.application.Platform.runLater(() -> {
            hideButtons();
            statusLabel.setVisible(true);
            setStatusLabelText(orderConfirmationController.strings.getString("choosePayment.label.terminalCommunication"));
        });

        new Thread(() -> orderConfirmationController.payByCardButtonAction()).start();
    }

    /**
     * These helpers change JavaFX nodes, so callers off the JavaFX application thread must wrap
     * them in Platform.runLater.
     */
    public void showButtons() {
        payByCardButton.setVisible(true);
        payByCashButton.setVisible(true);
    }

    public void hideButtons() {
        payByCardButton.setVisible(false);
        payByCashButton.setVisible(false);
    }

    /**
     * Sets the text and turns visibility off and then on, so the label ends visible whatever its
     * previous state.
     */
    public void setStatusLabelText(String text) {
        statusLabel.setText(text);
        statusLabel.setVisible(false);
        statusLabel.setVisible(true);
    }

    public void hideStatusLabel() {
        statusLabel.setVisible(false);
    }

    /**
     * Only the cancel button is disabled; the tiles and the popup's own filters stay active.
     */
    public void disableCancelButton() {
        cancelButton.setDisable(true);
    }

    public void enableCancelButton() {
        cancelButton.setDisable(false);
    }

    /**
     * Every close path, including the cancel button, runs through here, so the popup is always
     * removed from the opened-popups list before the window closes.
     */
    @Override
    public void hide() {
        orderConfirmationController.activeConfig.getOpenedPopups().remove(this);
        super.hide();
    }
}
