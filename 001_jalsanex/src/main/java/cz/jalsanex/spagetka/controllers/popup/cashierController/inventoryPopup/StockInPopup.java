/*
 * Turns the shared inventory popup into a stock-in form with location, item and quantity fields,
 * filled in that order and each finished with TAB. Focus moves on only when the location starts
 * with "sto" and the item with "sti"; otherwise the field is cleared and an error sound plays. TAB
 * in the quantity field validates the number, then adds it to the stock item already stored for
 * that QR code and location, or creates one from the QR code. It then saves the item, records an
 * ADDED movement, clears the form and plays a success sound. Quantity errors appear as an
 * ErrorAnchorPane overlay on the same anchor pane.
 */
package cz.jalsanex.spagetka.controllers.popup.cashierController.inventoryPopup;

import cz.jalsanex.spagetka.controllers.CashierController;
import cz.jalsanex.spagetka.controllers.popup.cashierController.InventoryPopup;
import cz.jalsanex.spagetka.models.StockItem;
import cz.jalsanex.spagetka.models.StockMovementLogItem;
import cz.jalsanex.spagetka.models.enums.STOCK_MOVEMENT_ACTION;
import cz.jalsanex.spagetka.models.enums.STOCK_OUT_ERROR_TYPE;
import cz.jalsanex.spagetka.models.gui.buttons.YellowButton;
import cz.jalsanex.spagetka.utils.ExceptionHandler;
import cz.jalsanex.spagetka.utils.InventoryUtils;
import cz.jalsanex.spagetka.utils.ValidationUtils;

import java.time.LocalDateTime;

