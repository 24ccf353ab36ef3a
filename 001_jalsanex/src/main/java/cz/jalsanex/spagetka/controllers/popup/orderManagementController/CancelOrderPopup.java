/*
 * Shows a popup for cancelling a paid order, with a checkbox for each unit of the original receipt
 * plus an optional tip checkbox, and builds a negative "repair" receipt from the user's choice.
 * The owning controller calls loadPopup with the order and its receipts, which fills the list and
 * shows the popup. Confirm refunds only the checked units, while cancel-all refunds every unit
 * still linked to the order. Each refund is saved, printed twice and then applied back to the
 * order by removing the refunded units and their discount. Both action buttons end by handing
 * control back to the controller through finishCancelReceiptCreation, whether or not a receipt was
 * created.
 */
package cz.jalsanex.spagetka.controllers.popup.orderManagementController;

import cz.jalsanex.spagetka.controllers.OrderManagementController;
import cz.jalsanex.spagetka.models.Order;
import cz.jalsanex.spagetka.models.OrderItem;
import cz.jalsanex.spagetka.models.Receipt;
import cz.jalsanex.spagetka.models.ReceiptItem;
import cz.jalsanex.spagetka.models.enums.PAYMENT_METHOD;
import cz.jalsanex.spagetka.models.gui.buttons.CancelButton;
import cz.jalsanex.spagetka.models.gui.buttons.ConfirmButton;
import cz.jalsanex.spagetka.models.gui.buttons.YellowButton;
import cz.jalsanex.spagetka.utils.FormatUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Separator;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.stage.Popup;
import javafx.stage.Screen;

/**
 * Holds per-load state (order, original receipt, checkboxes, tip flag) that the button handlers
 * read later, so loadPopup must run before any button is clicked; the buttons dereference order
 * without a null check.
 */
public class CancelOrderPopup extends Popup {
    /**
     * Sentinel id that marks the tip checkbox so createRepairReceipt can tell it apart from
     * checkboxes whose id is a receipt item id.
     */
    private static final String TIP_CHECKBOX_ID = "__TIP__";

    private OrderManagementController orderManagementController;

    private AnchorPane popupAnchor;

    private ScrollPane itemsScrollPane;
    private List<ReceiptItem> selectedReceiptItems= new ArrayList<>();
    private VBox itemsVBox;
    private Receipt originalReceipt;
    private Order order;
    /**
     * Every checkbox added to itemsVBox, in display order; createRepairReceipt scans this list to
     * find the selected units.
     */
    private List<CheckBox> checkboxesList = new ArrayList<>();
    /**
     * True when some negative receipt for the order already carries a non-zero tip, which disables
     * the tip checkbox and keeps cancel-all from refunding the tip again.
     */
    private boolean tipAlreadyRefunded = false;
    private ComboBox<PAYMENT_METHOD> paymentMethodComboBox;
    /**
     * When selected, both action buttons skip creating a repair receipt but still finish the
     * cancellation through the controller.
     */
    private CheckBox skipRepairReceiptCheckBox;

