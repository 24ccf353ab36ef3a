/*
 * Builds the stock-out form inside the parent inventory popup and removes stock when it is
 * confirmed. The form has location, item and quantity fields and a combo box of movement actions.
 * A scanner fills each field and ends it with Tab, which moves focus to the next field. The
 * constructor takes the shared widgets from the parent, init builds and wires the controls, and
 * only then is the error pane created from the finished text fields. On confirm, the matching
 * stock item's quantity is reduced and saved, and a movement log entry is saved for the removed
 * amount.
 */
package cz.jalsanex.spagetka.controllers.popup.cashierController.inventoryPopup;

import cz.jalsanex.spagetka.controllers.CashierController;
import cz.jalsanex.spagetka.controllers.popup.cashierController.InventoryPopup;
import cz.jalsanex.spagetka.models.StockItem;
import cz.jalsanex.spagetka.models.StockMovementLogItem;
import cz.jalsanex.spagetka.models.enums.STOCK_MOVEMENT_ACTION;
import cz.jalsanex.spagetka.models.enums.STOCK_OUT_ERROR_TYPE;
import cz.jalsanex.spagetka.models.gui.buttons.ConfirmButton;
import cz.jalsanex.spagetka.models.gui.buttons.YellowButton;
import cz.jalsanex.spagetka.utils.ExceptionHandler;
import cz.jalsanex.spagetka.utils.InventoryUtils;
import cz.jalsanex.spagetka.utils.ValidationUtils;

import java.time.LocalDateTime;
import java.util.EnumSet;
import java.util.List;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Control;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.FlowPane;
import lombok.Data;

public class StockOutPopup {
    private final InventoryPopup parentPopup;
    private final Label labelTitle;
    private final FlowPane bottomButtonFlowPane;
    private final AnchorPane popupAnchor;
    private final CashierController cashierController;

    private TextField itemTextField;
    private TextField locationTextField;
    private TextField quantityTextField;
    private ComboBox<DropBoxValue> stockMovementActionDropDown;

    /**
     * Created in the constructor after init, because it is given locationTextField and
     * itemTextField, which do not exist until init has run.
     */
    private final ErrorAnchorPane errorAnchorPane;
    /**
     * Kept in a field because cleanAll sets this prompt again after clearing the combo box value.
     */
    private final String dropBoxPromptText = "Vyberte prosím stav";

    public StockOutPopup(InventoryPopup parentPopup) {
        this.parentPopup = parentPopup;
        labelTitle = parentPopup.getLabelTitle();
        bottomButtonFlowPane = parentPopup.getBottomButtonFlowPane();
        popupAnchor = parentPopup.getPopupAnchor();
        cashierController = parentPopup.getCashierController();
        // Must run before errorAnchorPane is built; swapping the two lines would pass null text
        // fields to the error pane.
        init();
        errorAnchorPane = new ErrorAnchorPane(popupAnchor, locationTextField, itemTextField);
    }

