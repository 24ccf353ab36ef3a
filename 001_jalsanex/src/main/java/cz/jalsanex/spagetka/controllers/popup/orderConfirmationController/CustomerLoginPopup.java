/*
 * Shows a touch-screen popup where a customer picks a country prefix and types a phone number on
 * an on-screen keypad, then stores the number on the current order. The constructor builds the
 * whole layout once and wires bindings. The combo box selection drives selectedCountryPrefix,
 * which in turn drives the prompt text, the space positions used for auto-formatting, and whether
 * confirm is enabled. Each loadPopup call registers the popup in the config's opened-popups list,
 * reassigns the confirm and cancel handlers for the given flags and shows it; hide clears the
 * input and unregisters it. Depending on those flags, confirming or cancelling moves on to the tip
 * popup, an SMS code confirmation or the discount code popup.
 */
package cz.jalsanex.spagetka.controllers.popup.orderConfirmationController;

import cz.jalsanex.spagetka.PartnerServerRestClient;
import cz.jalsanex.spagetka.controllers.CustomerBaseController;
import cz.jalsanex.spagetka.controllers.CustomerOrderConfirmationController;
import cz.jalsanex.spagetka.factory.ImageFactory;
import cz.jalsanex.spagetka.models.CountryPrefix;
import cz.jalsanex.spagetka.models.gui.buttons.CancelButton;
import cz.jalsanex.spagetka.models.gui.buttons.ConfirmButton;
import cz.jalsanex.spagetka.models.gui.buttons.GrayButton;
import cz.jalsanex.spagetka.utils.FontUtils;
import cz.jalsanex.spagetka.utils.LayoutUtils;
import cz.jalsanex.spagetka.utils.RandomGenerator;
import cz.jalsanex.spagetka.utils.ResourceHelper;

import java.text.MessageFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.event.Event;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TouchEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.RowConstraints;
import javafx.scene.text.TextAlignment;
import javafx.stage.Popup;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * OrderConfirmation Customer login popup
 */
public class CustomerLoginPopup extends Popup {
    
    /**
     * Owner controller that supplies fonts, locale-bound strings, the active config, the stage to
     * show on and the sibling popups this one hands over to.
     */
    private CustomerOrderConfirmationController orderConfirmationController;
    
    private ConfirmButton confirmButton;
    private CancelButton cancelButton;
    
    /**
     * Holds the number as typed, including the spaces inserted from the pattern but without the
     * prefix.
     */
    private TextField phoneTextField;
    
    private ComboBox<CountryPrefix> prefixComboBox = new ComboBox<>();
    /**
     * Follows the combo box selection through a one-way binding, so it must not be set directly;
     * it is null while nothing is selected.
     */
    private ObjectProperty<CountryPrefix> selectedCountryPrefix = new SimpleObjectProperty<>();
    /**
     * Indexes in the selected prefix's phone pattern that hold a space; for example, a pattern
     * "XXX XXX" gives [3]. It is empty when no prefix is selected, and the keypad handler uses it
     * to insert and remove separators.
     */
    private ListProperty<Integer> phoneNumberSpacesList = new SimpleListProperty<>();
    
    private HBox phoneInputBox = new HBox();
    private FlowPane keyboardFlowPane = new FlowPane();
    private HBox codeInputBox = new HBox();
    
