/*
 * Runs a touch-screen popup for entering a discount code on the order confirmation screen. An
 * on-screen keyboard appends characters to a text field. Pressing enter sends the trimmed code and
 * the current order's customer phone number to the partner server on a background thread, with the
 * keyboard, cancel and enter disabled and a progress indicator shown meanwhile. A valid code is
 * either applied at once through the controller or, if complimentary, applied after an OK press;
 * an invalid one shows a localized reason. loadPopup registers the popup in the config's
 * opened-popups list, and hide removes it and resets the fields.
 */
package cz.jalsanex.spagetka.controllers.popup.orderConfirmationController;

import cz.jalsanex.spagetka.DTO.discountCodes.DiscountCodeVerifyResponse;
import cz.jalsanex.spagetka.PartnerServerRestClient;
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
import java.util.MissingResourceException;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.concurrent.Task;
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

public class EnterDiscountCodePopup extends Popup {
    private CustomerOrderConfirmationController orderConfirmationController;
    private TextField textField;
    private Label messageLabel;
    private AnchorPane popupAnchor;
    private ConfirmButton enterButton;
    private ConfirmButton okButton;
    private FlowPane keyboardFlowPane;
    private CancelButton cancelButton;
    /**
     * Lets disable() and enable() switch the enter button off during verification. Its disable
     * property is bound, and setting a bound JavaFX property directly throws.
     */
    private BooleanProperty enterButtonDisableOverride = new SimpleBooleanProperty(false);
    private final ImageFactory imageFactory = new ImageFactory(new ResourceHelper());
    /**
     * Resolved once from the active config in the constructor, so that config must already hold
     * the client when the popup is built.
     */
    private final PartnerServerRestClient partnerServerRestClient;

