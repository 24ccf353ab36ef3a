/*
 * Offers the customer a fixed set of tip amounts, then moves the controller on to payment.
 * loadPopup skips the popup when the current order already has a positive tip; otherwise it resets
 * the choice to no tip and shows it. Both buttons hide the popup and call goToPayment: cancel
 * stores a tip of zero, while confirm parses the selected button's id as the amount and refreshes
 * the cart first. hide removes the popup from the controller's opened-popup list.
 */
package cz.jalsanex.spagetka.controllers.popup.orderConfirmationController;

import cz.jalsanex.spagetka.controllers.CustomerBaseController;
import cz.jalsanex.spagetka.controllers.CustomerOrderConfirmationController;
import cz.jalsanex.spagetka.guiElements.RadioToggleButton;
import cz.jalsanex.spagetka.models.gui.buttons.CancelButton;
import cz.jalsanex.spagetka.models.gui.buttons.ConfirmButton;
import cz.jalsanex.spagetka.utils.FontUtils;

import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TouchEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.FlowPane;
import javafx.stage.Popup;

/**
 * Popup class to offer a tip to employee
 */
public class TipPopup extends Popup {

    private CustomerOrderConfirmationController orderConfirmationController;
    private CancelButton cancelButton;
    private ConfirmButton confirmButton;
    /**
     * Kept as a field so loadPopup can reselect it, dropping any choice left from an earlier
     * showing.
     */
    private RadioToggleButton noTip;