import javafx.application.Platform;
import javafx.scene.control.Control;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.FlowPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StockInPopup {
    private static final Logger log = LoggerFactory.getLogger(StockInPopup.class);
    /**
     * The owning popup; its title label, bottom button pane and anchor pane are changed in place
     * by this form.
     */
    private final InventoryPopup parentPopup;
    private final Label labelTitle;
    private final FlowPane bottomButtonFlowPane;
    private final AnchorPane popupAnchor;
    private final CashierController cashierController;
    private TextField itemTextField;
    private TextField locationTextField;
    private TextField quantityTextField;
    private final ErrorAnchorPane errorAnchorPane;

    public StockInPopup(InventoryPopup parentPopup) {
        this.parentPopup = parentPopup;
        this.labelTitle = parentPopup.getLabelTitle();
        this.bottomButtonFlowPane = parentPopup.getBottomButtonFlowPane();
        this.popupAnchor = parentPopup.getPopupAnchor();
        this.cashierController = parentPopup.getCashierController();
        // init must run first because it creates the text fields the error overlay keeps
        // references to; otherwise the overlay would hold nulls.
        init();
        this.errorAnchorPane = new ErrorAnchorPane(popupAnchor, locationTextField, itemTextField);
    }

    private void init() {
        // Clears the parent's own buttons and widens it before this form adds its controls.
        parentPopup.hideButtons();
        parentPopup.setWidePopup();

        labelTitle.setText("Naskladneni");


        Label locationLabel = new Label("Lokace:");
        locationLabel.setFont(cashierController.subtitleFont);
        AnchorPane.setTopAnchor(locationLabel, 150.0);
        AnchorPane.setLeftAnchor(locationLabel, 10.0);

        Label itemLabel = new Label("Položka:");
        itemLabel.setFont(cashierController.subtitleFont);
        AnchorPane.setTopAnchor(itemLabel, 300.0);
        AnchorPane.setLeftAnchor(itemLabel, 10.0);

        Label quantityLabel = new Label("Množství:");
        quantityLabel.setFont(cashierController.subtitleFont);
        AnchorPane.setTopAnchor(quantityLabel, 450.0);
        AnchorPane.setLeftAnchor(quantityLabel, 10.0);

        locationTextField = new TextField();
        locationTextField.setFont(cashierController.subtitleFont);
        locationTextField.setMaxWidth(550);
        AnchorPane.setTopAnchor(locationTextField, 200.0);
        AnchorPane.setLeftAnchor(locationTextField, 50.0);

        itemTextField = new TextField();
        itemTextField.setFont(cashierController.subtitleFont);
        itemTextField.setMaxWidth(550);
        AnchorPane.setTopAnchor(itemTextField, 350.0);
        AnchorPane.setLeftAnchor(itemTextField, 50.0);

        quantityTextField = new TextField();
        quantityTextField.setFont(cashierController.subtitleFont);
        quantityTextField.setMaxWidth(550);
        AnchorPane.setTopAnchor(quantityTextField, 500.0);
        AnchorPane.setLeftAnchor(quantityTextField, 50.0);


        YellowButton resetButton = new YellowButton("Reset");
        resetButton.setFont(cashierController.subtitleFont);
        resetButton.setMinSize(160, 40);
        // The Reset button goes into the parent's shared bottom pane; it clears all three fields
        // and restarts the sequence at the location field.
        bottomButtonFlowPane.getChildren().add(resetButton);

        resetButton.setOnMousePressed(mouseEvent -> {
            cleanAll();
            requestFocus(locationTextField);
        });

        locationTextField.requestFocus();

        // Only TAB is handled here. Consuming it stops JavaFX's own focus traversal, so focus
        // moves only through requestFocus. For example, "sto12" moves on to the item field, while
        // "abc" is cleared and sounds an error.
        locationTextField.setOnKeyPressed((keyEvent) -> {
            if (keyEvent.getCode().equals(KeyCode.TAB)) {
                if (locationTextField.getText().startsWith("sto")) {
                    requestFocus(itemTextField);
                } else {
                    locationTextField.setText("");
                    requestFocus(locationTextField);
                    parentPopup.playErrorSound();
                }

                keyEvent.consume();
            }

        });

        // Same check for the item code, which must start with "sti" before the quantity field gets
        // focus.
        itemTextField.setOnKeyPressed((keyEvent) -> {
            if (keyEvent.getCode().equals(KeyCode.TAB)) {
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

        quantityTextField.setOnKeyPressed(this::quantityTextFieldAction);

        popupAnchor.getChildren().addAll(itemLabel, locationLabel, quantityLabel, itemTextField, locationTextField, quantityTextField);


    }

    private void quantityTextFieldAction(KeyEvent keyEvent) {
        if (keyEvent.getCode().equals(KeyCode.TAB)) {
            String qrCode = itemTextField.getText();
            String location = locationTextField.getText();
            // tryParseDouble gives null when the text is not a number. That case and a negative
            // number are shown as overlays, while zero passes both checks and is saved like any
            // other amount.
            Double quantity = ValidationUtils.tryParseDouble(quantityTextField.getText());

            if (quantity == null) {
                errorAnchorPane.create(STOCK_OUT_ERROR_TYPE.MISSING_QUANTITY);
                quantityTextField.setText("");
                requestFocus(quantityTextField);
                parentPopup.playErrorSound();
                keyEvent.consume();
                return;
            }


            // Unlike the missing-quantity case, no field is cleared and no sound plays.
            if (quantity < 0) {
                errorAnchorPane.create(STOCK_OUT_ERROR_TYPE.NEGATIVE_QUANTITY, quantity);
                keyEvent.consume();
                return;
            }


            // Both prefixes are checked again because the fields can be clicked into and edited
            // without passing the TAB checks above.
            if (qrCode.startsWith("sti") && location.startsWith("sto")) {
                try {
                    StockItem stockItem;
                    // The location is trimmed before the lookup and is stored trimmed.
                    location = InventoryUtils.trimInventoryLocation(location);
                    boolean stockItemExists = cashierController.stockItemService.existsByQrCodeAndLocation(qrCode, location);

                    if (stockItemExists) {
                        // Only the first match is updated, and its quantity grows by the entered
                        // amount: 5.0 stored plus 2.5 entered gives 7.5.
                        stockItem = cashierController.stockItemService.findByQrCodeAndLocation(qrCode, location).get(0);
                        stockItem.setQuantity(stockItem.getQuantity() + quantity);
                    } else {
                        // A new item is built from the QR code itself and given the trimmed
                        // location and the entered quantity.
                        stockItem = InventoryUtils.parseQrCodeToStockItem(qrCode);
                        stockItem.setLocation(location);
                        stockItem.setQuantity(quantity);
                    }

                    cashierController.stockItemService.save(stockItem);
                    StockMovementLogItem stockItemMovement = new StockMovementLogItem();
                    stockItemMovement.setStockMovementAction(STOCK_MOVEMENT_ACTION.ADDED);
                    // The log records the amount added (2.5 in the example above), not the new
                    // total.
                    stockItemMovement.setQuantity(quantity);
                    stockItemMovement.setStockItem(stockItem);
                    stockItemMovement.setTimestamp(LocalDateTime.now());
                    cashierController.stockMovementLogItemsService.save(stockItemMovement);
                    System.out.println("Saving new stock item with id: " + qrCode + " to position " + location);
                    itemTextField.setText("");
                    locationTextField.setText("");
                    quantityTextField.setText("");
                    parentPopup.playSuccessSound();
                    requestFocus(locationTextField);


                } catch (Exception e) {
                    // Any failure during lookup, parsing or saving clears the whole form and
                    // restarts at the location field. The exception is logged rather than shown in
                    // an overlay.
                    System.out.println("Failed to process with id: " + qrCode + " to position " + location);
                    cleanAll();
                    requestFocus(locationTextField);
                    ExceptionHandler.logException(e);
                    parentPopup.playErrorSound();
                }
                keyEvent.consume();

            } else {
                // Invalid prefixes clear all fields and play only the error sound, with no
                // overlay.
                System.out.println("Read invalid data with id: " + qrCode + " to position " + location + " and quantity " + quantity);
                cleanAll();
                requestFocus(locationTextField);
                parentPopup.playErrorSound();

            }

        }
        // Every key press in this field is consumed here, TAB or not, so it does not reach
        // handlers further up the scene.
        keyEvent.consume();
    }

    private void cleanAll() {
        itemTextField.setText("");
        locationTextField.setText("");
        quantityTextField.setText("");
    }

    private void requestFocus(Control element) {
        // Deferred with runLater so the focus change is applied after the current key event has
        // been handled.
        Platform.runLater(element::requestFocus);
    }


}