    public CancelOrderPopup(OrderManagementController orderManagementController) {
        this.orderManagementController = orderManagementController;

        int popupWidth = 900;
        int popupHeight = 700;

        popupAnchor = new AnchorPane();
        popupAnchor.setMinWidth(popupWidth);
        popupAnchor.setMaxWidth(popupWidth);
        popupAnchor.setMinHeight(popupHeight);
        popupAnchor.setMaxHeight(popupHeight);
        popupAnchor.getStyleClass().add("login_anchor_pane");

        Label label = new Label();
        label.setText(orderManagementController.strings.getString("cancelOrderPopup.label.title"));
        label.setFont(orderManagementController.titleFont);
        AnchorPane.setTopAnchor(label, 30.0);
        AnchorPane.setLeftAnchor(label, 10.0);
        AnchorPane.setRightAnchor(label, 10.0);
        label.setAlignment(Pos.CENTER);
        label.setPadding(new Insets(20.0));

        itemsScrollPane = new ScrollPane();
        AnchorPane.setTopAnchor(itemsScrollPane, 150.0);
        // The 200 px bottom gap is shared by the settings box anchored at 90 px and the button row
        // anchored at 20 px.
        AnchorPane.setBottomAnchor(itemsScrollPane, 200.0); // leaves room for the settings below
        AnchorPane.setLeftAnchor(itemsScrollPane, 10.0);
        AnchorPane.setRightAnchor(itemsScrollPane, 10.0);

        itemsVBox = new VBox();
        itemsVBox.setSpacing(10.0);
        itemsScrollPane.setContent(itemsVBox);

        // --- Payment method selection and repair receipt options ---
        // Payment method label and combo box
        Label paymentMethodLabel = new Label(orderManagementController.strings.getString("cancelOrderPopup.label.paymentMethod"));
        paymentMethodLabel.setFont(orderManagementController.normalFont);
        paymentMethodComboBox = new ComboBox<>();
        // Add all applicable payment methods for repair receipts
        paymentMethodComboBox.getItems().addAll(
                PAYMENT_METHOD.CARD,
                PAYMENT_METHOD.CASH,
                PAYMENT_METHOD.ONLINE,
                PAYMENT_METHOD.WOLT_ONLINE,
                PAYMENT_METHOD.FOODORA_ONLINE,
                PAYMENT_METHOD.BOLT_ONLINE,
                PAYMENT_METHOD.RESTIA_CASH,
                PAYMENT_METHOD.RESTIA_CARD,
                PAYMENT_METHOD.RESTIA_ONLINE,
                PAYMENT_METHOD.RESTIA_FOODORA_CASH,
                PAYMENT_METHOD.RESTIA_FOODORA_CARD,
                PAYMENT_METHOD.RESTIA_FOODORA_ONLINE,
                PAYMENT_METHOD.RESTIA_BOLT_CASH,
                PAYMENT_METHOD.RESTIA_BOLT_CARD,
                PAYMENT_METHOD.RESTIA_BOLT_ONLINE,
                PAYMENT_METHOD.RESTIA_JIDLOPODNOS_CASH,
                PAYMENT_METHOD.RESTIA_JIDLOPODNOS_CARD,
                PAYMENT_METHOD.RESTIA_JIDLOPODNOS_ONLINE
        );
        paymentMethodComboBox.setValue(PAYMENT_METHOD.CASH); // Set default to CASH
        // Cells show the localized name looked up as "PAYMENT_METHOD." plus the enum name, so each
        // offered method needs a matching key in the strings bundle.
        paymentMethodComboBox.setCellFactory(listView -> new ListCell<>() {
            @Override
            protected void updateItem(PAYMENT_METHOD item, boolean empty) {
                super.updateItem(item, empty);
                if (empty || item == null) {
                    setText(null);
                } else {
                    setText(orderManagementController.strings.getString("PAYMENT_METHOD." + item.name()));
                    setFont(orderManagementController.normalFont);
                }
            }
        });
        // Calling the same factory with a null list view makes the closed combo box render the
        // selected value with the localized text and font, not the raw enum name.
        paymentMethodComboBox.setButtonCell(paymentMethodComboBox.getCellFactory().call(null));
        // Calculate row height and screen height
        Text rowProbe = new Text("Ay"); // Use a string with ascender and descender for accurate height
        rowProbe.setFont(orderManagementController.normalFont);
        // Row height is the font's text height plus 8 px; for example a 16 px line gives 24 px per
        // row.
        double rowHeight = rowProbe.getLayoutBounds().getHeight() + 8; // Add some padding

        double screenHeight = Screen.getPrimary().getVisualBounds().getHeight();
        double availableHeight = screenHeight * 0.9; // 90% of screen

        // Caps the dropdown at 90% of the usable screen height, but never fewer than 3 rows; with
        // 1040 px visible and 24 px rows, floor(936 / 24) = 39.
        int maxRows = Math.max(3, (int) Math.floor(availableHeight / rowHeight));
        // The list holds 18 methods, so in the example above min(18, 39) shows all 18 without
        // scrolling.
        paymentMethodComboBox.setVisibleRowCount(Math.min(paymentMethodComboBox.getItems().size(), maxRows));

        HBox paymentMethodBox = new HBox(10);
        paymentMethodBox.setAlignment(Pos.CENTER_LEFT);
        paymentMethodBox.getChildren().addAll(paymentMethodLabel, paymentMethodComboBox);

        skipRepairReceiptCheckBox = new CheckBox(orderManagementController.strings.getString("cancelOrderPopup.checkbox.skipRepairReceipt"));
        skipRepairReceiptCheckBox.setFont(orderManagementController.normalFont);
        skipRepairReceiptCheckBox.selectedProperty().addListener((obs, oldVal, newVal) -> {
            // A disabled combo box signals that its value is ignored while the repair receipt is
            // skipped.
            paymentMethodComboBox.setDisable(newVal);
        });

        VBox settingsVBox = new VBox(10);
        settingsVBox.setPadding(new Insets(10.0, 0.0, 10.0, 0.0));
        settingsVBox.getChildren().addAll(
                paymentMethodBox,
                skipRepairReceiptCheckBox
        );
        AnchorPane.setBottomAnchor(settingsVBox, 90.0);
        AnchorPane.setLeftAnchor(settingsVBox, 10.0);
        AnchorPane.setRightAnchor(settingsVBox, 10.0);

        FlowPane buttonsFlowPane = new FlowPane();
        buttonsFlowPane.setOrientation(Orientation.HORIZONTAL);
        buttonsFlowPane.setHgap(30.0);
        AnchorPane.setBottomAnchor(buttonsFlowPane, 20.0);
        AnchorPane.setLeftAnchor(buttonsFlowPane, 10.0);
        AnchorPane.setRightAnchor(buttonsFlowPane, 10.0);

        ConfirmButton confirmButton = new ConfirmButton("Potvrdit");
        confirmButton.setFont(orderManagementController.subtitleFont);

        YellowButton cancelAllButton = new YellowButton("Storno vseho");
        cancelAllButton.setFont(orderManagementController.subtitleFont);

        CancelButton backButton = new CancelButton("Zpět");
        backButton.setFont(orderManagementController.subtitleFont);

        // --- Button actions respect the skip checkbox ---
        confirmButton.setOnMouseClicked(mouseEvent -> {
            // Only create repair receipt if not skipping and if order is tax relevant
            if (order.isTaxRelevant() && !skipRepairReceiptCheckBox.isSelected()) {
                createRepairReceipt(true);
            }
            // Always finish the receipt creation process
            orderManagementController.finishCancelReceiptCreation();
        });

        cancelAllButton.setOnMouseClicked(mouseEvent -> {
            if (order.isTaxRelevant() && !skipRepairReceiptCheckBox.isSelected()) {
                // Cancel-all passes false, so createRepairReceipt ignores the checkboxes and
                // refunds every unit still present in the order.
                createRepairReceipt(false);
            }
            orderManagementController.finishCancelReceiptCreation();
        });

        backButton.setOnMouseClicked(mouseEvent -> {
            orderManagementController.hideCancelOrderPopup();
        });

        buttonsFlowPane.getChildren().addAll(confirmButton, cancelAllButton, backButton);

        // Add settingsVBox to the popup anchor (not to the button row)
        popupAnchor.getChildren().addAll(label, itemsScrollPane, settingsVBox, buttonsFlowPane);
        getContent().add(popupAnchor);
    }

