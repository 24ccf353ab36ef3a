/*
 * Builds and runs a JavaFX popup for recording a refund, tied either to an existing order or to a
 * phone number alone. The constructor lays out a fixed 750 by 750 pane: an order-id searchable
 * combo box, phone and amount text fields, an on-screen numeric keypad, an error label, and
 * confirm and cancel buttons. loadPopup fills the combo box and the id list used by validation
 * from the controller's order service, then shows the popup on the controller's stage. Keypad
 * presses write into whichever text field was last clicked. Confirm either shows a localized error
 * through bound properties, or saves a Return, then clears and hides the popup.
 */
package cz.jalsanex.spagetka.controllers.popup.cashierController;

import cz.jalsanex.spagetka.controllers.CashierController;
import cz.jalsanex.spagetka.factory.ImageFactory;
import cz.jalsanex.spagetka.models.Order;
import cz.jalsanex.spagetka.models.Return;
import cz.jalsanex.spagetka.models.gui.buttons.CancelButton;
import cz.jalsanex.spagetka.models.gui.buttons.ConfirmButton;
import cz.jalsanex.spagetka.models.gui.buttons.GrayButton;
import cz.jalsanex.spagetka.utils.LayoutUtils;
import cz.jalsanex.spagetka.utils.ResourceHelper;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.event.Event;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.RowConstraints;
import javafx.stage.Popup;
import javafx.util.Pair;

import org.controlsfx.control.SearchableComboBox;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component @Scope("prototype")
public class CreateReturnPopup extends Popup {

  /**
   * Snapshot of order ids taken in loadPopup; handleReturnCreation rejects a chosen id that is not
   * in it, so it stays empty until loadPopup runs.
   */
  private List<String> allOrderIds = new ArrayList<>();
  private Label errorMessage;

  /**
   * Starts true so the error label is hidden; each failed check sets it false, which shows
   * errorMessage through the binding made in the constructor.
   */
  private final BooleanProperty validData = new SimpleBooleanProperty(true);
  private StringProperty errorMessageText = new SimpleStringProperty("");

  private CashierController cashierController;
  /**
   * Target of the keypad, set by a click filter on the phone and amount fields; it stays null
   * until one of them is clicked, and keypad presses are ignored until then.
   */
  private TextField selectedTextField;
  private TextField phoneTextField;
  private TextField amountTextField;
  private SearchableComboBox<String> orderNumberComboBox;

  private ImageFactory imageFactory;

