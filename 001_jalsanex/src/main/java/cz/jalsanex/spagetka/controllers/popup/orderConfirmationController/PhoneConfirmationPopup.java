/*
 * Shows a confirmation-code entry popup with an on-screen keyboard of digits, letters and a
 * backspace key, and checks the input against a code the caller supplies. loadPopup must run
 * before use: it stores the expected code, registers the popup in the controller's opened-popup
 * list, shows it on the controller's stage and centers it on the primary screen. Every keyboard
 * button feeds keyboardClicked, which edits the text field. The confirm button compares the
 * upper-cased input with the stored code and, on a match, hides this popup and loads the
 * discount-code popup. The overridden hide clears the input and message and unregisters the popup,
 * so each opening starts empty.
 */
package cz.jalsanex.spagetka.controllers.popup.orderConfirmationController;

import cz.jalsanex.spagetka.controllers.CustomerBaseController;
import cz.jalsanex.spagetka.controllers.CustomerOrderConfirmationController;
import cz.jalsanex.spagetka.factory.ImageFactory;
import cz.jalsanex.spagetka.models.gui.buttons.CancelButton;
import cz.jalsanex.spagetka.models.gui.buttons.ConfirmButton;
import cz.jalsanex.spagetka.models.gui.buttons.GrayButton;
import cz.jalsanex.spagetka.utils.FontUtils;
import cz.jalsanex.spagetka.utils.LayoutUtils;
import cz.jalsanex.spagetka.utils.ResourceHelper;
import cz.jalsanex.spagetka.utils.VK_TYPE;

import java.util.List;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.event.Event;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.geometry.Rectangle2D;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TouchEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.text.TextAlignment;
import javafx.stage.Popup;
import javafx.stage.Screen;

/**
 * Phone confirmation popup - class allowing customer to enter confirmation code
 */
public class PhoneConfirmationPopup extends Popup {

    private CustomerOrderConfirmationController orderConfirmationController;
    private TextField textField;
    private Label messageLabel;
    private AnchorPane popupAnchor;
    private ConfirmButton enterButton;
    private FlowPane keyboardFlowPane;
    private CancelButton cancelButton;
    /**
     * Extra disable condition for the confirm button, ORed in its binding with an empty text
     * field; since disableProperty is bound it cannot be set directly, so disable() and enable()
     * flip this instead.
     */
    private BooleanProperty enterButtonDisableOverride = new SimpleBooleanProperty(false);
    /**
     * Code the input must equal; replaced on every loadPopup call.
     */
    private String expectedCode = "";
    /**
     * Input as normalised by the latest confirm press, trimmed and upper-cased.
     */
    private String enteredCode = "";
    private ImageFactory imageFactory = new ImageFactory(new ResourceHelper());


