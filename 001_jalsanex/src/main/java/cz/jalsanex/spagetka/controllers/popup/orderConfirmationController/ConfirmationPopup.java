/*
 * Shows the final confirmation after an order is placed: a title, the order number in large type,
 * two wrapped text sections and one button that ends the session. The layout is built once in the
 * constructor and sized from the configured display width. loadPopup fills the texts from the
 * locale bundle according to the payment method, then registers and shows the popup. The end
 * button hides it and resets the controller to the main scene, and presses update the shared
 * last-press time the same way as in the payment-choice popup.
 */
package cz.jalsanex.spagetka.controllers.popup.orderConfirmationController;

import cz.jalsanex.spagetka.controllers.CustomerBaseController;
import cz.jalsanex.spagetka.controllers.CustomerOrderConfirmationController;
import cz.jalsanex.spagetka.models.Order;
import cz.jalsanex.spagetka.models.enums.PAYMENT_METHOD;
import cz.jalsanex.spagetka.models.gui.buttons.ConfirmButton;
import cz.jalsanex.spagetka.utils.LayoutUtils;

import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TouchEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.TextAlignment;
import javafx.stage.Popup;

public class ConfirmationPopup extends Popup {

    private CustomerOrderConfirmationController orderConfirmationController;
    private Label titleLabel;
    private FlowPane textFlowPane;
    private Label textLabel1;
    private Label textLabel2;
    private FlowPane buttonFlowPane;
    private ConfirmButton endButton;
    private VBox orderNumberVBox;
    private Label orderNumberTitleLabel;
    private Label orderNumberValueLabel;


    public ConfirmationPopup(CustomerOrderConfirmationController orderConfirmationController) {

        this.orderConfirmationController = orderConfirmationController;

        // 90% of the configured screen width; for a 1920px display this gives 1728, and the inner
        // labels and boxes are capped 20px narrower, at 1708.
        double maxPopupWidth = orderConfirmationController.activeConfig.getDisplayConfig().getResolution().getWidth() * 0.9;


        AnchorPane popupAnchor = new AnchorPane();

        titleLabel = new Label();

        AnchorPane.setTopAnchor(titleLabel, 30.0);
        AnchorPane.setLeftAnchor(titleLabel, 100.0);
        AnchorPane.setRightAnchor(titleLabel, 100.0);
        titleLabel.setAlignment(Pos.CENTER);
        titleLabel.setPadding(new Insets(20));
        titleLabel.setFont(orderConfirmationController.titleFont);


        orderNumberVBox = new VBox();
        orderNumberVBox.setMaxWidth(maxPopupWidth - 20);
        orderNumberVBox.setAlignment(Pos.CENTER);
        orderNumberVBox.setSpacing(20);

        // Fixed text set here and never taken from the locale bundle, unlike the other labels,
        // which loadPopup fills.
        orderNumberTitleLabel = new Label("Číslo objednávky");
        orderNumberTitleLabel.setFont(orderConfirmationController.titleFont);
        orderNumberTitleLabel.setMaxWidth(maxPopupWidth - 20);
        orderNumberTitleLabel.setAlignment(Pos.CENTER);
        orderNumberTitleLabel.setTextAlignment(TextAlignment.CENTER);


        orderNumberValueLabel = new Label();
        orderNumberValueLabel.setFont(orderConfirmationController.confirmationOrderNumberFont);
        orderNumberValueLabel.setMaxWidth(maxPopupWidth - 20);
        orderNumberValueLabel.setAlignment(Pos.CENTER);
        orderNumberValueLabel.setTextAlignment(TextAlignment.CENTER);

        orderNumberVBox.getChildren().addAll(orderNumberTitleLabel, orderNumberValueLabel);


        AnchorPane.setTopAnchor(orderNumberVBox, 200.0);
        AnchorPane.setLeftAnchor(orderNumberVBox, 0.0);
        AnchorPane.setRightAnchor(orderNumberVBox, 0.0);

        textFlowPane = new FlowPane();
        textFlowPane.setAlignment(Pos.CENTER);
        textFlowPane.setOrientation(Orientation.VERTICAL);
        textFlowPane.setVgap(30);
        textFlowPane.setMaxWidth(maxPopupWidth - 20);
        textFlowPane.setPadding(LayoutUtils.getInsets(0, 0, 30, 0));
        // Placed 450px from the top, below the order-number box anchored at 200px; a large
        // order-number font could make the two overlap.
        AnchorPane.setTopAnchor(textFlowPane, 450.0);
        AnchorPane.setLeftAnchor(textFlowPane, 0.0);
        AnchorPane.setRightAnchor(textFlowPane, 0.0);

        textLabel1 = new Label();
        textLabel1.setAlignment(Pos.CENTER);
        textLabel1.setTextAlignment(TextAlignment.CENTER);
        textLabel1.setMaxWidth(maxPopupWidth - 20);
        // Wrapping together with the capped max width keeps long localized sections inside the
        // popup instead of widening it.
        textLabel1.setWrapText(true);
        textLabel1.setFont(orderConfirmationController.payByCashTextFont);

        textLabel2 = new Label();
        textLabel2.setAlignment(Pos.CENTER);
        textLabel2.setTextAlignment(TextAlignment.CENTER);
        textLabel2.setMaxWidth(maxPopupWidth - 20);
        textLabel2.setPadding(LayoutUtils.getInsets(0, 0, 40, 0));
        textLabel2.setWrapText(true);
        textLabel2.setFont(orderConfirmationController.payByCashTextFont);

        textFlowPane.getChildren().addAll(textLabel1, textLabel2);


        buttonFlowPane = new FlowPane();
        AnchorPane.setBottomAnchor(buttonFlowPane, 40.0);
        AnchorPane.setLeftAnchor(buttonFlowPane, 0.0);
        AnchorPane.setRightAnchor(buttonFlowPane, 0.0);
        buttonFlowPane.setOrientation(Orientation.HORIZONTAL);
        buttonFlowPane.setAlignment(Pos.CENTER);

        endButton = new ConfirmButton();
        endButton.setMinSize(160, 40);
        endButton.setFont(orderConfirmationController.titleFont);

        buttonFlowPane.getChildren().add(endButton);


        popupAnchor.setMinWidth(300);
        popupAnchor.setMinHeight(300);
        // Only the width is capped; the height can grow with the content beyond the 300px minimum.
        popupAnchor.setMaxWidth(maxPopupWidth);
        popupAnchor.setMaxWidth(maxPopupWidth);
        popupAnchor.getStyleClass().add("popup-main-pane");
        popupAnchor.setStyle("-fx-background-color: " + orderConfirmationController.popupBackgroundColor + ";");
        popupAnchor.getChildren().addAll(titleLabel, orderNumberVBox, textFlowPane, buttonFlowPane);

        this.getContent().add(popupAnchor);

        // Synthesized clicks are skipped so a single tap, which also produces a synthesized mouse
        // click, ends the session only once, through the touch handler.
        endButton.setOnMouseClicked((event) -> {
            if (event.isSynthesized()) return;
            // Hiding first removes the popup from the opened-popups list before the controller
            // resets to the main scene.
            this.hide();
            orderConfirmationController.resetToMainScene();
        });

        endButton.setOnTouchPressed((event) -> {
            this.hide();
            orderConfirmationController.resetToMainScene();
        });

        this.addEventFilter(MouseEvent.MOUSE_PRESSED, event -> CustomerBaseController.lastPressTime = System.currentTimeMillis());

        this.addEventFilter(TouchEvent.TOUCH_PRESSED, event -> CustomerBaseController.lastPressTime = System.currentTimeMillis());
    }