  public CreateReturnPopup (CashierController cashierController) {

    // Created here because createNumberKeyboard needs it during construction, before any setter
    // injection could run.
    this.imageFactory = new ImageFactory(new ResourceHelper());

    this.cashierController = cashierController;
    int popupWidth = 750;
    int popupHeight = 750;

    AnchorPane popupAnchor = new AnchorPane();

    Label labelTitle = new Label();
    labelTitle.setText(cashierController.strings.getString("createReturn"));
    AnchorPane.setTopAnchor(labelTitle, 5.0);
    AnchorPane.setLeftAnchor(labelTitle, 100.0);
    AnchorPane.setRightAnchor(labelTitle, 100.0);
    labelTitle.setAlignment(Pos.CENTER);
    labelTitle.setPadding(new Insets(20));
    labelTitle.setStyle("-fx-font-size: 40px;");


    Label orderNumberLabel = new Label(cashierController.strings.getString("orderId"));
    orderNumberLabel.setStyle("-fx-font-size: 24px");
    AnchorPane.setTopAnchor(orderNumberLabel, 85.0);
    AnchorPane.setLeftAnchor(orderNumberLabel, 20.0);
    // A right anchor of 530 on a 750 wide pane keeps the label within 750 - 20 - 530 = 200 px, and
    // the combo box starts at 220.
    AnchorPane.setRightAnchor(orderNumberLabel, 530.0);

    orderNumberComboBox = new SearchableComboBox<>();
    orderNumberComboBox.setStyle("-fx-font-size: 24px");
    AnchorPane.setTopAnchor(orderNumberComboBox, 85.0);
    AnchorPane.setLeftAnchor(orderNumberComboBox, 220.0);
    AnchorPane.setRightAnchor(orderNumberComboBox, 20.0);

    // Top anchors 165 and 245 stack the two rows 80 px apart below the order row at 85.
    Pair<Label, TextField> phoneNumberPair = createLabelTextFieldPair(cashierController.strings.getString("telephoneNumber"), 165.0);
    Label phoneNumberLabel = phoneNumberPair.getKey();
    phoneTextField = phoneNumberPair.getValue();

    Pair<Label, TextField> amountPair = createLabelTextFieldPair(cashierController.strings.getString("amount"), 245.0);
    Label amountLabel = amountPair.getKey();
    amountTextField = amountPair.getValue();


    FlowPane keyboardFlowPane = new FlowPane();
    keyboardFlowPane.setAlignment(Pos.CENTER);
    AnchorPane.setTopAnchor(keyboardFlowPane, 325.0);
    AnchorPane.setLeftAnchor(keyboardFlowPane, 90.0);

    GridPane keyboardGridPane = createNumberKeyboard();
    keyboardFlowPane.getChildren().add(keyboardGridPane);

    ConfirmButton confirmButton = new ConfirmButton();
    confirmButton.setText(cashierController.strings.getString("confirm"));
    confirmButton.setPadding(LayoutUtils.getInsets(5.0, 15.0, 5.0, 15.0));
    confirmButton.setFont(cashierController.subtitleFont);
    AnchorPane.setBottomAnchor(confirmButton, 15.0);
    AnchorPane.setRightAnchor(confirmButton, 50.0);

    CancelButton cancelButton = new CancelButton();
    cancelButton.setText(cashierController.strings.getString("cancel"));
    cancelButton.setPadding(LayoutUtils.getInsets(5.0, 15.0, 5.0, 15.0));
    cancelButton.setFont(cashierController.subtitleFont);
    AnchorPane.setBottomAnchor(cancelButton, 15.0);
    AnchorPane.setLeftAnchor(cancelButton, 50.0);
    cancelButton.setOnMouseClicked(mouseEvent -> {
        // Touch input also produces synthesized mouse clicks; skipping them keeps the touch
        // handler below from resetting the form a second time.
        if (mouseEvent.isSynthesized()) return;
      this.hide();
      // Resets the form so the next showing starts blank; errorMessageText keeps its old text but
      // is hidden because validData is true.
      this.orderNumberComboBox.setValue(null);
      validData.set(true);
      this.phoneTextField.setText("");
      this.amountTextField.setText("");
    });

    cancelButton.setOnTouchPressed(touchEvent -> {
      this.hide();
      this.orderNumberComboBox.setValue(null);
      validData.set(true);
      this.phoneTextField.setText("");
      this.amountTextField.setText("");
    });

    // Both handlers read the current field values at press time; the synthesized check stops one
    // touch from creating two returns.
    confirmButton.setOnMouseClicked(mouseEvent -> { if (!mouseEvent.isSynthesized()) handleReturnCreation(orderNumberComboBox.getValue(), phoneTextField.getText(), amountTextField.getText()); });
    confirmButton.setOnTouchPressed(touchEvent -> handleReturnCreation(orderNumberComboBox.getValue(), phoneTextField.getText(), amountTextField.getText()));

    errorMessage = new Label();
    errorMessage.setStyle("-fx-font-size: 18px; -fx-color: red");
    // Validation only sets these two properties; the label's visibility and text follow them
    // automatically.
    errorMessage.visibleProperty().bind(validData.not());
    errorMessage.textProperty().bind(errorMessageText);
    AnchorPane.setTopAnchor(errorMessage, 500.0);
    AnchorPane.setLeftAnchor(errorMessage, 100.0);
    AnchorPane.setRightAnchor(errorMessage, 100.0);

    popupAnchor.setMinWidth(popupWidth);
    popupAnchor.setMinHeight(popupHeight);
    popupAnchor.setStyle("-fx-background-color: khaki");

    popupAnchor.getChildren().addAll(labelTitle, orderNumberLabel, orderNumberComboBox, phoneNumberLabel, phoneTextField, amountLabel, amountTextField, keyboardFlowPane, errorMessage, confirmButton, cancelButton);
    this.getContent().add(popupAnchor);
  }