    public EnterDiscountCodePopup(CustomerOrderConfirmationController orderConfirmationController) {
        // Each string becomes a button whose id is "keyboard_" plus the string. keyboardClicked
        // splits that id to learn what to type.
        List<String> letters1 = List.of("Q", "W", "E", "R", "T", "Y", "U", "I", "O", "P");
        List<String> letters2 = List.of("A", "S", "D", "F", "G", "H", "J", "K", "L");
        List<String> letters3 = List.of("Z", "X", "C", "V", "B", "N", "M");
        List<String> numbers = List.of("1", "2", "3", "4", "5", "6", "7", "8", "9", "0");

        this.orderConfirmationController = orderConfirmationController;
        partnerServerRestClient = orderConfirmationController.activeConfig.getPartnerServerRestClient();
        this.popupAnchor = new AnchorPane();
        Label label = new Label();
        label.setMaxWidth(800);
        orderConfirmationController.bindStringToLocale(label, "discountCode.label.title", orderConfirmationController.titleFont);
        AnchorPane.setTopAnchor(label, 30.0);
        AnchorPane.setLeftAnchor(label, 100.0);
        AnchorPane.setRightAnchor(label, 100.0);
        label.setAlignment(Pos.CENTER);
        label.setPadding(new Insets(20));
        FontUtils.setIdealFont(label, orderConfirmationController.titleFont);

        textField = new TextField();
        textField.setFont(orderConfirmationController.normalFont);
        textField.setAlignment(Pos.CENTER);
        textField.setPromptText(orderConfirmationController.strings.getString("discountCode.prompt.enterCode"));
        textField.setFocusTraversable(false);
        textField.getProperties().put("vkType", VK_TYPE.TEXT.getCode());

        AnchorPane.setTopAnchor(textField, 250.0);
        AnchorPane.setLeftAnchor(textField, 100.0);
        AnchorPane.setRightAnchor(textField, 100.0);

        // The five row panes share the same centred, 900-wide horizontal layout. keyboardFlowPane
        // stacks them vertically.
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

        // "*" marks the backspace key: createKeyboardButton leaves its text empty so only the
        // image shows. The widths set here come after that method's 70-pixel limits and override
        // them.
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

        // Holds the rows in the order numbers, three letter rows, backspace. It is disabled as one
        // unit while a code is verified.
        keyboardFlowPane = new FlowPane();
        keyboardFlowPane.setOrientation(Orientation.VERTICAL);
        keyboardFlowPane.setVgap(10);
        keyboardFlowPane.setMinWidth(900);
        keyboardFlowPane.setMaxWidth(900);
        keyboardFlowPane.setAlignment(Pos.CENTER);

        AnchorPane.setLeftAnchor(keyboardFlowPane, 10.0);
        AnchorPane.setRightAnchor(keyboardFlowPane, 10.0);
        AnchorPane.setTopAnchor(keyboardFlowPane, 350.0);

        keyboardFlowPane.getChildren().addAll(numbersFlowPane, letters1FlowPane,
                letters2FlowPane, letters3FlowPane, removeFlowPane);

        cancelButton = new CancelButton();
        cancelButton.setMaxWidth(400);
        cancelButton.setVisible(true);
        orderConfirmationController.bindStringToLocale(cancelButton, "discountCode.button.cancel", orderConfirmationController.titleFont);
        cancelButton.setMinSize(160, 40);
        FontUtils.setIdealFont(cancelButton, orderConfirmationController.titleFont);


        AnchorPane.setBottomAnchor(cancelButton, 40.0);
        AnchorPane.setLeftAnchor(cancelButton, 100.0);

        enterButton = new ConfirmButton();
        enterButton.setMaxWidth(400);
        enterButton.setVisible(true);
        orderConfirmationController.bindStringToLocale(enterButton, "discountCode.button.confirm", orderConfirmationController.titleFont);
        enterButton.setMinSize(160, 40);
        // Recomputed whenever the text or the override changes. For example, text "AB" with
        // override false gives enabled; during a call the override is true, so the button is
        // disabled whatever the text.
        enterButton.disableProperty().bind(
                Bindings.createBooleanBinding(() -> {
                   return textField.getText().isEmpty() || enterButtonDisableOverride.get();
                },
                        textField.textProperty(),
                        enterButtonDisableOverride)
        );
        FontUtils.setIdealFont(enterButton, orderConfirmationController.titleFont);

        AnchorPane.setBottomAnchor(enterButton, 40.0);
        AnchorPane.setRightAnchor(enterButton, 100.0);

        // Starts hidden and is shown only for a complimentary code, when enter and cancel are
        // hidden in its place.
        okButton = new ConfirmButton();
        okButton.setMaxWidth(300);
        okButton.setVisible(false);
        orderConfirmationController.bindStringToLocale(okButton, "discountCode.button.ok", orderConfirmationController.titleFont);
        okButton.setMinSize(300, 40);
        FontUtils.setIdealFont(okButton, orderConfirmationController.titleFont);

        AnchorPane.setBottomAnchor(okButton, 40.0);
        AnchorPane.setRightAnchor(okButton, 250.0);

        ProgressIndicator progressIndicator = new ProgressIndicator();
        progressIndicator.setPrefWidth(100.0);
        progressIndicator.setPrefHeight(100.0);
        progressIndicator.setVisible(false);
        AnchorPane.setBottomAnchor(progressIndicator, 300.0);
        AnchorPane.setLeftAnchor(progressIndicator, 10.0);
        AnchorPane.setRightAnchor(progressIndicator, 10.0);

        // Shows error and complimentary messages in red. It is cleared on each key press, on each
        // enter press and on hide.
        messageLabel = new Label();
        messageLabel.setText("");
        messageLabel.setAlignment(Pos.CENTER);
        messageLabel.setTextAlignment(TextAlignment.CENTER);
        messageLabel.setStyle("-fx-text-fill: red;");
        messageLabel.setFont(orderConfirmationController.subtitleFont);
        messageLabel.setWrapText(true);
        AnchorPane.setBottomAnchor(messageLabel, 250.0);
        AnchorPane.setLeftAnchor(messageLabel, 10.0);
        AnchorPane.setRightAnchor(messageLabel, 10.0);

        // The handler runs on mouse press. It clears the old message and locks the input before
        // the request starts.
        enterButton.setOnMousePressed(event -> {
            messageLabel.setText("");
            progressIndicator.setVisible(true);
            disable();

            // The code is read once here on the FX thread. The task works only with this copy, not
            // with the live field.
            String code = textField.getText().trim();

            // call() runs on the new thread, so every change to the UI inside it is posted with
            // Platform.runLater.
            Task<Void> apiCallTask = new Task<Void>() {
                // Kept in a field so the posted lambdas and the OK handler can use the response
                // after call() returns.
                DiscountCodeVerifyResponse verifyResponse;

                @Override
                protected Void call() throws Exception {
                    // This network call runs off the FX thread. If it throws, the task fails and
                    // the onFailed handler re-enables the input without showing a message.
                    verifyResponse = partnerServerRestClient.verifyDiscountCodeValidity(code, orderConfirmationController.activeConfig.getCurrentOrder().getCustomerPhoneNumber());
                    // Posted before any outcome lambda. runLater runs tasks in order, so the input
                    // is re-enabled before the result is shown.
                    stopAnimation();

                    boolean exists = verifyResponse.isValid();
                    if (exists) {
                        // A complimentary discount waits for confirmation: only OK stays visible,
                        // and pressing it applies the discount and hides the popup.
                        if (verifyResponse.getType().isComplimentary()) {
                            Platform.runLater(() -> {
                                String message = orderConfirmationController.strings.getString("discountCode.message.complimentary");
                                // The handler is replaced on each complimentary result, so OK
                                // applies the most recent response and code.
                                okButton.setOnMousePressed(event -> {
                                    orderConfirmationController.useDiscount(verifyResponse, code);
                                    hide();
                                });
                                messageLabel.setText(message);
                                enterButton.setVisible(false);
                                cancelButton.setVisible(false);
                                okButton.setVisible(true);
                            });
                        } else {
                            // A non-complimentary valid code is applied immediately and the popup
                            // closes.
                            Platform.runLater(() -> {
                                orderConfirmationController.useDiscount(verifyResponse, code);
                                hide();
                            });
                        }
                    } else {
                        // Only the text before the first hyphen, trimmed, selects the message. For
                        // example, "EXPIRED - code expired" looks up
                        // "discountCode.message.EXPIRED".
                        String reason = verifyResponse.getCommentary();
                        String[] reasonSplit = reason.split("-");
                        Platform.runLater(() -> {
                            String message = orderConfirmationController.strings.getString("discountCode.message.default");
                            // split drops trailing empty strings, so the array is empty only when
                            // the commentary is made of hyphens alone. Only then, or when the
                            // reason has no message key, is the default message kept.
                            if (reasonSplit.length > 0) {
                                String reasonCode = reasonSplit[0].trim();
                                try {
                                    message = orderConfirmationController.strings.getString("discountCode.message." + reasonCode);
                                } catch (MissingResourceException e) {
                                    // The default message stays.
                                }
                            }
                            messageLabel.setText(message);
                        });
                    }
                    return null;
                }

                // Hides the indicator and re-enables the input on the FX thread.
                private void stopAnimation() {
                    Platform.runLater(() -> {
                        progressIndicator.setVisible(false);
                        enable();
                    });
                }
            };

            // Task event handlers run on the FX thread, so the UI can be changed here directly.
            apiCallTask.setOnFailed(failedEvent -> {
                progressIndicator.setVisible(false);
                enable();
            });

            // A new thread is started for each enter press.
            new Thread(apiCallTask).start();
        });

        // Buttons are added in list order, so each row reads left to right as listed.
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

        // The pane is fixed at 900 by 1200, and the anchors above assume that size.
        popupAnchor.setMinWidth(900);
        popupAnchor.setMaxWidth(900);
        popupAnchor.setMinHeight(1200);
        popupAnchor.setMaxHeight(1200);

        popupAnchor.getStyleClass().add("popup-main-pane");
        popupAnchor.setStyle(String.format("-fx-background-color: %s;", orderConfirmationController.popupBackgroundColor));

        // Later children draw on top, so the buttons sit above the label, the keyboard and the
        // message.
        popupAnchor.getChildren().addAll(label, textField, keyboardFlowPane, messageLabel, progressIndicator, cancelButton, enterButton, okButton);
        getContent().add(popupAnchor);

        // Cancel closes this popup and returns to the popup from getLoadDiscountCodePopup.
        cancelButton.setOnMouseClicked(event -> {
            hide();
            orderConfirmationController.getLoadDiscountCodePopup().loadPopup();
        });

        // The filters run before the target's handlers, so any press inside the popup updates the
        // shared static press time, even on disabled controls.
        this.addEventFilter(MouseEvent.MOUSE_PRESSED, event -> {
            CustomerBaseController.lastPressTime = System.currentTimeMillis();
        });

        this.addEventFilter(TouchEvent.TOUCH_PRESSED, event -> {
            CustomerBaseController.lastPressTime = System.currentTimeMillis();
        });
    }

