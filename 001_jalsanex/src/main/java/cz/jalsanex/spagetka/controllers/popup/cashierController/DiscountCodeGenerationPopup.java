/*
 * Collects a phone number with a country prefix and counts of forks and spoons, then asks the
 * partner server client for a discount code worth the counts times the product prices. Bindings
 * derive the total, the per-prefix space positions and the validity flags that enable Generate. An
 * on-screen digit keyboard writes into whichever field last gained focus, tracked in activeInput.
 * A successful response switches the popup to display mode and asks the cashier controller to
 * print the code. hide() clears the inputs and returns to creation mode, so the same instance can
 * be shown again.
 */
package cz.jalsanex.spagetka.controllers.popup.cashierController;

import cz.jalsanex.spagetka.DTO.discountCodes.DiscountCodeCreateResponse;
import cz.jalsanex.spagetka.PartnerServerRestClient;
import cz.jalsanex.spagetka.controllers.CashierController;
import cz.jalsanex.spagetka.models.CountryPrefix;
import cz.jalsanex.spagetka.models.gui.buttons.CancelButton;
import cz.jalsanex.spagetka.models.gui.buttons.ConfirmButton;
import cz.jalsanex.spagetka.models.gui.buttons.GrayButton;
import cz.jalsanex.spagetka.utils.ExceptionHandler;
import cz.jalsanex.spagetka.utils.LayoutUtils;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.event.Event;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputControl;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.stage.Popup;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope means Spring builds a new popup on each lookup instead of sharing one instance.
 */
@Component
@Scope(value = "prototype")
public class DiscountCodeGenerationPopup extends Popup {

    /**
     * Cashier controller that supplies the config, product service, strings, fonts, the owner
     * stage for show() and the printing of the code.
     */
    private CashierController cc;
    // layout
    private TextField phoneNumberTextField;
    /**
     * Created at field initialisation so the constructor can fill it from the config before the
     * bindings that read its selection are set up.
     */
    private ComboBox<CountryPrefix> prefixComboBox = new ComboBox<>();
    private CancelButton cancelButton;
    private ConfirmButton generateButton;
    private FlowPane keyboardFlowPane;
    private HBox phoneInputBox;
    private FlowPane buttonsFlowPane;
    private AnchorPane popupAnchor;

    private Label codeLabel;
    private Label validityLabel;
    private Label amountLabel;

    /**
     * Bound in the constructor to the parsed text of the forks field; text that does not parse,
     * including empty text, gives 0.
     */
    private IntegerProperty forksCount = new SimpleIntegerProperty(0);
    private IntegerProperty spoonsCount = new SimpleIntegerProperty(0);

    /**
     * Unit price of the fork product, read once in the constructor, so later price changes are not
     * picked up while this popup exists.
     */
    private DoubleProperty forksPrice = new SimpleDoubleProperty(0.0);
    private DoubleProperty spoonsPrice = new SimpleDoubleProperty(0.0);

    /**
     * Bound, so it is never set directly: forksPrice * forksCount + spoonsPrice * spoonsCount.
     */
    private DoubleProperty totalAmount = new SimpleDoubleProperty(0.0);

    private ObjectProperty<CountryPrefix> selectedCountryPrefix = new SimpleObjectProperty<>();
    /**
     * Indices of the spaces in the selected prefix's pattern, used to insert and delete spaces
     * while typing. A pattern such as "XXX XXX XXX" gives [3, 7].
     */
    private ListProperty<Integer> phoneNumberSpacesList = new SimpleListProperty<>();

    /**
     * Last text field that gained focus. It is not cleared on focus loss, so a keyboard tap still
     * reaches the field the user last touched.
     */
    private final ObjectProperty<TextInputControl> activeInput = new SimpleObjectProperty<>();

    // services
    private PartnerServerRestClient partnerServerRestClient;

    private TextField forksTextField;
    private TextField spoonsTextField;
    /**
     * Validity flags combined into the Generate button's disable binding; each re-evaluates when
     * its source text or counts change.
     */
    BooleanBinding validPhone;
    BooleanBinding validFork;
    BooleanBinding validSpoon;
    BooleanBinding bothZero;