  public void loadPopup() {
    allOrderIds = cashierController.orderService.findAllIds();
    orderNumberComboBox.setItems(FXCollections.observableArrayList(allOrderIds));
    this.show(cashierController.stage);

    // Moves focus to the anchor pane so no text field holds it, since input comes from the
    // on-screen keypad.
    this.getContent().get(0).requestFocus();
  }

  private GridPane createNumberKeyboard() {
    // Digits in keypad reading order; a digit's index gives its cell, e.g. 1 is at index 6, giving
    // row floor(6/3) = 2 and column 0, and 9 is at index 2, giving row 0 and column 2.
    List<Integer> buttonsOrder = new LinkedList<>(List.of(7, 8, 9, 4, 5, 6, 1, 2, 3));
    GridPane gridPane = new GridPane();
    for (int i=0; i<=2;i++) {
      ColumnConstraints column = new ColumnConstraints();
      column.setHgrow(Priority.SOMETIMES);
      column.setMinWidth(10.0);
      column.setPrefWidth(100.0);
      gridPane.getColumnConstraints().add(column);
    }
    // Four rows: three for digits 1 to 9 and a bottom row for 0 and backspace.
    for (int i=0; i<=3;i++) {
      RowConstraints row = new RowConstraints();
      row.setVgrow(Priority.SOMETIMES);
      row.setMinHeight(10.0);
      row.setPrefHeight(100.0);
      gridPane.getRowConstraints().add(row);
    }

    for (Integer i=1; i<=9; i++) {
      GrayButton button = createKeyboardButton(String.valueOf(i));
      int buttonIndex = buttonsOrder.indexOf(i);
      int rowNumber = (int) Math.floor(buttonIndex/3.0);
      int columnNumber = buttonIndex % 3;
      gridPane.add(button, columnNumber, rowNumber);
    }
    GrayButton buttonZero = createKeyboardButton(String.valueOf(0));
    // Zero sits in the middle column of the bottom row, under 8.
    gridPane.add(buttonZero, 1, 3);

    // The label "x" yields id keyboard_x, which marks the key as backspace; createKeyboardButton
    // leaves its text empty so only the image shows.
    GrayButton buttonBackSpace = createKeyboardButton("x");
    buttonBackSpace.setGraphic(new ImageView(imageFactory.create("/resources/images/backspace_64.png").get()));
    gridPane.add(buttonBackSpace, 2, 3);

    return gridPane;
  }

  private GrayButton createKeyboardButton(String label) {
    GrayButton button = new GrayButton();
    // The id carries the key value; number_keyboard_clicked splits it on "_" to recover it.
    button.setId("keyboard_"+label);
    button.setFont(cashierController.subtitleFont);
    button.setAlignment(Pos.CENTER);
    button.setContentDisplay(ContentDisplay.CENTER);
    // Keeps a key press from pulling keyboard focus onto the button.
    button.setFocusTraversable(false);
    button.setOnMouseClicked(event -> { if (!event.isSynthesized()) number_keyboard_clicked(event); });
    button.setOnTouchPressed(this::number_keyboard_clicked);
    if (!label.equals("x")) {
      button.setText(label);
    }
    button.setMinWidth(70.0);
    button.setMinHeight(70.0);
    button.setMaxWidth(70.0);
    button.setMaxHeight(70.0);
    button.setPadding(LayoutUtils.getInsets(10.0, 30.0, 10.0, 30.0));
    // The 33 px left margin shifts each 70 px button to the right within its 100 px preferred
    // column.
    GridPane.setMargin(button, LayoutUtils.getInsets(0.0, 0.0, 0.0, 33.0));
    return button;
  }