    /**
     * Read once from the controller's active config and kept final; used only to send the SMS
     * code.
     */
    private final PartnerServerRestClient partnerServerRestClient;
    
    
    /**
     * Default factory that setImageFactory can replace; see that setter for when a replacement
     * takes effect.
     */
    private ImageFactory imageFactory = new ImageFactory(new ResourceHelper());
    
    
    public CustomerLoginPopup(CustomerOrderConfirmationController customerOrderConfirmationController) {
        
        this.orderConfirmationController = customerOrderConfirmationController;
        
        // The active config must already hold the client at construction, because it is read only
        // here.
        this.partnerServerRestClient = customerOrderConfirmationController.activeConfig.getPartnerServerRestClient();
        
        // Popup layout holder - AnchorPane
        AnchorPane popupAnchor = new AnchorPane();
        
        //
        // Popup title
        //
        Label title = new Label();
        orderConfirmationController.bindStringToLocale(title, "customerLogin.label.title", orderConfirmationController.titleFont);
        title.setMaxWidth(700);
        FontUtils.setIdealFont(title, orderConfirmationController.titleFont);
        AnchorPane.setTopAnchor(title, 30.0);
        AnchorPane.setLeftAnchor(title, 100.0);
        AnchorPane.setRightAnchor(title, 100.0);
        title.setAlignment(Pos.CENTER);
        
        
        
        // Popup first row subtitle text
        Label subtitle = new Label();
        orderConfirmationController.bindStringToLocale(subtitle, "customerLogin.label.subtitle", orderConfirmationController.subtitleFont);
        subtitle.setMaxWidth(700);
        FontUtils.setIdealFont(subtitle, orderConfirmationController.subtitleFont);
        AnchorPane.setTopAnchor(subtitle, 130.0);
        AnchorPane.setLeftAnchor(subtitle, 100.0);
        AnchorPane.setRightAnchor(subtitle, 100.0);
        subtitle.setAlignment(Pos.CENTER);
        
        
        // countryPhonePrefix input
        prefixComboBox.getItems().addAll(orderConfirmationController.activeConfig.getCountryPrefixes());
        prefixComboBox.setMaxSize(350.0, 76.0);
        prefixComboBox.setMinSize(300.0, 76.0);
        // Set image taken from list items
        prefixComboBox.setCellFactory(listView -> new ListCell<>() {
            // One ImageView per cell, reused across updateItem calls, so recycling a cell only
            // swaps the flag image.
            private final ImageView imageView = new ImageView();
            @Override
            protected void updateItem(CountryPrefix item, boolean empty) {
                super.updateItem(item, empty);
                // Cells are recycled, so an empty or null item must clear both graphic and text,
                // or a stale flag and prefix would remain visible.
                if (empty || item == null) {
                    setGraphic(null);
                    setText(null);
                } else {
                    imageView.setImage(item.getFlag());
                    imageView.setFitHeight(66);
                    imageView.setFitWidth(100);
                    setGraphic(imageView);
                    setText(item.getPrefix());
                    setGraphicTextGap(15);
                    setPadding(new Insets(5, 5, 5, 5));
                    setFont(orderConfirmationController.subtitleFont);
                }
            }
        });
        
        // Builds the closed-box display from the same factory, so the selected item also shows its
        // flag and prefix. The factory ignores its listView argument, so passing null works.
        prefixComboBox.setButtonCell(prefixComboBox.getCellFactory().call(null));
        // set default value to Czech Republic
        prefixComboBox.getItems().stream().filter(item -> "+420".equals(item.getPrefix())).findFirst().ifPresent(prefixComboBox::setValue);
        
        // bind combobox value to prefix property
        selectedCountryPrefix.bind(prefixComboBox.getSelectionModel().selectedItemProperty());
        
        // create list of indexes where to put spaces
        phoneNumberSpacesList.bind(Bindings.createObjectBinding(() -> {
            // Recomputed whenever the prefix changes. If no "+420" entry exists, nothing is
            // selected and this yields an empty list; keypad digits are then ignored and confirm
            // stays disabled.
            if (selectedCountryPrefix.get() != null) {
                // extract pattern
                String pattern = selectedCountryPrefix.get().getPhoneNumberPattern();
                // convert to list of indexes where to put spaces
                return FXCollections.observableList(getListOfSpaces(pattern));
            } else {
                return FXCollections.observableArrayList();
            }
        }, selectedCountryPrefix));
        
        
        // initialize phone number input
        phoneTextField = new TextField();
        phoneTextField.setFont(orderConfirmationController.titleFont);
        // The prompt shows the selected prefix's pattern, so the customer sees the expected
        // grouping before typing.
        phoneTextField.promptTextProperty().bind(
                Bindings.createStringBinding(() -> {
                    CountryPrefix prefix = selectedCountryPrefix.get();
                    return prefix != null ? prefix.getPhoneNumberPattern() : "";
                }, selectedCountryPrefix)
        );
        // center text and disable focus traversal
        phoneTextField.setAlignment(Pos.CENTER);
        phoneTextField.setFocusTraversable(false);
        // give focus to text input
        phoneTextField.requestFocus();
        
        // clear the number when the country prefix changes
        selectedCountryPrefix.addListener((obs, oldPrefix, newPrefix) -> {
            // Only a real switch between two prefixes clears the text; the first selection from
            // null keeps it. Clearing matters because spaces already inserted follow the old
            // pattern and would not match the new one.
            if (newPrefix != null && oldPrefix != null && !newPrefix.equals(oldPrefix)) {
                phoneTextField.setText("");
            }
        });
        
        phoneInputBox.getChildren().addAll(prefixComboBox, phoneTextField);
        
        AnchorPane.setTopAnchor(phoneInputBox, 250.0);
        AnchorPane.setLeftAnchor(phoneInputBox, 100.0);
        AnchorPane.setRightAnchor(phoneInputBox, 100.0);
        
        
        
        // create numeric keyboard
        keyboardFlowPane.setAlignment(Pos.CENTER);
        
        AnchorPane.setTopAnchor(keyboardFlowPane, 350.0);
        AnchorPane.setLeftAnchor(keyboardFlowPane, 100.0);
        AnchorPane.setRightAnchor(keyboardFlowPane, 100.0);
        
        GridPane keyboardGridPane = createNumberKeyboard();
        keyboardFlowPane.getChildren().add(keyboardGridPane);
        
        // create confirm button
        confirmButton = new ConfirmButton();
        confirmButton.setMaxWidth(400);
        orderConfirmationController.bindStringToLocale(confirmButton, "customerLogin.button.confirm", orderConfirmationController.titleFont);
        confirmButton.setMinSize(160, 40);
        // Re-evaluated on every text or prefix change, so confirm becomes enabled only once the
        // text exactly matches the pattern.
        confirmButton.disableProperty().bind(
                Bindings.createBooleanBinding(() -> !validatePhoneNumber(phoneTextField.getText()),
                phoneTextField.textProperty(), selectedCountryPrefix)
        );
        
        // create cancel button
        cancelButton = new CancelButton();
        cancelButton.setMaxWidth(400);
        cancelButton.setMinSize(160, 40);
        
        
        Label footer = new Label();
        orderConfirmationController.bindStringToLocale(footer, "customerLogin.label.footer", orderConfirmationController.normalFont);
        subtitle.setMaxWidth(700);
        AnchorPane.setBottomAnchor(footer, 150.0);
        AnchorPane.setLeftAnchor(footer, 50.0);
        AnchorPane.setRightAnchor(footer, 50.0);
        footer.setAlignment(Pos.CENTER);
        footer.setTextAlignment(TextAlignment.CENTER);
        footer.setWrapText(true);
        footer.setPadding(LayoutUtils.getInsets(10, 0, 10, 0));
        
        
        
        
        // FlowPane for buttons
        FlowPane buttonsFlowPane = new FlowPane();
        buttonsFlowPane.setOrientation(Orientation.HORIZONTAL);
        buttonsFlowPane.setAlignment(Pos.CENTER);
        buttonsFlowPane.setHgap(30);
        AnchorPane.setBottomAnchor(buttonsFlowPane, 50.0);
        AnchorPane.setLeftAnchor(buttonsFlowPane, 0.0);
        AnchorPane.setRightAnchor(buttonsFlowPane, 0.0);
        // add children
        buttonsFlowPane.getChildren().addAll(confirmButton, cancelButton);
        
        
        // style main layout
        popupAnchor.setMinWidth(650);
        popupAnchor.setMinHeight(1000);
        // The colour string is concatenated once here, so later changes to the controller's field
        // are not picked up by this popup.
        popupAnchor.setStyle("-fx-background-color: " + orderConfirmationController.popupBackgroundColor + ";");
        popupAnchor.getStyleClass().add("popup-main-pane");
        // add children
        popupAnchor.getChildren().addAll(title,
                subtitle,
                phoneInputBox,
                keyboardFlowPane,
                footer,
                buttonsFlowPane);
        
        
        // add children
        getContent().add(popupAnchor);
        
        // Reset idle timeout
        addEventFilter(MouseEvent.MOUSE_PRESSED, mouseEvent -> CustomerBaseController.lastPressTime = System.currentTimeMillis());
        // Both filters write the shared CustomerBaseController.lastPressTime, so presses anywhere
        // inside the popup count as activity; filters run before the pressed control's own
        // handlers.
        addEventFilter(TouchEvent.TOUCH_PRESSED, touchEvent -> CustomerBaseController.lastPressTime = System.currentTimeMillis());
    }
    
    
    // Load popup with default value
    public void loadPopup(boolean isPayment) {
        loadPopup(isPayment, false);
    }
    