    /**
     * Blocks typing, cancelling and a second submission while a request is in flight.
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

    /**
     * Resets the text, message and button visibility so the next loadPopup starts clean, including
     * after the complimentary OK path. It then unregisters the popup before closing it.
     */
    @Override
    public void hide() {
        textField.setText("");
        messageLabel.setText("");
        enterButton.setVisible(true);
        cancelButton.setVisible(true);
        okButton.setVisible(false);
        orderConfirmationController.activeConfig.getOpenedPopups().remove(this);
        super.hide();
    }

    /**
     * Builds a fixed 70-by-70 key whose id carries its label. The "*" key gets no text.
     */
    private GrayButton createKeyboardButton(String label) {
        GrayButton button = new GrayButton();
        button.setId("keyboard_" + label);

        button.setFont(orderConfirmationController.keyboardButtonsFont);
        button.setAlignment(Pos.CENTER);
        button.setContentDisplay(ContentDisplay.CENTER);
        button.setFocusTraversable(false);

        button.setOnMouseClicked(event -> {
            // Touch input is handled on touch press. Synthesized mouse clicks from the same touch
            // are skipped so one tap types only once.
            if (!event.isSynthesized()) {
                keyboardClicked(event);
            }
        });
        button.setOnTouchPressed(event -> keyboardClicked(event));

        if (!label.equals("*")) {
            button.setText(label);
        }

        button.setMinWidth(70.0);
        button.setMinHeight(70.0);
        button.setMaxWidth(70.0);
        button.setMaxHeight(70.0);

        button.setPadding(LayoutUtils.getInsets(10, 30, 10, 30));
        GridPane.setMargin(button, LayoutUtils.getInsets(0, 0, 0, 33));

        return button;
    }