    private void init() {
        parentPopup.hideButtons();
        parentPopup.setWidePopup();

        labelTitle.setText("Vyskladnění");

        final String locationText = "Lokace:";
        Label locationLabel = new Label(locationText);
        locationLabel.setFont(cashierController.subtitleFont);
        AnchorPane.setTopAnchor(locationLabel, 100.0);
        AnchorPane.setLeftAnchor(locationLabel, 10.0);

        final String itemText = "Položka:";
        Label itemLabel = new Label(itemText);
        itemLabel.setFont(cashierController.subtitleFont);
        AnchorPane.setTopAnchor(itemLabel, 250.0);
        AnchorPane.setLeftAnchor(itemLabel, 10.0);

        Label quantityLabel = new Label("Množství:");
        quantityLabel.setFont(cashierController.subtitleFont);
        AnchorPane.setTopAnchor(quantityLabel, 400.0);
        AnchorPane.setLeftAnchor(quantityLabel, 10.0);

        locationTextField = new TextField();
        locationTextField.setFont(cashierController.subtitleFont);
        locationTextField.setMaxWidth(550.0);
        // The same "vkType" property value is put on all three text fields.
        locationTextField.getProperties().put("vkType", "none");
        AnchorPane.setTopAnchor(locationTextField, 150.0);
        AnchorPane.setLeftAnchor(locationTextField, 50.0);

        itemTextField = new TextField();
        itemTextField.setFont(cashierController.subtitleFont);
        itemTextField.setMaxWidth(550.0);
        itemTextField.getProperties().put("vkType", "none");
        AnchorPane.setTopAnchor(itemTextField, 300.0);
        AnchorPane.setLeftAnchor(itemTextField, 50.0);

        quantityTextField = new TextField();
        quantityTextField.setFont(cashierController.subtitleFont);
        quantityTextField.setMaxWidth(550.0);
        quantityTextField.getProperties().put("vkType", "none");
        AnchorPane.setTopAnchor(quantityTextField, 450.0);
        AnchorPane.setLeftAnchor(quantityTextField, 50.0);

        generateDropBox();

        Button confirmButton = new ConfirmButton("Accept");
        confirmButton.setFont(cashierController.subtitleFont);
        confirmButton.setMinSize(160, 40);
        // The binding is recomputed whenever any of the four listed properties changes. Text is
        // trimmed, so a field holding only spaces counts as empty. Only emptiness is checked here;
        // the prefixes and number format are checked again in confirmButtonAction.
        confirmButton.visibleProperty().bind(Bindings.createBooleanBinding(
                () -> !locationTextField.getText().trim().isEmpty() &&
                        !itemTextField.getText().trim().isEmpty() &&
                        !quantityTextField.getText().trim().isEmpty() &&
                        stockMovementActionDropDown.getValue() != null,
                locationTextField.textProperty(),
                itemTextField.textProperty(),
                quantityTextField.textProperty(),
                stockMovementActionDropDown.valueProperty()
        ));
        // On touch screens JavaFX also fires synthesized mouse events. Skipping them keeps one
        // touch from running confirmButtonAction twice, once from the touch handler and again from
        // the synthesized click.
        confirmButton.setOnMouseClicked(mouseEvent -> { if (!mouseEvent.isSynthesized()) confirmButtonAction(); });
        confirmButton.setOnTouchPressed(touchEvent -> confirmButtonAction());

        YellowButton resetButton = new YellowButton("Reset");
        resetButton.setFont(cashierController.subtitleFont);
        resetButton.setMinSize(160, 40);

        // Reset is added before confirm, so it comes first in the flow pane. It listens to mouse
        // presses, which a touch also produces as synthesized events.
        bottomButtonFlowPane.getChildren().add(resetButton);
        resetButton.setOnMousePressed(mouseEvent -> {
            cleanAll();
            requestFocus(locationTextField);
        });
        bottomButtonFlowPane.getChildren().add(confirmButton);

        // The fields are only added to popupAnchor at the end of init. requestFocus defers the
        // call with runLater so it takes effect after they are in the scene.
        requestFocus(locationTextField);

        scannerAndSelectingAction();

        popupAnchor.getChildren().addAll(itemLabel, locationLabel, quantityLabel,
                itemTextField, locationTextField, quantityTextField,
                stockMovementActionDropDown);
    }

    private void scannerAndSelectingAction() {
        //sto
        locationTextField.setOnKeyPressed(keyEvent -> {
            // Tab is the only key checked, as the end of a scanned location. A value without the
            // "sto" prefix is wiped, focus stays here and the error sound plays.
            if (keyEvent.getCode().equals(KeyCode.TAB)) {
                if (locationTextField.getText().startsWith("sto")) {
                    requestFocus(itemTextField);
                } else {
                    locationTextField.setText("");
                    requestFocus(locationTextField);
                    parentPopup.playErrorSound();
                }
                // Consuming Tab stops JavaFX's own focus traversal, so focus moves only as the
                // code above directs.
                keyEvent.consume();
            }
        });
        //sti
        itemTextField.setOnKeyPressed(keyEvent -> {
            if (keyEvent.getCode().equals(KeyCode.TAB)) {
                // Same pattern as the location field, but requires the "sti" prefix before moving
                // on to quantity.
                if (itemTextField.getText().startsWith("sti")) {
                    requestFocus(quantityTextField);
                } else {
                    itemTextField.setText("");
                    requestFocus(itemTextField);
                    parentPopup.playErrorSound();
                }
                keyEvent.consume();
            }
        });
        //quantity
        quantityTextField.setOnKeyPressed(keyEvent -> {
            if (keyEvent.getCode().equals(KeyCode.TAB)) {
                // A null parse result means the text is not a number. It is handled the same way
                // as a quantity that fails validateQuantity.
                Double quantity = ValidationUtils.tryParseDouble(quantityTextField.getText());
                if (quantity != null) {
                    boolean quantityIsValid = validateQuantity(quantity);
                    if (quantityIsValid) {
                        requestFocus(stockMovementActionDropDown);
                    } else {
                        quantityTextField.setText("");
                        requestFocus(quantityTextField);
                        parentPopup.playErrorSound();
                    }
                } else {
                    quantityTextField.setText("");
                    requestFocus(quantityTextField);
                    parentPopup.playErrorSound();
                }
                keyEvent.consume();
            }
        });
        //dropdown
        stockMovementActionDropDown.setOnTouchPressed(touchEvent -> stockMovementActionDropDownAction());
        stockMovementActionDropDown.setOnMouseClicked(mouseEvent -> stockMovementActionDropDownAction());
    }