    // Load popup with default values
    public void loadPopup() {
        // With both flags false, confirm only stores the number and hides the popup, and cancel
        // only hides it.
        loadPopup(false, false);
    }
    
    /*
      Load popup
     */
    public void loadPopup(boolean isPayment, boolean returnToLoadDiscountCodes) {
        
        // Add popup to openedPopups list.
        orderConfirmationController.activeConfig.getOpenedPopups().add(this);
        
        
        // ------------  Phone number input --------------------
        // set confirm button onclick event
        confirmButton.setOnMouseClicked(mouseEvent -> {
            // Confirm is clickable only while validatePhoneNumber passes, which requires a
            // selected prefix, so getValue is non-null here. Example: "+420" and "123 456 789"
            // become "+420123456789" after the space removal below.
            String phoneNumber = selectedCountryPrefix.getValue().getPrefix() + phoneTextField.getText();
            phoneNumber = phoneNumber.replace(" ", "").strip();
            // Store phone number to current order
            orderConfirmationController.activeConfig.getCurrentOrder().setCustomerPhoneNumber(phoneNumber);
            
            // hide clears the text field, which is fine because phoneNumber was already captured
            // above.
            hide();
            
            if (isPayment) {
                // Load tip popup
                orderConfirmationController.getTipPopup().loadPopup();
            } else if (returnToLoadDiscountCodes) {
                // generate random code
                String code = RandomGenerator.generateRandomString(6, true);
                // Send message
                String message = MessageFormat.format(orderConfirmationController.strings.getString("phoneConfirmation.smsMessage.yourCodeIs"), code);
                // The same 6-character code is sent by SMS and passed to the phone confirmation
                // popup below.
                partnerServerRestClient.sendSmsMessage(phoneNumber, message);
                // close this popup
                hide();
                // load phone confirmation popup
                orderConfirmationController.getPhoneConfirmationPopup().loadPopup(code);
            }
        });
        
        
        // The same button serves both modes, so its label is rebound on every load.
        if (isPayment) {
            orderConfirmationController.bindStringToLocale(cancelButton, "customerLogin.button.cancel2", orderConfirmationController.titleFont);
        } else {
            orderConfirmationController.bindStringToLocale(cancelButton, "customerLogin.button.cancel", orderConfirmationController.titleFont);
        }
        
        // Handlers are replaced on each load, so these lambdas see only the latest isPayment and
        // returnToLoadDiscountCodes values; in both handlers isPayment takes precedence over the
        // discount flag.
        cancelButton.setOnMouseClicked(mouseEvent -> {
            hide();
            if (isPayment) {
                // Load tip popup
                orderConfirmationController.getTipPopup().loadPopup();
            } else if (returnToLoadDiscountCodes) {
                // Load discount code popup
                orderConfirmationController.getLoadDiscountCodePopup().loadPopup(false);
            }
        });
        
        // Display popup
        show(orderConfirmationController.stage);
        
        // Give focus to popup content
        getContent().get(0).requestFocus();
    }
    
    
    /*
       Create numeric keyboard for phone input
     */
    private GridPane createNumberKeyboard() {
        
        // Phone-keypad layout with 7 8 9 on the top row; a digit's index in this list gives its
        // grid cell.
        List<Integer> buttonsOrder = new LinkedList<>(List.of(7, 8, 9, 4, 5, 6, 1, 2, 3));
        
        // create GridPane to store buttons
        GridPane gridPane = new GridPane();
        
        // Create 3 columns
        for (int i = 0; i <= 2; i++) {
            ColumnConstraints column = new ColumnConstraints();
            column.setHgrow(Priority.SOMETIMES);
            column.setMinWidth(10);
            column.setPrefWidth(100);
            gridPane.getColumnConstraints().add(column);
        }
        // Create 4 rows
        for (int i = 0; i <= 3; i++) {
            RowConstraints row = new RowConstraints();
            row.setVgrow(Priority.SOMETIMES);
            row.setMinHeight(10);
            row.setPrefHeight(100);
            gridPane.getRowConstraints().add(row);
        }
        
        // add keyboard numbers 1 to 9
        for (Integer i = 1; i <= 9; i++) {
            GrayButton button = createKeyboardButton(String.valueOf(i));
            int buttonIndex = buttonsOrder.indexOf(i);
            // Example: digit 1 is at index 6, so the row is floor(6 / 3) = 2 and the column is 6 %
            // 3 = 0, the bottom-left of the 3x3 block.
            int rowNumber = (int) Math.floor(buttonIndex / 3.);
            int columnNumber = buttonIndex % 3;
            gridPane.add(button, columnNumber, rowNumber);
        }
        // add 0
        GrayButton buttonZero = createKeyboardButton(String.valueOf(0));
        // Zero sits under the middle column in the fourth row, with backspace to its right; the
        // bottom-left cell stays empty.
        gridPane.add(buttonZero, 1, 3);
        // add backspace button
        GrayButton buttonBackSpace = createKeyboardButton("x");
        // Uses whatever imageFactory holds during construction, which is the field's default
        // instance.
        buttonBackSpace.setGraphic(new ImageView(imageFactory.create("/resources/images/backspace_64.png").get()));
        gridPane.add(buttonBackSpace, 2, 3);
        return gridPane;
    }
    