    public PhoneConfirmationPopup(CustomerOrderConfirmationController orderConfirmationController) {
        // Key rows in on-screen order; each string becomes the button text and the suffix of its
        // id, which keyboardClicked reads back by splitting on "_", so no key may contain an
        // underscore.
        final List<String> letters1 = List.of("Q", "W", "E", "R", "T", "Y", "U", "I", "O", "P");
        final List<String> letters2 = List.of("A", "S", "D", "F", "G", "H", "J", "K", "L");
        final List<String> letters3 = List.of("Z", "X", "C", "V", "B", "N", "M");
        final List<String> numbers = List.of("1", "2", "3", "4", "5", "6", "7", "8", "9", "0");

        this.orderConfirmationController = orderConfirmationController;

        popupAnchor = new AnchorPane();

        Label label = new Label();
        label.setMaxWidth(800);
        orderConfirmationController.bindStringToLocale(label, "phoneConfirmation.label.title", orderConfirmationController.titleFont);
        AnchorPane.setTopAnchor(label, 30.0);
        AnchorPane.setLeftAnchor(label, 100.0);
        AnchorPane.setRightAnchor(label, 100.0);
        label.setAlignment(Pos.CENTER);
        label.setPadding(new Insets(20));
        FontUtils.setIdealFont(label, orderConfirmationController.titleFont);


        textField = new TextField();
        textField.setFont(orderConfirmationController.normalFont);
        textField.setAlignment(Pos.CENTER);
        textField.setPromptText(orderConfirmationController.strings.getString("phoneConfirmation.prompt.enterCode"));
        // Not focus traversable because input arrives from the on-screen keys, which set the
        // field's text directly.
        textField.setFocusTraversable(false);
        textField.getProperties().put("vkType", VK_TYPE.TEXT.getCode());
        AnchorPane.setTopAnchor(textField, 250.0);
        AnchorPane.setLeftAnchor(textField, 100.0);
        AnchorPane.setRightAnchor(textField, 100.0);

        FlowPane numbersFlowPane = new FlowPane();
        numbersFlowPane.setOrientation(Orientation.HORIZONTAL);
        numbersFlowPane.setHgap(10);
        numbersFlowPane.setVgap(10);
        numbersFlowPane.setMinWidth(900);
        numbersFlowPane.setMaxWidth(900);
        numbersFlowPane.setAlignment(Pos.CENTER);

        FlowPane letters1FlowPane = new FlowPane();
        letters1FlowPane.setOrientation(Orientation.HORIZONTAL);
        letters1FlowPane.setHgap(10);
        letters1FlowPane.setVgap(10);
        letters1FlowPane.setMinWidth(900);
        letters1FlowPane.setMaxWidth(900);
        letters1FlowPane.setAlignment(Pos.CENTER);

        FlowPane letters2FlowPane = new FlowPane();
        letters2FlowPane.setOrientation(Orientation.HORIZONTAL);
        letters2FlowPane.setHgap(10);
        letters2FlowPane.setVgap(10);
        letters2FlowPane.setMinWidth(900);
        letters2FlowPane.setMaxWidth(900);
        letters2FlowPane.setAlignment(Pos.CENTER);

        FlowPane letters3FlowPane = new FlowPane();
        letters3FlowPane.setOrientation(Orientation.HORIZONTAL);
        letters3FlowPane.setHgap(10);
        letters3FlowPane.setVgap(10);
        letters3FlowPane.setMinWidth(900);
        letters3FlowPane.setMaxWidth(900);
        letters3FlowPane.setAlignment(Pos.CENTER);


        // "*" marks the backspace key: createKeyboardButton leaves its text unset and
        // keyboardClicked treats it as delete, so the icon set here is its only label; widening to
        // 210 overrides the default 70.
        GrayButton removeButton = createKeyboardButton("*");
        removeButton.setGraphic(new ImageView(imageFactory.create("/resources/images/backspace_64.png").get()));
        removeButton.setMinWidth(210);
        removeButton.setMaxWidth(210);

        FlowPane removeFlowPane = new FlowPane();
        removeFlowPane.setOrientation(Orientation.HORIZONTAL);
        removeFlowPane.setHgap(10);
        removeFlowPane.setVgap(10);
        removeFlowPane.setMinWidth(900);
        removeFlowPane.setMaxWidth(900);
        removeFlowPane.setAlignment(Pos.CENTER);
        removeFlowPane.getChildren().add(removeButton);

        // Vertical flow stacks the five rows top to bottom: digits, three letter rows, then
        // backspace, each row centered within 900 pixels.
        keyboardFlowPane = new FlowPane();
        keyboardFlowPane.setOrientation(Orientation.VERTICAL);
        keyboardFlowPane.setVgap(10);
        keyboardFlowPane.setMinWidth(900);
        keyboardFlowPane.setMaxWidth(900);
        keyboardFlowPane.setAlignment(Pos.CENTER);
        AnchorPane.setLeftAnchor(keyboardFlowPane, 10.0);
        AnchorPane.setRightAnchor(keyboardFlowPane, 10.0);
        AnchorPane.setTopAnchor(keyboardFlowPane, 350.0);
        keyboardFlowPane.getChildren().addAll(numbersFlowPane, letters1FlowPane, letters2FlowPane, letters3FlowPane, removeFlowPane);


        cancelButton = new CancelButton();
        cancelButton.setMaxWidth(400);
        orderConfirmationController.bindStringToLocale(cancelButton, "phoneConfirmation.button.cancel", orderConfirmationController.titleFont);
        cancelButton.setMinSize(160, 40);
        FontUtils.setIdealFont(cancelButton, orderConfirmationController.titleFont);
        AnchorPane.setBottomAnchor(cancelButton, 40.0);
        AnchorPane.setLeftAnchor(cancelButton, 100.0);


        enterButton = new ConfirmButton();
        enterButton.setMaxWidth(400);
        orderConfirmationController.bindStringToLocale(enterButton, "phoneConfirmation.button.confirm", orderConfirmationController.titleFont);
        enterButton.setMinSize(160, 40);
        // Disabled while the field is empty or the override is on; naming both properties as
        // dependencies makes the binding recompute when either changes.
        enterButton.disableProperty().bind(Bindings.createBooleanBinding(() -> textField.getText().isEmpty() || enterButtonDisableOverride.get(), textField.textProperty(), enterButtonDisableOverride));
        FontUtils.setIdealFont(enterButton, orderConfirmationController.titleFont);
        AnchorPane.setBottomAnchor(enterButton, 40.0);
        AnchorPane.setRightAnchor(enterButton, 100.0);


        // Starts hidden and uses the same anchors as messageLabel, so both sit in the same spot
        // 300 pixels above the bottom.
        ProgressIndicator progressIndicator = new ProgressIndicator();
        progressIndicator.setPrefWidth(100);
        progressIndicator.setPrefHeight(100);
        progressIndicator.setVisible(false);
        AnchorPane.setBottomAnchor(progressIndicator, 300.0);
        AnchorPane.setLeftAnchor(progressIndicator, 10.0);
        AnchorPane.setRightAnchor(progressIndicator, 10.0);

        messageLabel = new Label();
        messageLabel.setText("");
        messageLabel.setAlignment(Pos.CENTER);
        messageLabel.setTextAlignment(TextAlignment.CENTER);
        messageLabel.setStyle("-fx-text-fill: red;");
        messageLabel.setFont(orderConfirmationController.subtitleFont);
        messageLabel.setWrapText(true);
        AnchorPane.setBottomAnchor(messageLabel, 300.0);
        AnchorPane.setLeftAnchor(messageLabel, 10.0);
        AnchorPane.setRightAnchor(messageLabel, 10.0);

        // Check the entered code on confirm
        enterButton.setOnMousePressed(event -> {
            messageLabel.setText("");
            // Input is trimmed and upper-cased before comparing, e.g. " ab12 " becomes "AB12"; the
            // expected code is compared as stored, so a match needs it in upper case with no
            // surrounding spaces.
            enteredCode = textField.getText().trim().toUpperCase();
            if (enteredCode.equals(expectedCode)) {
                // hide runs before the discount-code popup is loaded, so this popup's input is
                // already cleared and it is off the opened-popup list by then.
                this.hide();
                orderConfirmationController.getLoadDiscountCodePopup().loadPopup(true);
            } else {
                // On a mismatch the popup stays open with the typed text intact, so the customer
                // can correct it with backspace.
                messageLabel.setText(orderConfirmationController.strings.getString("phoneConfirmation.message.invalidCode"));
            }
        });

        // Fill keyboard
        for (String letter : numbers) {
            GrayButton button = createKeyboardButton(letter);
            numbersFlowPane.getChildren().add(button);
        }
        for (String letter : letters1) {
            GrayButton button = createKeyboardButton(letter);
            letters1FlowPane.getChildren().add(button);
        }
        for (String letter : letters2) {
            GrayButton button = createKeyboardButton(letter);
            letters2FlowPane.getChildren().add(button);
        }
        for (String letter : letters3) {
            GrayButton button = createKeyboardButton(letter);
            letters3FlowPane.getChildren().add(button);
        }


        // Fixed 900 by 1200 size; recenterPopup uses the popup's measured size to place it.
        popupAnchor.setMinWidth(900);
        popupAnchor.setMaxWidth(900);
        popupAnchor.setMinHeight(1200);
        popupAnchor.setMaxHeight(1200);
        popupAnchor.getStyleClass().add("popup-main-pane");
        popupAnchor.setStyle("-fx-background-color: " + orderConfirmationController.popupBackgroundColor + ";");
        popupAnchor.getChildren().addAll(label, textField, keyboardFlowPane, messageLabel, progressIndicator, cancelButton, enterButton);
        this.getContent().add(popupAnchor);
        // Event filters run in the capture phase, so the press time is recorded before any button
        // handler inside the popup, including ones that hide it.
        this.addEventFilter(MouseEvent.MOUSE_PRESSED, event -> CustomerBaseController.lastPressTime = System.currentTimeMillis());
        this.addEventFilter(TouchEvent.TOUCH_PRESSED, event -> CustomerBaseController.lastPressTime = System.currentTimeMillis());

        // Cancel only hides; the overridden hide clears the input, so a half-typed code is not
        // kept for the next opening.
        cancelButton.setOnMouseClicked(event -> {
            this.hide();
        });

    }