    /**
     * Expects the receipts of one order; the first receipt with a total of zero or more is taken
     * as the original, and a negative total marks an earlier refund.
     */
    public void loadPopup(Order order, List<Receipt> receipts) {
        this.order = order;
        this.originalReceipt = receipts.stream()
                .filter(r -> r.getTotalAmount().compareTo(BigDecimal.ZERO) >= 0)
                .findFirst()
                .orElse(null);
        // Detect if tip was already refunded
        this.tipAlreadyRefunded = receipts.stream()
                .filter(r -> r.getTotalAmount().compareTo(BigDecimal.ZERO) < 0)
                .anyMatch(r -> r.getTip() != null && r.getTip() != 0);

        // Ids of the order items still present; receipt units whose order item is gone have
        // already been cancelled and are shown disabled.
        ArrayList<String> allOrderItemsIds = new ArrayList<>(order.getOrderItems().stream()
                .map(OrderItem::getId)
                .toList());
        if (originalReceipt != null) {
            // Set payment method dropdown to match the original receipt's payment method,
            // fall back to CASH if that method is not offered
            PAYMENT_METHOD originalPaymentMethod = originalReceipt.getPaymentMethod();
            paymentMethodComboBox.setValue(paymentMethodComboBox.getItems().contains(originalPaymentMethod) ? originalPaymentMethod : PAYMENT_METHOD.CASH);
            for (ReceiptItem receiptItem : originalReceipt.getReceiptItems()) {
                // Receipt items with no order item id stay enabled because nothing links them to a
                // removed order item.
                boolean enabled = receiptItem.getOrderItemId() == null ||
                        allOrderItemsIds.contains(receiptItem.getOrderItemId());
                createReceiptItem(receiptItem, enabled);
            }
            // The tip checkbox is only added for a positive tip and is disabled if a tip refund
            // already exists.
            if (originalReceipt.getTip() != null && originalReceipt.getTip() > 0) {
                createTipCheckbox(originalReceipt.getTip(), !tipAlreadyRefunded);
            }
            // Without a non-negative receipt nothing is listed and the popup is not shown.
            show(orderManagementController.stage);
        }
    }