    /*
      Create a single numeric keyboard button
     */
    private GrayButton createKeyboardButton(String label) {
        GrayButton button = new GrayButton();
        // The id carries the key's value, and phoneNumber_keyboard_clicked recovers it by
        // splitting on "_", so labels must not contain an underscore. Backspace uses "x" and shows
        // only its icon.
        button.setId("keyboard_" + label);
        button.setFont(orderConfirmationController.subtitleFont);
        button.setAlignment(Pos.CENTER);
        button.setContentDisplay(ContentDisplay.CENTER);
        
        button.setFocusTraversable(false);
        
        button.setOnMouseClicked(this::phoneNumber_keyboard_clicked);
        // Both a mouse click and a touch press reach the handler; the handler drops synthesized
        // mouse events, so one touch enters one digit.
        button.setOnTouchPressed(this::phoneNumber_keyboard_clicked);
        
        if (!label.equals("x")) {
            button.setText(label);
        }
        
        button.setMinWidth(70);
        button.setMinHeight(70);
        button.setMaxWidth(70);
        button.setMaxHeight(70);
        button.setPadding(LayoutUtils.getInsets(10, 30, 10, 30));
        GridPane.setMargin(button, LayoutUtils.getInsets(0, 0, 0, 33));
        
        return button;
    }
    