    /**
     * Locks the keyboard, cancel and confirm together, the last through the override property;
     * enable() reverses each step.
     */
    private void disable() {
        keyboardFlowPane.setDisable(true);
        cancelButton.setDisable(true);
        enterButtonDisableOverride.set(true);
    }

    private void enable() {
        keyboardFlowPane.setDisable(false);
        cancelButton.setDisable(false);
        enterButtonDisableOverride.set(false);
    }

    @Override
    public void hide() {
        // Clearing here covers every way the popup closes: cancel, a matching code and any outside
        // call to hide.
        textField.setText("");
        messageLabel.setText("");
        orderConfirmationController.activeConfig.getOpenedPopups().remove(this);
        super.hide();
    }

    /**
     * Touch press and non-synthesized mouse click are routed to keyboardClicked. Size is fixed at 70x70,
     * except where the caller widens it, as for backspace.
     */
    private GrayButton createKeyboardButton(String label) {
        GrayButton button = new GrayButton();
        button.setId("keyboard_" + label);
        button.setFont(orderConfirmationController.subtitleFont);
        button.setAlignment(Pos.CENTER);
        button.setContentDisplay(ContentDisplay.CENTER);
        button.setFocusTraversable(false);
        button.setOnMouseClicked(event -> {
            // A touch press is already handled by the touch handler below, and JavaFX also
            // delivers a synthesized mouse click for it; skipping synthesized clicks keeps one tap
            // from entering a key twice.
            if (!event.isSynthesized()) {
                keyboardClicked(event);
            }
        });
        button.setOnTouchPressed(this::keyboardClicked);
        // Backspace gets no text so only the icon graphic set by the constructor shows.
        if (!label.equals("*")) {
            button.setText(label);
        }
        // Equal min and max pin each key at 70 by 70 whatever its font.
        button.setMinWidth(70);
        button.setMinHeight(70);
        button.setMaxWidth(70);
        button.setMaxHeight(70);
        button.setPadding(LayoutUtils.getInsets(10, 30, 10, 30));
        GridPane.setMargin(button, LayoutUtils.getInsets(0, 0, 0, 33));
        return button;
    }