  private void number_keyboard_clicked(Event e) {
    // no text field has been picked yet
    if (selectedTextField == null) {
      return;
    }
    String buttonId = ((GrayButton)e.getSource()).getId();
    // For example, "keyboard_7" gives "7" and "keyboard_x" gives "x".
    String number = buttonId.split("_")[1];
    if (number.equals("x")) {
      // Backspace on an empty field does nothing; otherwise it drops the last character, so "120"
      // becomes "12".
      if (!selectedTextField.getText().isEmpty()) {
        int toDelete = 1;
        selectedTextField.setText(selectedTextField.getText().substring(0, selectedTextField.getText().length()-toDelete));
      }
    } else {
      // Digits are appended as text with no length or format limit; the amount is only checked on
      // confirm.
      selectedTextField.setText(selectedTextField.getText() + number);
    }
  }

  /**
   * Runs the checks in order and stops at the first failure after setting its message; a null
   * order number is allowed, and the return is then saved without an order.
   */
  private void handleReturnCreation(String orderNumber, String phoneNumber, String amount) {
    Order order = null;
    // A chosen id must be in the snapshot from loadPopup; null means no order was picked and
    // passes this check.
    if (orderNumber != null && !allOrderIds.contains(orderNumber)) {
      validData.set(false);
      errorMessageText.set(cashierController.strings.getString("errorNoOrder"));
      return;
    } else if (phoneNumber.trim().isEmpty()) {
      validData.set(false);
      errorMessageText.set(cashierController.strings.getString("errorEmptyPhoneNumber"));
      return;
    } else if (amount == null || amount.trim().isEmpty() || Double.parseDouble(amount) < 1){
      validData.set(false);
      errorMessageText.set(cashierController.strings.getString("errorZero"));
      return;
    } else {
      if (orderNumber != null) {
        // The order is reloaded by id; a null result gets the same error as an unknown id.
        order = cashierController.orderService.findByIdQuery(orderNumber);

        if (order == null) {
          validData.set(false);
          errorMessageText.set(cashierController.strings.getString("errorNoOrder"));
          return;
        }
        double maxReturnAmount = order.getTotalPrice();
        // The refund may not exceed the order total, e.g. with a total of 250.0, "300" fails and
        // "250" passes.
        if (Double.parseDouble(amount) > maxReturnAmount) {
          validData.set(false);
          errorMessageText.set(cashierController.strings.getString("errorAmountsConflict"));
          return;
        }
      }

      // Hides any earlier error before saving; order stays null when none was chosen, and the
      // phone number is stored untrimmed.
      validData.set(true);
      Return returnObject = new Return();
      returnObject.setOrder(order);
      returnObject.setAmount(Double.parseDouble(amount));
      returnObject.setTimestamp(LocalDateTime.now());
      returnObject.setPhoneNumber(phoneNumber);
      cashierController.returnService.save(returnObject);
      // Clears the inputs after saving; allOrderIds is not refreshed until the next loadPopup.
      orderNumberComboBox.setValue(null);
      phoneTextField.setText("");
      amountTextField.setText("");
      this.hide();
    }
  }

  /**
   * Places a label and a text field on one row at the given top anchor, using the same left and
   * right columns as the order row.
   */
  private Pair<Label, TextField> createLabelTextFieldPair(String labelText, Double topAnchor) {
    Label label = new Label(labelText);
    label.setStyle("-fx-font-size: 24px");
    AnchorPane.setTopAnchor(label, topAnchor);
    AnchorPane.setLeftAnchor(label, 20.0);
    AnchorPane.setRightAnchor(label, 530.0);

    TextField textField = new TextField();
    textField.setFocusTraversable(false);
    textField.getProperties().put("vkType", "none");
    textField.setFont(cashierController.subtitleFont);
    // An event filter runs in the capture phase, so the field becomes the keypad target before it
    // handles the click itself.
    textField.addEventFilter(MouseEvent.MOUSE_CLICKED, event -> selectedTextField=textField);
    AnchorPane.setTopAnchor(textField, topAnchor);
    AnchorPane.setLeftAnchor(textField, 220.0);
    AnchorPane.setRightAnchor(textField, 20.0);

    return new Pair<>(label, textField);
  }

  /**
   * Replaces the factory after construction; the backspace image has already been loaded with the
   * one created in the constructor.
   */
  @Autowired
  public void setImageFactory(ImageFactory imageFactory) {
    this.imageFactory = imageFactory;
  }
}