    /**
     * Registers the popup, then fills the texts and shows it. Only CASH and CARD set texts; any
     * other method leaves the title, sections and button text from the previous call, which are
     * empty on first use. A null paymentMethod throws NullPointerException at the equals call.
     */
    public void loadPopup(Order order, PAYMENT_METHOD paymentMethod) {

        orderConfirmationController.activeConfig.getOpenedPopups().add(this);

        // The order number is the only value taken from the order; it is shown exactly as
        // returned.
        orderNumberValueLabel.setText(order.getOrderNumber());

        if (paymentMethod.equals(PAYMENT_METHOD.CASH)) {
            titleLabel.setText(orderConfirmationController.strings.getString("confirmation.cash.label.title"));
            textLabel1.setText(orderConfirmationController.strings.getString("confirmation.cash.text.section1"));
            textLabel2.setText(orderConfirmationController.strings.getString("confirmation.cash.text.section2"));
            endButton.setText(orderConfirmationController.strings.getString("confirmation.cash.button.ok"));
        }

        if (paymentMethod.equals(PAYMENT_METHOD.CARD)) {
            titleLabel.setText(orderConfirmationController.strings.getString("confirmation.card.label.title"));
            textLabel1.setText(orderConfirmationController.strings.getString("confirmation.card.text.section1"));
            textLabel2.setText(orderConfirmationController.strings.getString("confirmation.card.text.section2"));
            endButton.setText(orderConfirmationController.strings.getString("confirmation.card.button.ok"));
        }


        // Shown on the controller's stage; focus goes to the root pane so the end button does not
        // start out focused.
        show(orderConfirmationController.stage);
        getContent().get(0).requestFocus();


    }

    /**
     * Every close path goes through this override, so the popup is always removed from the
     * opened-popups list before the window closes.
     */
    @Override
    public void hide() {
        orderConfirmationController.activeConfig.getOpenedPopups().remove(this);
        super.hide();
    }
}