    /**
     * Starts unchecked, and its sentinel id makes createRepairReceipt treat it as the tip rather
     * than as a receipt item.
     */
    private void createTipCheckbox(double tipAmount, boolean enabled) {
        CheckBox checkBox = new CheckBox();
        String label = "Spropitné " + FormatUtils.formatCurrency(
                BigDecimal.valueOf(tipAmount),
                orderManagementController.activeConfig.getKioskInfo().getCurrency()
                        .getSymbol(orderManagementController.activeConfig.getSelectedLocale()));
        checkBox.setText(label);
        checkBox.setFont(orderManagementController.normalFont);
        checkBox.setId(TIP_CHECKBOX_ID);
        checkBox.setSelected(false);
        checkBox.setDisable(!enabled);
        checkboxesList.add(checkBox);
        Separator separator = new Separator();
        itemsVBox.getChildren().addAll(checkBox, separator);
    }

    /**
     * Adds one checkbox per unit of quantity, each labeled with the per-unit price; quantity 3
     * with total 90.00 gives three boxes reading 30.00. All of them share the receipt item's id,
     * so each checked box refunds one unit.
     */
    public void createReceiptItem(ReceiptItem receiptItem, boolean enabled) {
        for (int i = 0; i < receiptItem.getQuantity(); i++) {
            CheckBox checkBox = new CheckBox();
            StringBuilder labelText = new StringBuilder(
                    receiptItem.getTitle() + " " +
                            FormatUtils.formatCurrency(
                                    receiptItem.getTotalPrice()
                                            .divide(BigDecimal.valueOf(receiptItem.getQuantity()), 2, RoundingMode.HALF_UP),
                                    orderManagementController.activeConfig.getKioskInfo().getCurrency()
                                            .getSymbol(orderManagementController.activeConfig.getSelectedLocale())
                            )
            );
            // Add-on product titles follow as indented lines under the item name.
            for (String addTitle : receiptItem.getAddProductsTitles()) {
                labelText.append("\n    - ").append(addTitle);
            }
            checkBox.setText(labelText.toString());
            checkBox.setFont(orderManagementController.normalFont);
            checkBox.setId(receiptItem.getId());
            checkBox.setSelected(false);
            checkBox.setDisable(!enabled);
            checkboxesList.add(checkBox);
            Separator separator = new Separator();
            itemsVBox.getChildren().addAll(checkBox, separator);
        }
    }

    // Helper to create a return ReceiptItem with negative values
    private ReceiptItem createReturnReceiptItem(ReceiptItem originalItem) {
        ReceiptItem newItem = new ReceiptItem(originalItem);
        // Clearing the id keeps the copy from carrying the original item's identity into the new
        // receipt.
        newItem.setId(null);
        newItem.setUnitPrice(originalItem.getUnitPrice().negate());
        BigDecimal quantityBD = BigDecimal.valueOf(originalItem.getQuantity());
        // Per-unit amounts are rounded to 2 decimals HALF_UP; total 100.00 and VAT 21.00 over
        // quantity 3 give 33.33 and 7.00, so the base becomes -26.33.
        BigDecimal perUnitTotal = originalItem.getTotalPrice().divide(quantityBD, 2, RoundingMode.HALF_UP);
        BigDecimal perUnitVat = originalItem.getVatAmount().divide(quantityBD, 2, RoundingMode.HALF_UP);
        newItem.setTotalPrice(perUnitTotal.negate());
        newItem.setVatAmount(perUnitVat.negate());
        newItem.setBaseAmount(perUnitTotal.subtract(perUnitVat).negate());
        newItem.setQuantity(1);
        // Sub-items are converted recursively, each scaled to one unit by its own quantity.
        newItem.setSubItems(
                originalItem.getSubItems().stream()
                        .map(this::createReturnReceiptItem)
                        .toList()
        );
        return newItem;
    }