    private void stockMovementActionDropDownAction() {
        // ComboBox fires its action when its value changes, including when cleanAll sets it to
        // null. Those focus requests are queued before the caller's later request for
        // locationTextField, and queued runLater tasks run in order, so the later request wins.
        stockMovementActionDropDown.setOnAction(event -> {
            DropBoxValue selected = stockMovementActionDropDown.getValue();
            if (selected == null) {
                requestFocus(stockMovementActionDropDown);
            }
        });
    }

    /**
     * Zero is accepted and only negative values are rejected with an error. If either scanned
     * prefix is missing, the method returns false without creating an error. Example: 5 in stock
     * and a request of 3 gives 5 - 3 = 2, which is at least 0, so it returns true. A request of 6
     * gives -1, so INVALID_QUANTITY is created with the stock of 5.
     */
    private boolean validateQuantity(double quantity) {
        String qrCode = itemTextField.getText();
        String location = locationTextField.getText();
        if (quantity < 0) {
            errorAnchorPane.create(STOCK_OUT_ERROR_TYPE.NEGATIVE_QUANTITY, quantity);
            return false;
        }
        if (qrCode.startsWith("sti") && location.startsWith("sto")) {
            // Only the location is trimmed before the lookup; the item code is passed as scanned.
            location = InventoryUtils.trimInventoryLocation(location);
            boolean stockItemExists = cashierController.stockItemService.existsByQrCodeAndLocation(qrCode, location);
            if (stockItemExists) {
                // This lookup is reached only after existsByQrCodeAndLocation reports a match.
                // Only the first result is used.
                StockItem stockItem = cashierController.stockItemService.findByQrCodeAndLocation(qrCode, location).get(0);
                if (stockItem.getQuantity() - quantity >= 0) {
                    return true;
                } else {
                    errorAnchorPane.create(STOCK_OUT_ERROR_TYPE.INVALID_QUANTITY, stockItem.getQuantity());
                }
            } else {
                errorAnchorPane.create(STOCK_OUT_ERROR_TYPE.ITEM_NOT_FOUND);
            }
        }
        return false;
    }

    /**
     * Repeats every check, because the visibility binding only ensures the inputs are non-empty. A
     * failed prefix, action or number check clears the form, plays the error sound and focuses
     * itemTextField. The quantity and stock errors return early and leave the fields as entered.
     */
    private void confirmButtonAction() {
        String qrCode = itemTextField.getText();
        String location = locationTextField.getText();
        Double quantity = ValidationUtils.tryParseDouble(quantityTextField.getText());
        DropBoxValue dropBoxValue = stockMovementActionDropDown.getValue();
        if (qrCode.startsWith("sti") && location.startsWith("sto") && dropBoxValue != null && quantity != null) {
            if (quantity < 0) {
                errorAnchorPane.create(STOCK_OUT_ERROR_TYPE.NEGATIVE_QUANTITY, quantity);
                return;
            }
            try {
                // Any exception from the lookup or the saves lands in the catch below, which
                // clears the form and logs the exception.
                location = InventoryUtils.trimInventoryLocation(location);
                boolean stockItemExists = cashierController.stockItemService.existsByQrCodeAndLocation(qrCode, location);
                if (stockItemExists) {
                    StockItem stockItem = cashierController.stockItemService.findByQrCodeAndLocation(qrCode, location).get(0);
                    if (stockItem.getQuantity() - quantity >= 0) {
                        // Example: 10 in stock and 4 taken out saves the stock item with 6. The
                        // log entry records 4, the amount removed, and not the new stock level.
                        stockItem.setQuantity(stockItem.getQuantity() - quantity);
                        cashierController.stockItemService.save(stockItem);

                        StockMovementLogItem stockItemMovement = new StockMovementLogItem();
                        // The action comes from the combo box, so it is always one of the values
                        // left after the filter in generateDropBox.
                        stockItemMovement.setStockMovementAction(dropBoxValue.stockMovementAction);
                        stockItemMovement.setQuantity(quantity);
                        stockItemMovement.setStockItem(stockItem);
                        stockItemMovement.setTimestamp(LocalDateTime.now());
                        // This save happens after the stock item save. If it throws, the reduced
                        // quantity has already been saved, and the catch then clears the form.
                        cashierController.stockMovementLogItemsService.save(stockItemMovement);

                        System.out.println("Saving new stock item with id: " + qrCode + " to position " + location);
                        // Clears the form so the next scan starts fresh; focus goes back to
                        // location, the first field in the Tab chain.
                        cleanAll(); // Clean all fields
                        parentPopup.playSuccessSound();
                        requestFocus(locationTextField); // Focus on the location text field for new input
                        return;
                    } else {
                        errorAnchorPane.create(STOCK_OUT_ERROR_TYPE.INVALID_QUANTITY, stockItem.getQuantity());
                        return;
                    }
                } else {
                    errorAnchorPane.create(STOCK_OUT_ERROR_TYPE.ITEM_NOT_FOUND);
                    return;
                }
            } catch (Exception e) {
                System.out.println("Failed to process with id: " + qrCode + " to position " + location);
                cleanAll(); // Clean all fields
                requestFocus(locationTextField); // Focus on the location text field for new input
                ExceptionHandler.logException(e);
                parentPopup.playErrorSound();
                return;
            }
        }
        System.out.println("Read invalid data with id: " + qrCode + " to position " + location +
                " and quantity " + quantity);
        cleanAll(); // Clean all fields
        requestFocus(itemTextField); // Re-focus on itemTextField for new input
        parentPopup.playErrorSound();
    }