    /*
        Handle a numeric keyboard button press, resolved by the button id
     */
    private void phoneNumber_keyboard_clicked(Event e) {
        
        // A touch press is already handled, so its synthesized mouse click is ignored.
        if (e instanceof MouseEvent mouseEvent && mouseEvent.isSynthesized()) {
            return;
        }
        
        // The source is a button built by createKeyboardButton with an id of the form
        // "keyboard_<label>", so element 1 is the digit or "x".
        String buttonId = ((GrayButton) e.getSource()).getId();
        String number = buttonId.split("_")[1];
        if (number.equals("x")) {
            if (!phoneTextField.getText().isEmpty()) {
                // strip one letter from the text
                int toDelete = 1;
                // An auto-inserted trailing space goes together with the digit before it. Example
                // with spaces [3]: "123 " has length 4, index 3 is in the list, so two characters
                // are cut, leaving "12".
                if (phoneNumberSpacesList.contains(phoneTextField.getText().length() - 1)) {
                    toDelete = 2;
                }
                phoneTextField.setText(phoneTextField.getText().substring(0, phoneTextField.getText().length() - toDelete));
            }
        } else {
            
            var currentPrefix = selectedCountryPrefix.get();
            // Without a prefix there is no pattern to cap the length or place spaces.
            if (currentPrefix == null) {
                // don't do anything...
                return;
            }
            
            // The pattern length, spaces included, caps the text. For "XXX XXX" (length 7), input
            // stops after six digits and one space.
            if (phoneTextField.getText().length() < currentPrefix.getPhoneNumberPattern().length()) {
                phoneTextField.setText(phoneTextField.getText() + number);
                // A space is appended as soon as the length reaches a space index. Example: the
                // third digit under "XXX XXX" makes the length 3, which is in [3], giving "123 ".
                if (phoneNumberSpacesList.contains(phoneTextField.getText().length())) {
                    phoneTextField.setText(phoneTextField.getText() + " ");
                }
            }
        }
    }
    
    
    /**
     * Collects the position of each space character in the given pattern, in ascending order; the
     * result is empty for a pattern without spaces.
     */
    private List<Integer> getListOfSpaces(String input) {
        return IntStream.range(0, input.length()).filter(i -> input.charAt(i) == " ".charAt(0)).boxed().collect(Collectors.toList());
    }
    