    public TipPopup(CustomerOrderConfirmationController orderConfirmationController) {
        this.orderConfirmationController = orderConfirmationController;
        int tileCornerRadius = 20;
        int borderWidth = 1;

        AnchorPane popupAnchor = new AnchorPane();

        // Title label
        Label title = new Label();
        title.setMaxWidth(800);
        orderConfirmationController.bindStringToLocale(title, "tip.label.title", orderConfirmationController.titleFont);
        FontUtils.setIdealFont(title, orderConfirmationController.titleFont);
        AnchorPane.setTopAnchor(title, 30.0);
        AnchorPane.setLeftAnchor(title, 100.0);
        AnchorPane.setRightAnchor(title, 100.0);

        title.setAlignment(Pos.CENTER);
        title.setPadding(new Insets(20));

        // Subtitle label
        Label subtitle = new Label();
        subtitle.setAlignment(Pos.CENTER);
        subtitle.setMaxWidth(800);
        orderConfirmationController.bindStringToLocale(subtitle, "tip.label.text", orderConfirmationController.titleFont);
        subtitle.setPadding(new Insets(20));
        AnchorPane.setTopAnchor(subtitle, 150.0);
        AnchorPane.setLeftAnchor(subtitle, 100.0);
        AnchorPane.setRightAnchor(subtitle, 100.0);

        // One group keeps at most one amount selected; noTip starts selected so confirm has a
        // choice on first display.
        ToggleGroup tipToggleGroup = new ToggleGroup();

        noTip = new RadioToggleButton();
        noTip.setFont(orderConfirmationController.subtitleFont);
        noTip.setToggleGroup(tipToggleGroup);
        noTip.setSelected(true);
        noTip.setText("0 Kč");
        // The id holds the amount as a plain number that confirm parses with Double.parseDouble,
        // e.g. "30" becomes 30.0; the text is only the label, so the two must change together.
        noTip.setId("0");

        RadioToggleButton tip1 = new RadioToggleButton();
        tip1.setFont(orderConfirmationController.subtitleFont);
        tip1.setToggleGroup(tipToggleGroup);
        tip1.setText("15 Kč");
        tip1.setId("15");

        RadioToggleButton tip2 = new RadioToggleButton();
        tip2.setFont(orderConfirmationController.subtitleFont);
        tip2.setToggleGroup(tipToggleGroup);
        tip2.setText("30 Kč");
        tip2.setId("30");

        RadioToggleButton tip3 = new RadioToggleButton();
        tip3.setFont(orderConfirmationController.subtitleFont);
        tip3.setToggleGroup(tipToggleGroup);
        tip3.setText("50 Kč");
        tip3.setId("50");

        RadioToggleButton tip4 = new RadioToggleButton();
        tip4.setFont(orderConfirmationController.subtitleFont);
        tip4.setToggleGroup(tipToggleGroup);
        tip4.setText("100 Kč");
        tip4.setId("100");


        // Zero left and right anchors stretch the row across the popup, so centered alignment
        // centers the five buttons within it.
        FlowPane tipButtonsFlowPane = new FlowPane();
        tipButtonsFlowPane.setOrientation(Orientation.HORIZONTAL);
        tipButtonsFlowPane.setAlignment(Pos.CENTER);
        tipButtonsFlowPane.setHgap(30);
        AnchorPane.setTopAnchor(tipButtonsFlowPane, 300.0);
        AnchorPane.setLeftAnchor(tipButtonsFlowPane, 0.0);
        AnchorPane.setRightAnchor(tipButtonsFlowPane, 0.0);

        tipButtonsFlowPane.getChildren().addAll(noTip, tip1, tip2, tip3, tip4);


        confirmButton = new ConfirmButton();
        orderConfirmationController.bindStringToLocale(confirmButton, "tip.button.confirm", orderConfirmationController.titleFont);
        confirmButton.setMaxWidth(300);
        confirmButton.setMinSize(160, 40);
        FontUtils.setIdealFont(confirmButton, orderConfirmationController.titleFont);

        cancelButton = new CancelButton();
        cancelButton.setMaxWidth(300);
        orderConfirmationController.bindStringToLocale(cancelButton, "tip.button.cancel", orderConfirmationController.titleFont);
        cancelButton.setMinSize(160, 40);
        FontUtils.setIdealFont(cancelButton, orderConfirmationController.titleFont);

        FlowPane bottomButtonsFlowPane = new FlowPane();
        bottomButtonsFlowPane.setHgap(50);
        bottomButtonsFlowPane.setOrientation(Orientation.HORIZONTAL);
        bottomButtonsFlowPane.setAlignment(Pos.CENTER);
        AnchorPane.setBottomAnchor(bottomButtonsFlowPane, 40.0);
        AnchorPane.setLeftAnchor(bottomButtonsFlowPane, 0.0);
        AnchorPane.setRightAnchor(bottomButtonsFlowPane, 0.0);
        bottomButtonsFlowPane.getChildren().addAll(cancelButton, confirmButton);

        // Put it together
        popupAnchor.setMinWidth(900);
        popupAnchor.setMinHeight(650);
        popupAnchor.setStyle("-fx-background-color: " + orderConfirmationController.popupBackgroundColor + ";");
        popupAnchor.getStyleClass().add("popup-main-pane");
        popupAnchor.getChildren().addAll(title, subtitle, tipButtonsFlowPane, bottomButtonsFlowPane);
        this.getContent().add(popupAnchor);

        // Cancel stores zero and goes to payment without calling updateCartContent, which only
        // confirm does.
        cancelButton.setOnMouseClicked(event -> {
            this.hide();
            this.orderConfirmationController.activeConfig.getCurrentOrder().setTip(0.0);
            orderConfirmationController.goToPayment();
        });

        confirmButton.setOnMouseClicked(event -> {
            this.hide();
            // The selected toggle's id is the amount; the cast relies on every toggle in the group
            // being a RadioToggleButton, as all five added here are.
            this.orderConfirmationController.activeConfig.getCurrentOrder().setTip(Double.parseDouble(((RadioToggleButton) tipToggleGroup.getSelectedToggle()).getId()));
            // updateCartContent runs after setTip, so it sees the new amount before payment opens.
            orderConfirmationController.updateCartContent();
            orderConfirmationController.goToPayment();
        });

        // Capture-phase filters stamp lastPressTime for any press in the popup before the buttons
        // react.
        this.addEventFilter(MouseEvent.MOUSE_PRESSED, event -> CustomerBaseController.lastPressTime = System.currentTimeMillis());
        this.addEventFilter(TouchEvent.TOUCH_PRESSED, event -> CustomerBaseController.lastPressTime = System.currentTimeMillis());
    }

    public void loadPopup() {
        // An order whose tip is already above zero skips the popup, e.g. a stored 15.0 goes
        // straight to payment while 0.0 shows the choices.
        if (orderConfirmationController.activeConfig.getCurrentOrder().getTip() > 0) {
            orderConfirmationController.goToPayment();
        } else {
            noTip.setSelected(true);
            this.show(orderConfirmationController.stage);
            // Focus goes to the popup's root pane, its only content node, rather than to any of
            // its buttons.
            this.getContent().get(0).requestFocus();

        }
    }

    @Override
    public void hide() {
        // Unregisters the popup from the opened-popup list before the window closes.
        orderConfirmationController.activeConfig.getOpenedPopups().remove(this);
        super.hide();
    }
}