    public void createRepairReceipt(boolean partial) {
        // Starts from the controller's receipt for the order, then replaces date, items, tip,
        // payment method and discount before recalculating totals.
        Receipt repairReceipt = orderManagementController.createReceipt(false, order);
        repairReceipt.setDateTime(LocalDateTime.now());
        repairReceipt.setReceiptItems(new ArrayList<>());

        boolean tipSelected = false;

        if (partial) {
            for (CheckBox checkBox : checkboxesList) {
                if (checkBox.isSelected()) {
                    // The tip checkbox adds no item; it only sets the flag used after the loop.
                    if (TIP_CHECKBOX_ID.equals(checkBox.getId())) {
                        tipSelected = true;
                        continue;
                    }
                    // Looks up the original item by the checkbox id; every checked box for the
                    // same item adds another one-unit return, so checking 2 of 3 boxes refunds 2
                    // units.
                    Optional<ReceiptItem> optionalOriginalReceiptItem = originalReceipt.getReceiptItems().stream().filter(r -> r.getId() != null && r.getId().equals(checkBox.getId())).findFirst();
                    if (optionalOriginalReceiptItem.isPresent()) {
                        ReceiptItem item = createReturnReceiptItem(optionalOriginalReceiptItem.get());
                        repairReceipt.addReceiptItem(item);
                    }
                }
            }
        } else {
            // Only items whose order item id matches an item still in the order are refunded, so
            // items without an order item id are left out of a full cancel.
            if (originalReceipt != null) {
                for (ReceiptItem originalItem : originalReceipt.getReceiptItems()) {
                    if (order.getOrderItems().stream().anyMatch(oi -> oi.getId().equals(originalItem.getOrderItemId()))) {
                        for (int i = 0; i < originalItem.getQuantity(); i++) {
                            ReceiptItem item = createReturnReceiptItem(originalItem);
                            repairReceipt.addReceiptItem(item);
                        }
                    }
                }
            }
            // Cancel-all refunds the tip only when it is positive and no earlier refund already
            // covered it.
            tipSelected = !tipAlreadyRefunded && originalReceipt != null && originalReceipt.getTip() != null && originalReceipt.getTip() > 0;
        }

        if (tipSelected) {
            // The tip is stored negated so it reduces the recalculated total along with the
            // negative items.
            repairReceipt.setTip(-originalReceipt.getTip());
        } else {
            repairReceipt.setTip(0.0);
        }

        // Set payment method from dropdown
        repairReceipt.setPaymentMethod(paymentMethodComboBox.getValue() != null ? paymentMethodComboBox.getValue() : PAYMENT_METHOD.CASH);

        // Remove discount from repair receipt
        repairReceipt.setDiscount(BigDecimal.ZERO);

        // Totals must be recalculated after the items, tip and discount are set, and before the
        // receipt is saved and printed.
        repairReceipt.recalculateFields();
        orderManagementController.receiptService.save(repairReceipt);
        // The receipt is printed twice in a row.
        orderManagementController.printReceipt(repairReceipt);
        orderManagementController.printReceipt(repairReceipt);
        // The order is adjusted only after the receipt is saved, using the items that went into
        // it.
        updateOrder(repairReceipt);
    }

    /**
     * Each return item stands for one unit, so each one lowers its order item's quantity by one or
     * removes the item once its quantity reaches 1.
     */
    public void updateOrder(Receipt repairReceipt) {
        for (ReceiptItem receiptItem : repairReceipt.getReceiptItems()) {
            // Items without an order item id, or whose order item is already gone, leave the order
            // unchanged.
            if (receiptItem.getOrderItemId() != null) {
                OrderItem orderItem = order.getOrderItems().stream()
                        .filter(oi -> oi.getId().equals(receiptItem.getOrderItemId()))
                        .findFirst()
                        .orElse(null);
                if (orderItem != null) {
                    if (orderItem.getQuantity() >= 2) {
                        orderItem.setQuantity(orderItem.getQuantity() - 1);
                    } else {
                        order.getOrderItems().remove(orderItem);
                    }
                    // The refunded discount is the gap between the full unit price and the
                    // per-unit total actually charged; a unit price of -50.00 with a total of
                    // -45.00 gives 5.00, which is taken off the order's discount.
                    BigDecimal refundedDiscount = receiptItem.getUnitPrice().abs()
                            .subtract(receiptItem.getTotalPrice().abs().divide(BigDecimal.valueOf(receiptItem.getQuantity()), 2, RoundingMode.HALF_UP));
                    order.setDiscount(order.getDiscount() - refundedDiscount.doubleValue());
                    // The order is saved after every matched item, not once at the end.
                    orderManagementController.orderService.update(order);
                }
            }
        }
    }
    /**
     * Closing is delegated to the controller, the same path the back button uses.
     */
    public void hidePopup() {
        orderManagementController.hideCancelOrderPopup();
    }
}