    /**
     * Maps each digit to "X", strips surrounding whitespace and requires an exact match with the
     * prefix's pattern. Example: "123 456" becomes "XXX XXX" and matches, while "123 " becomes
     * "XXX" and fails against "XXX XXX".
     */
    private boolean validatePhoneNumber(String phoneNumber) {
        var currentPrefix = selectedCountryPrefix.get();
        if (currentPrefix == null) {
            return false;
        }
        // replace all numbers with X for checking format
        String blankNumber = phoneNumber.replaceAll("[0-9]", "X").strip();
        return blankNumber.equals(currentPrefix.getPhoneNumberPattern());
    }
    
    
    /**
     * Every close path, including the confirm and cancel handlers, goes through here, so the typed
     * number is cleared and the popup leaves the opened-popups list before the window closes.
     */
    @Override
    public void hide() {
        // Clear textbox
        phoneTextField.setText("");
        // Unregister openedPopup window
        orderConfirmationController.activeConfig.getOpenedPopups().remove(this);
        // hide popup
        super.hide();
    }
    
    
    @Autowired
    public void setImageFactory(ImageFactory imageFactory) {
        // Only create calls made after this use the new factory; the backspace icon was already
        // loaded in the constructor with the default one.
        this.imageFactory = imageFactory;
    }
}