    public DiscountCodeGenerationPopup(CashierController cc) {
        super();
        this.cc = cc;
        // Client taken from the active config; the autowired setter can replace it if Spring
        // injects one.
        this.partnerServerRestClient = cc.activeConfig.getPartnerServerRestClient();

        this.popupAnchor = new AnchorPane();

        this.forksPrice.set(cc.productService.findById(cc.activeConfig.getForkProductId()).getActualPrice());
        this.spoonsPrice.set(cc.productService.findById(cc.activeConfig.getSpoonProductId()).getActualPrice());

        // Example: fork price 10.0 with 3 forks and spoon price 5.0 with 2 spoons gives 3*10.0 +
        // 2*5.0 = 40.0.
        this.totalAmount.bind(Bindings.createDoubleBinding(
                () -> this.forksPrice.get() * this.forksCount.get() + this.spoonsPrice.get() * this.spoonsCount.get(),
                this.forksPrice, this.spoonsPrice, this.forksCount, this.spoonsCount
        ));

        // title
        Label labelTitle = new Label();
        labelTitle.setText(cc.strings.getString("discountCodeGeneration"));
        labelTitle.setFont(cc.titleFont);
        AnchorPane.setTopAnchor(labelTitle, 10d);
        AnchorPane.setLeftAnchor(labelTitle, 100d);
        AnchorPane.setRightAnchor(labelTitle, 100d);
        labelTitle.setAlignment(Pos.CENTER);

        this.prefixComboBox.getItems().addAll(cc.activeConfig.getCountryPrefixes());

        this.prefixComboBox.setMaxSize(350, 76);
        this.prefixComboBox.setMinSize(300, 76);
        // Cells show the prefix's flag image beside its prefix text; empty or null cells are
        // cleared so reused cells do not keep an old flag.
        this.prefixComboBox.setCellFactory(listView -> new ListCell<>() {
            private final ImageView imageView = new ImageView();

            @Override
            protected void updateItem(CountryPrefix item, boolean empty) {
                super.updateItem(item, empty);
                if (empty || item == null) {
                    setGraphic(null);
                    setText(null);
                } else {
                    imageView.setImage(item.getFlag());
                    imageView.setFitHeight(66);
                    imageView.setFitWidth(100);
                    this.setGraphic(imageView);
                    this.setText(item.getPrefix());
                    this.setGraphicTextGap(15);
                    this.setPadding(new Insets(5, 5, 5, 5));
                    this.setFont(cc.subtitleFont);
                }
            }
        });

        // The closed combo box uses a cell from the same factory (called with no list view), so it
        // also shows the flag.
        this.prefixComboBox.setButtonCell(this.prefixComboBox.getCellFactory().call(null));
        // Preselects the item whose prefix is "+420" if the config has one; otherwise nothing is
        // selected.
        this.prefixComboBox.getItems().stream()
                .filter(item -> "+420".equals(item.getPrefix()))
                .findFirst()
                .ifPresent(this.prefixComboBox::setValue);

        selectedCountryPrefix.bind(this.prefixComboBox.getSelectionModel().selectedItemProperty());

        // Recomputed whenever the prefix changes; with no prefix the list is empty, so no spaces
        // are inserted.
        phoneNumberSpacesList.bind(Bindings.createObjectBinding(() -> {
            if (selectedCountryPrefix.get() != null) {
                String pattern = selectedCountryPrefix.get().getPhoneNumberPattern();
                return FXCollections.observableList(getListOfSpaces(pattern));
            } else {
                return FXCollections.observableArrayList();
            }
        }, selectedCountryPrefix));

        // phone number input
        phoneNumberTextField = new TextField();
        phoneNumberTextField.getProperties().put("vkType", "none");
        phoneNumberTextField.setId("phoneNumberTextField");

        phoneNumberTextField.setFont(cc.titleFont);

        // The prompt shows the selected prefix's pattern as a hint of the expected format.
        phoneNumberTextField.promptTextProperty().bind(Bindings.createStringBinding(
                () -> selectedCountryPrefix.get().getPhoneNumberPattern(),
                selectedCountryPrefix
        ));
        phoneNumberTextField.setAlignment(Pos.CENTER);
        phoneNumberTextField.requestFocus();

        watchActiveInput(phoneNumberTextField);

        // The focus request is repeated later on the FX thread, because the field is not yet in a
        // shown scene while the constructor runs.
        Platform.runLater(() -> phoneNumberTextField.requestFocus());

        this.phoneInputBox = new HBox();
        this.phoneInputBox.getChildren().addAll(this.prefixComboBox, this.phoneNumberTextField);

        AnchorPane.setTopAnchor(phoneInputBox, 100d);
        AnchorPane.setLeftAnchor(phoneInputBox, 50d);
        AnchorPane.setRightAnchor(phoneInputBox, 50d);


        Label forksLabel = new Label();
        forksLabel.setText("Vidliček:");
        forksLabel.setFont(cc.subtitleFont);

        Label spoonsLabel = new Label();
        spoonsLabel.setText("Lžic:      ");
        spoonsLabel.setFont(cc.subtitleFont);

        this.forksTextField = new TextField();
        this.forksTextField.getProperties().put("vkType", "none");
        this.forksTextField.setId("forksTextField");
        this.forksTextField.setFont(cc.titleFont);
        this.forksTextField.setAlignment(Pos.CENTER);
        this.forksTextField.setMaxWidth(300);
        this.forksTextField.setPromptText("MAX 50");

        watchActiveInput(forksTextField);

        // Example: "7" gives 7, "" or "abc" gives 0. The value is not capped, so "70" gives 70 and
        // the validity check rejects it instead.
        this.forksCount.bind(Bindings.createIntegerBinding(
                () -> {
                    String text = forksTextField.getText();
                    try {
                        return Integer.valueOf(text);
                    } catch (NumberFormatException e) {
                        return 0;
                    }
                },forksTextField.textProperty())
        );

        // Only colours the text red above 50; text that does not parse clears the style.
        this.forksTextField.textProperty().addListener((obs, oldValue, newValue) -> {
            try {
                int value = Integer.parseInt(newValue);
                if (value > 50) {
                    this.forksTextField.setStyle("-fx-text-fill: red;");
                } else {
                    this.forksTextField.setStyle("");
                }
            } catch (NumberFormatException e) {
                this.forksTextField.setStyle("");
            }
        });

        this.spoonsTextField = new TextField();
        this.spoonsTextField.getProperties().put("vkType", "none");
        this.spoonsTextField.setId("spoonsTextField");
        this.spoonsTextField.setFont(cc.titleFont);
        this.spoonsTextField.setAlignment(Pos.CENTER);
        this.spoonsTextField.setMaxWidth(300);
        watchActiveInput(spoonsTextField);
        this.spoonsTextField.setPromptText("MAX 50");

        this.spoonsCount.bind(Bindings.createIntegerBinding(
                () -> {
                    String text =spoonsTextField.getText();
                    try {
                        return Integer.valueOf(text);
                    } catch (NumberFormatException e) {
                        return 0;
                    }
                },spoonsTextField.textProperty())
        );

        // Same colouring rule as the forks field: red above 50, plain otherwise.
        this.spoonsTextField.textProperty().addListener((obs, oldValue, newValue) -> {
            try {
                int value = Integer.parseInt(newValue);
                if (value > 50) {
                    this.spoonsTextField.setStyle("-fx-text-fill: red;");
                } else {
                    this.spoonsTextField.setStyle("");
                }
            } catch (NumberFormatException e) {
                this.spoonsTextField.setStyle("");
            }
        });


        HBox forksInputBox = new HBox();
        forksInputBox.setSpacing(20);

        AnchorPane.setTopAnchor(forksInputBox, 250d);
        AnchorPane.setLeftAnchor(forksInputBox, 50d);
        AnchorPane.setRightAnchor(forksInputBox, 350d);

        forksInputBox.getChildren().addAll(forksLabel, this.forksTextField);

        HBox spoonsInputBox = new HBox();
        spoonsInputBox.setSpacing(20);

        AnchorPane.setTopAnchor(spoonsInputBox, 350d);
        AnchorPane.setLeftAnchor(spoonsInputBox, 50d);
        AnchorPane.setRightAnchor(spoonsInputBox, 350d);

        spoonsInputBox.getChildren().addAll(spoonsLabel, this.spoonsTextField);

        // Re-checked against the currently selected pattern on each text change of the phone
        // field.
        validPhone = Bindings.createBooleanBinding(
                () -> validatePhoneNumber(phoneNumberTextField.getText()),
                phoneNumberTextField.textProperty()
        );
        validFork = Bindings.createBooleanBinding(
                () -> validateForksTextField(forksTextField.getText()),
                forksTextField.textProperty()
        );
        validSpoon = Bindings.createBooleanBinding(
                () -> validateSpoonsTextField(spoonsTextField.getText()),
                spoonsTextField.textProperty()
        );
        // This compares the parsed counts, so text such as "00" also counts as zero.
        bothZero = Bindings.createBooleanBinding(
                () -> forksCount.get() == 0 && spoonsCount.get() == 0,
                forksCount, spoonsCount
        );

        this.keyboardFlowPane = new FlowPane();
        this.keyboardFlowPane.setAlignment(Pos.CENTER_RIGHT);

        AnchorPane.setTopAnchor(this.keyboardFlowPane, 200d);
        AnchorPane.setRightAnchor(this.keyboardFlowPane, 20d);
        this.keyboardFlowPane.setMaxWidth(300);

        // Each key calls phoneNumber_keyboard_clicked, which reads the key's character from its
        // id.
        GridPane keyboardGridPane = LayoutUtils.createNumberKeyboard(cc.subtitleFont, this::phoneNumber_keyboard_clicked);
        keyboardFlowPane.getChildren().add(keyboardGridPane);


        this.cancelButton = new CancelButton(cc.strings.getString("cancel"));
        this.cancelButton.setMinSize(160, 40);
        this.cancelButton.setFont(cc.titleFont);
        // Mouse events synthesized from touch are ignored, because the touch handler below already
        // ran hide() for that tap.
        this.cancelButton.setOnMouseClicked(mouseEvent -> { if (!mouseEvent.isSynthesized()) hide(); });
        this.cancelButton.setOnTouchPressed(touchEvent -> hide());

        AnchorPane.setBottomAnchor(this.cancelButton, 20d);
        AnchorPane.setLeftAnchor(this.cancelButton, 50d);

        this.generateButton = new ConfirmButton(cc.strings.getString("generate"));
        this.generateButton.setMinSize(160, 40);
        this.generateButton.setFont(cc.titleFont);
        // Same guard as Cancel, so one touch does not send two creation requests.
        this.generateButton.setOnMouseClicked(mouseEvent -> { if (!mouseEvent.isSynthesized()) generateButtonAction(); });
        this.generateButton.setOnTouchPressed(touchEvent -> generateButtonAction());

        AnchorPane.setBottomAnchor(this.generateButton, 20d);
        AnchorPane.setLeftAnchor(this.generateButton, 250d);

        // Generate is enabled only when all of these hold: the phone number fits the pattern, both
        // counts are digit strings of at most 50, and the two counts are not both zero.
        // Empty count fields fail the digit check, so both counts must be filled in.
        generateButton.disableProperty().bind(
                validPhone.not()
                        .or(validFork.not())
                        .or(validSpoon.not())
                        .or(bothZero)
        );

        this.codeLabel = new Label();
        this.codeLabel.setFont(cc.subtitleFont);
        AnchorPane.setBottomAnchor(this.codeLabel, 150d);
        AnchorPane.setRightAnchor(this.codeLabel, 50d);

        this.validityLabel = new Label();
        this.validityLabel.setFont(cc.subtitleFont);
        AnchorPane.setBottomAnchor(this.validityLabel, 100d);
        AnchorPane.setRightAnchor(this.validityLabel, 50d);

        this.amountLabel = new Label();
        this.amountLabel.setFont(cc.subtitleFont);
        AnchorPane.setBottomAnchor(this.amountLabel, 50d);
        AnchorPane.setRightAnchor(this.amountLabel, 50d);

        popupAnchor.setMinWidth(650);
        popupAnchor.setMaxWidth(1000);
        popupAnchor.setMinHeight(650);
        popupAnchor.setMaxHeight(750);

        popupAnchor.setStyle("-fx-background-color: khaki");

        popupAnchor
                .getChildren()
                .addAll(labelTitle, phoneInputBox, forksInputBox, spoonsInputBox, keyboardFlowPane, cancelButton, generateButton, codeLabel, validityLabel, amountLabel);

        // Starts with the result labels hidden and the keyboard and Generate visible.
        enableCreationMode();
        this.getContent().add(popupAnchor);
    }