    private void keyboardClicked(Event e) {
        // The key comes from the button id: "keyboard_7" splits into "keyboard" and "7", giving
        // "7"; the cast holds because only buttons from createKeyboardButton call this.
        String buttonId = ((GrayButton) e.getSource()).getId();
        String number = buttonId.split("_")[1];
        if (number.equals("*")) {
            // Backspace on an empty field does nothing; otherwise one trailing character is
            // removed, e.g. "AB1" becomes "AB".
            if (!textField.getText().isEmpty()) {
                int toDelete = 1;
                textField.setText(textField.getText().substring(0, textField.getText().length() - toDelete));
            }
        } else {
            textField.setText(textField.getText() + number);
        }
        // Any key press clears the invalid-code message.
        messageLabel.setText("");
    }

    /**
     * The code is stored before showing, so the enter handler always compares against the latest
     * one. The filters added in the constructor stamp lastPressTime on every press inside the popup.
     */
    public void loadPopup(String code) {
        this.expectedCode = code;
        orderConfirmationController.activeConfig.getOpenedPopups().add(this);
        this.show(orderConfirmationController.stage);
        // Centering is queued with runLater so it runs after show has returned and the popup has a
        // size; e.g. on a 1080 by 1920 screen a 900 by 1200 popup lands at x 90, y 360.
        Platform.runLater(this::recenterPopup);
    }

    private void recenterPopup() {
        // Uses the full primary screen bounds, not the visual bounds, so the popup is centered on
        // the whole screen.
        Rectangle2D screenBounds = Screen.getPrimary().getBounds();
        double popupWidth = this.getWidth();
        double popupHeight = this.getHeight();

        final double centerX = (screenBounds.getWidth() - popupWidth) / 2;
        final double centerY = (screenBounds.getHeight() - popupHeight) / 2;
        this.setX(centerX);
        this.setY(centerY);
    }
}