    /**
     * Setting the value to null also fires the combo box action handler, if one has been
     * installed. The prompt is then set again so the empty box shows the hint.
     */
    private void cleanAll() {
        itemTextField.setText("");
        locationTextField.setText("");
        quantityTextField.setText("");
        stockMovementActionDropDown.setValue(null);
        stockMovementActionDropDown.setPromptText(dropBoxPromptText);
    }

    private void generateDropBox() {
        // Create a new ComboBox for stock movement actions
        stockMovementActionDropDown = new ComboBox<>();
        stockMovementActionDropDown.setMaxWidth(550.0);


        // Set CSS styles for the ComboBox
        stockMovementActionDropDown.setStyle("""
                    -fx-font-size: 16px;
                    -fx-pref-width: 550px;
                    -fx-pref-height: 50px;
                    -fx-background-color: white;
                    -fx-border-color: #c0c0c0;
                    -fx-border-radius: 5px;
                    -fx-background-radius: 5px;
                """);

        // Position the ComboBox in the AnchorPane
        AnchorPane.setTopAnchor(stockMovementActionDropDown, 550.0);
        AnchorPane.setLeftAnchor(stockMovementActionDropDown, 50.0);
        // Lists every movement action except ADDED and USED_IN_RECIPE. Each label is looked up in
        // cashierController.strings under "STOCK_MOVEMENT_ACTION." plus the action's string form.
        List<DropBoxValue> dropBoxValues = EnumSet.allOf(STOCK_MOVEMENT_ACTION.class).stream()
                .filter(action -> action != STOCK_MOVEMENT_ACTION.ADDED && action != STOCK_MOVEMENT_ACTION.USED_IN_RECIPE)
                .map(action -> new DropBoxValue(cashierController.strings.getString("STOCK_MOVEMENT_ACTION." + action), action))
                .toList();

        // Add the filtered values to the ComboBox
        stockMovementActionDropDown.getItems().addAll(dropBoxValues);

        // The cell factory sets how the open list draws each item. Without it the items would show
        // DropBoxValue's toString instead of the label.
        stockMovementActionDropDown.setCellFactory(listView -> new ListCell<>() {
            @Override
            protected void updateItem(DropBoxValue item, boolean empty) {
                super.updateItem(item, empty);
                setText(empty || item == null ? null : item.getLabel());
            }
        });

        // The button cell draws the selected value in the closed box and needs the same label
        // logic. With a null value it shows no text, so the prompt text appears.
        stockMovementActionDropDown.setButtonCell(new ListCell<>() {
            @Override
            protected void updateItem(DropBoxValue item, boolean empty) {
                super.updateItem(item, empty);
                setText(empty || item == null ? null : item.getLabel());
            }
        });

        // Set the initial prompt text
        stockMovementActionDropDown.setPromptText(dropBoxPromptText);
    }


    /**
     * Defers the focus change with Platform.runLater until the current event handling, such as a
     * Tab key handler, has finished.
     */
    public void requestFocus(Control element) {
        Platform.runLater(element::requestFocus);
    }

    @Data
    private class DropBoxValue {
        private String label;
        private STOCK_MOVEMENT_ACTION stockMovementAction;

        public DropBoxValue(String label, STOCK_MOVEMENT_ACTION stockMovementAction) {
            this.label = label;
            this.stockMovementAction = stockMovementAction;
        }
    }
}