    /**
     * Only focus gain is handled; losing focus keeps the previous value in activeInput.
     */
    private void watchActiveInput(TextInputControl tic){
        tic.focusedProperty().addListener((obs, wasFocused, isFocused) -> {
            if (isFocused) {
                activeInput.set(tic);
            }
        });
    }

    /**
     * Shows the popup over the cashier's stage, focuses its root node now, then the phone field
     * once the deferred request runs.
     */
    public void loadPopup(){
        Platform.runLater(() -> phoneNumberTextField.requestFocus());
        this.show(cc.stage);
        this.getContent().get(0).requestFocus();
    }

    /**
     * Restores the input layout and sets the cancel button back to its fixed cancel text.
     */
    private void enableCreationMode(){
        this.codeLabel.setVisible(false);
        this.validityLabel.setVisible(false);
        this.amountLabel.setVisible(false);

        this.keyboardFlowPane.setVisible(true);
        this.generateButton.setVisible(true);

        this.cancelButton.setText("Zrušit");

    }

    /**
     * Shows the code, the validity formatted as day.month.year hours:minutes, and the raw double
     * total (40.0 appears as "40.0Kč"). It hides Generate and the keyboard, and relabels Cancel as
     * close.
     */
    private void enableDisplayMode(String code, LocalDateTime validity){
        this.codeLabel.setText("Kód vytvořen: " + code);
        this.codeLabel.setVisible(true);

        this.validityLabel.setText("Platnost do: " + validity.format(DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm")));
        this.validityLabel.setVisible(true);

        this.amountLabel.setText("Hodnota: " + totalAmount.get() + "Kč");
        this.amountLabel.setVisible(true);

        this.generateButton.setVisible(false);
        this.keyboardFlowPane.setVisible(false);

        this.cancelButton.setText("Zavřít");
    }

    // actions

    private void generateButtonAction(){
        // The prefix is joined to the typed number with its spaces removed: "+420" with "123 456
        // 789" gives "+420123456789".
        String phoneNumber = (this.selectedCountryPrefix.getValue().getPrefix() + this.phoneNumberTextField.getText()).replace(" ","").strip();
        // Sends the bound total computed from the current counts and prices.
        DiscountCodeCreateResponse response = this.partnerServerRestClient.requestDiscountCodeCreation(totalAmount.get(), phoneNumber);

        if (response != null){
            try{
                String code = response.getDiscountCode();
                // Expects validUntil as year-month-day hours:minutes:seconds. A mismatch throws,
                // is logged below, and leaves the popup in creation mode with nothing printed.
                LocalDateTime date = LocalDateTime.parse(response.getValidUntil(), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));

                // Display mode is entered before printing, so a failure in printing is only logged
                // and the code stays on screen.
                enableDisplayMode(code, date);

                cc.printDiscountCode(code, date);

            } catch (Exception e){
                ExceptionHandler.logException(e);
            }
        } else {
            // A null response is not logged here; the exception leaves the button handler.
            throw new RuntimeException("Club discount code response is null");
        }
    }

    /**
     * Key ids carry their character after an underscore (for example "key_5" gives "5"), and the
     * character "x" means backspace.
     */
    private void phoneNumber_keyboard_clicked(Event e) {
        String id = ((GrayButton) e.getSource()).getId();
        String clickedChar = id.split("_")[1];

        TextInputControl targetInput = activeInput.get();
        String activeInputId = (targetInput != null) ? targetInput.getId() : null;

        // Handle backspace
        if ("x".equals(clickedChar)) {
            handleBackspace(targetInput);
            return;
        }

        // Handle input
        if (activeInputId == null || activeInputId.equals("phoneNumberTextField")) {
            handlePhoneNumberInput(clickedChar);
        } else {
            // The forks and spoons fields take the digit as plain text.
            handleSimpleNumericInput(targetInput, clickedChar);
        }
    }

    /**
     * In the forks and spoons fields one character is removed. In the phone field, a trailing
     * space is removed together with the digit before it: with spaces at [3, 7], "123 " (last
     * index 3) becomes "12".
     */
    private void handleBackspace(TextInputControl targetInput) {
        String activeInputId = (targetInput != null) ? targetInput.getId() : null;

        if (activeInputId != null && !activeInputId.equals("phoneNumberTextField")) {
            if (!targetInput.getText().isEmpty()) {
                targetInput.setText(targetInput.getText().substring(0, targetInput.getText().length() - 1));
            }
        } else {
            if (!this.phoneNumberTextField.getText().isEmpty()) {
                int toDelete = 1;
                if (this.phoneNumberSpacesList.contains(this.phoneNumberTextField.getText().length() - 1)) {
                    toDelete = 2;
                }
                this.phoneNumberTextField.setText(
                        this.phoneNumberTextField.getText().substring(0, this.phoneNumberTextField.getText().length() - toDelete)
                );
            }
        }
    }

    /**
     * Typing stops once the text reaches the pattern's length. After each digit, a space is
     * appended when the new length is a space index: with spaces at [3, 7], "12" plus "3" gives
     * "123 ".
     */
    private void handlePhoneNumberInput(String clickedChar) {
        if (this.phoneNumberTextField.getText().length() < this.selectedCountryPrefix.get().getPhoneNumberPattern().length()) {
            this.phoneNumberTextField.setText(this.phoneNumberTextField.getText() + clickedChar);

            if (this.phoneNumberSpacesList.contains(this.phoneNumberTextField.getText().length())) {
                this.phoneNumberTextField.setText(this.phoneNumberTextField.getText() + " ");
            }
        }
    }

    /**
     * No length limit here; values above 50 are coloured red and disable Generate through the
     * validity bindings.
     */
    private void handleSimpleNumericInput(TextInputControl targetInput, String clickedChar) {
        targetInput.setText(targetInput.getText() + clickedChar);
    }

    /**
     * Collects each index of a space character in the pattern, in ascending order.
     */
    private List<Integer> getListOfSpaces(String input){
        return IntStream.range(0, input.length())
                .filter(i -> input.charAt(i) == " ".charAt(0))
                .boxed()
                .collect(Collectors.toList());
    }

    /**
     * Each digit becomes "X" and outer whitespace is stripped, so "123 456 789" gives "XXX XXX
     * XXX" and must equal the pattern exactly. A missing digit or a wrongly placed space fails.
     */
    private boolean validatePhoneNumber(String phoneNumber){
        String blankNumber = phoneNumber.replaceAll("[0-9]", "X").strip();
        return blankNumber.equals(this.selectedCountryPrefix.get().getPhoneNumberPattern());
    }

    /**
     * Digits only and at most 50; empty text fails, so the field must be filled even for zero.
     */
    public boolean validateForksTextField(String value) {
        return value.matches("\\d+") && Integer.parseInt(value) <= 50;
    }

    /**
     * Same rule as the forks check, applied to the spoons field.
     */
    public boolean validateSpoonsTextField(String value) {
        return value.matches("\\d+") && Integer.parseInt(value) <= 50;
    }

    /**
     * Cancel and close both come here. Clearing the texts resets the counts, total and validity
     * bindings, and the prefix goes back to "+420" when present, before the popup is hidden.
     */
    @Override
    public void hide() {
        this.phoneNumberTextField.setText("");
        this.forksTextField.setText("");
        this.spoonsTextField.setText("");
        enableCreationMode();

        this.prefixComboBox.getItems().stream()
                .filter(item -> "+420".equals(item.getPrefix()))
                .findFirst()
                .ifPresent(this.prefixComboBox::setValue);
        super.hide();
    }

    /**
     * Spring setter injection; if it runs, it replaces the client taken from the config in the
     * constructor.
     */
    @Autowired
    public void setPartnerServerRestClient(PartnerServerRestClient partnerServerRestClient) {
        this.partnerServerRestClient = partnerServerRestClient;
    }
}