    /**
     * Handles both mouse and touch events, using the source button's id to decide whether to type
     * or delete.
     */
    private void keyboardClicked(Event e) {
        String buttonId = ((GrayButton) e.getSource()).getId();
        // The id "keyboard_A" splits into "keyboard" and "A", so index 1 is the key's label.
        String number = buttonId.split("_")[1];

        if (number.equals("*")) {
            if (!textField.getText().isEmpty()) {
                int toDelete = 1;
                // Removes the last character: "AB1" becomes "AB". An empty field is left as it is.
                textField.setText(textField.getText().substring(0, textField.getText().length() - toDelete));
            }
        } else {
            textField.setText(textField.getText() + number);
        }

        // A stale result message is cleared as soon as the code is edited.
        messageLabel.setText("");
    }

    /**
     * The popup is registered in the opened-popups list before it is shown, and hide removes it.
     */
    public void loadPopup() {
        orderConfirmationController.activeConfig.getOpenedPopups().add(this);

        this.show(orderConfirmationController.stage);
        // Deferred because the popup's width and height are only known after show has laid it out.
        Platform.runLater(this::recenterPopup);
    }

    private void recenterPopup() {
        Rectangle2D screenBounds = Screen.getPrimary().getBounds();

        double popupWidth = this.getWidth();
        double popupHeight = this.getHeight();

        // For a 1080 by 1920 screen and a 900 by 1200 popup, x is (1080 − 900) / 2 = 90 and y is
        // (1920 − 1200) / 2 = 360.
        double centerX = (screenBounds.getWidth() - popupWidth) / 2;
        double centerY = (screenBounds.getHeight() - popupHeight) / 2;

        this.setX(centerX);
        this.setY(centerY);
    }
}
