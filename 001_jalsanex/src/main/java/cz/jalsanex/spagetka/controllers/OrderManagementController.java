/*
 * Drives a touch-screen order lookup and management screen. An order is found by number or id,
 * typed on an on-screen keypad or sent by a scanner that ends its input with Tab, and stored in
 * one observable property. The title, the visibility and enablement of every button, and both
 * detail tables are bindings or listeners on that property. Each action (confirm cash payment,
 * cancel, start cooking) therefore persists the change and then reloads the order by its id to
 * refresh the screen. Receipts are built, saved through ReceiptService and printed through
 * PrintReceiptService, and labels and gift voucher codes go to the configured printers. setupScene
 * must run before any order is set, because it creates the collaborators and installs the
 * listeners.
 */
package cz.jalsanex.spagetka.controllers;

import cz.jalsanex.spagetka.DTO.discountCodes.DiscountCodeCreateResponse;
import cz.jalsanex.spagetka.PartnerServerRestClient;
import cz.jalsanex.spagetka.controllers.layout.orderManagementController.OrderFlowPaneForOrderManagement;
import cz.jalsanex.spagetka.controllers.popup.ModalPopup;
import cz.jalsanex.spagetka.controllers.popup.cashierController.ShowGiftVoucherPopup;
import cz.jalsanex.spagetka.controllers.popup.orderManagementController.CancelOrderPopup;
import cz.jalsanex.spagetka.factory.ImageFactory;
import cz.jalsanex.spagetka.models.Order;
import cz.jalsanex.spagetka.models.OrderItem;
import cz.jalsanex.spagetka.models.Product;
import cz.jalsanex.spagetka.models.ProductFreeVariant;
import cz.jalsanex.spagetka.models.Receipt;
import cz.jalsanex.spagetka.models.enums.ORDER_STATUS;
import cz.jalsanex.spagetka.models.enums.ORDER_TYPE;
import cz.jalsanex.spagetka.models.enums.PAYMENT_METHOD;
import cz.jalsanex.spagetka.models.gui.buttons.BoltButton;
import cz.jalsanex.spagetka.models.gui.buttons.FoodoraButton;
import cz.jalsanex.spagetka.models.gui.buttons.GrayButton;
import cz.jalsanex.spagetka.models.gui.buttons.JidloPodNosButton;
import cz.jalsanex.spagetka.models.gui.buttons.WoltButton;
import cz.jalsanex.spagetka.service.GiftVoucherService;
import cz.jalsanex.spagetka.service.OrderService;
import cz.jalsanex.spagetka.service.PrintReceiptService;
import cz.jalsanex.spagetka.service.ReceiptService;
import cz.jalsanex.spagetka.service.cashier.grapchical.GraphicalSwitcherForMainThread;
import cz.jalsanex.spagetka.utils.ExceptionHandler;
import cz.jalsanex.spagetka.utils.FormatUtils;
import cz.jalsanex.spagetka.utils.LabelPrinter;
import cz.jalsanex.spagetka.utils.LayoutUtils;
import cz.jalsanex.spagetka.utils.ReceiptPrinter;
import cz.jalsanex.spagetka.utils.ResourceHelper;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.event.Event;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Separator;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.RowConstraints;
import javafx.scene.paint.Color;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each request to the Spring context a new controller, so the per-order
 * state held in the properties below is not shared between screens.
 */
@Component
@Scope("prototype")
public class OrderManagementController extends CashierBaseController implements Initializable {

    @FXML
    private AnchorPane mainAnchorPane;
    @FXML
    private Button cashPaymentConfirmationButton;
    @FXML
    private Button exitButton;
    @FXML
    private Button findOrderButton;
    @FXML
    private Button cancelOrderButton;
    @FXML
    private Button cookOrderButton;
    @FXML
    private Button printReceiptButton;
    @FXML
    private Button printLabelsButton;
    @FXML
    public Button showGiftVoucherButton;
    @FXML
    private Label titleLabel;
    @FXML
    private TextField orderNumberTextField;
    @FXML
    private TextField orderIdTextField;
    @FXML
    private FlowPane orderInfoFlowPane;
    @FXML
    private GridPane orderInfoGridPane;
    @FXML
    private GridPane orderItemsInfoGridPane;
    @FXML
    private Label cancelTextLabel;
    @FXML
    private AnchorPane cancelOrderAnchorPane;
    @FXML
    private Button cancelCancelOrderButton;
    @FXML
    private Button acceptCancelOrderButton;
    @FXML
    private FlowPane buttonsFlowPane;
    @FXML
    private ScrollPane orderInfoScrollPane;
    /**
     * Target of the on-screen keypad; setupScene points it at the order-number field, and it
     * switches when either field is clicked.
     */
    @FXML
    private TextField selectedTextField;
    @FXML
    private FlowPane keyboardFlowPane;

    /**
     * Default factory used for the backspace icon; the autowired setter at the end of the class
     * replaces it.
     */
    private ImageFactory imageFactory = new ImageFactory(new ResourceHelper());
    private HBox orderInfoHBox = new HBox();
    /**
     * True exactly when orderObjectProperty holds a non-null order; it is bound in
     * createOrderExistBinding, so it cannot be set directly after that.
     */
    public BooleanProperty orderLoaded = new SimpleBooleanProperty(false);
    @Autowired
    public OrderService orderService;
    @Autowired
    public ReceiptService receiptService;
    @Autowired
    private PartnerServerRestClient partnerServerRestClient;
    @Autowired
    private PrintReceiptService printReceiptService;
    /**
     * Single source of screen state: setting it fires the listener that rebuilds both tables and
     * makes every binding built on it recompute.
     */
    ObjectProperty<Order> orderObjectProperty = new SimpleObjectProperty<>();
    /**
     * Id of the current order or null, bound to orderObjectProperty; the action handlers read it
     * to fetch the order again after updating it.
     */
    StringProperty loadedOrderId = new SimpleStringProperty(null);
    private CancelOrderPopup cancelOrderPopup;
    private ShowGiftVoucherPopup showGiftVoucherPopup;
    /**
     * Buffer for characters sent by a keyboard-style scanner, emptied whenever Tab is pressed.
     */
    StringBuilder outputScan = new StringBuilder();
    private OrderFlowPaneForOrderManagement orderFlowPaneForOrderManagement;
    private GiftVoucherService giftVoucherService;

    private Order getOrder(){
        return this.orderObjectProperty.get();
    }

    /**
     * Hides the flow pane and calls the switcher's disableAll before storing the order, so the
     * change listener runs only after those views are shut.
     */
    public void setOrder(Order order) {
        this.orderFlowPaneForOrderManagement.hide();
        GraphicalSwitcherForMainThread.getInstance().disableAll();
        this.orderObjectProperty.set(order);
    }

    @Override
    public void initialize(URL url, ResourceBundle resourceBundle) {

    }

    /**
     * Shows whatever findByOrderNumberByToday returns for the given number; the lookup rules live
     * in the service.
     */
    public void loadOrderByOrderNumber(String orderNumber) {
        this.setOrder(this.orderService.findByOrderNumberByToday(orderNumber));
    }

    public void loadOrderById(String orderId) {
        this.setOrder(this.orderService.findById(orderId));
    }

    @Override
    public void setupScene() {
        // Focus is requested later on the FX thread so that the pane, not a text field, receives
        // the key presses that handleKeyPress buffers.
        Platform.runLater(() -> mainAnchorPane.requestFocus());
        mainAnchorPane.setOnKeyPressed(event -> handleKeyPress(event));
        // The flow pane and giftVoucherService are built before createOrderExistBinding, whose
        // gift voucher visibility binding calls giftVoucherService.
        this.orderFlowPaneForOrderManagement = new OrderFlowPaneForOrderManagement(this, this.orderService);
        this.giftVoucherService = new GiftVoucherService(orderService, partnerServerRestClient, activeConfig);
        super.setupScene();
        initButtons();
        cancelOrderPopup = new CancelOrderPopup(this);
        showGiftVoucherPopup = new ShowGiftVoucherPopup(this);
        orderInfoGridPane.setHgap(25);
        orderItemsInfoGridPane.setHgap(10);
        cancelOrderAnchorPane.setStyle("-fx-background-color: black");
        cancelOrderAnchorPane.setVisible(false);
        // The title shows the order number when an order is loaded and a search prompt otherwise;
        // orderLoaded is tested first, so getOrder() is only dereferenced when it is non-null.
        titleLabel.textProperty().bind(Bindings.createStringBinding(
                () -> orderLoaded.get() ? "Objednavka cislo: " + this.getOrder().getOrderNumber() : "Vyhledejte objednavku",
                orderLoaded,
                orderObjectProperty
        ));
        // The two input fields exclude each other: typing "12" in the number field disables the id
        // field until the number field is empty again, and the reverse.
        orderNumberTextField.disableProperty().bind(
                Bindings.createBooleanBinding(
                        () -> !orderIdTextField.getText().isEmpty(),
                        orderIdTextField.textProperty()
                )
        );
        orderIdTextField.disableProperty().bind(
                Bindings.createBooleanBinding(
                        () -> !orderNumberTextField.getText().isEmpty(),
                        orderNumberTextField.textProperty()
                )
        );
        // Find stays disabled only while both fields are empty, so text in either one enables it.
        findOrderButton.disableProperty().bind(
                Bindings.createBooleanBinding(
                        () -> orderNumberTextField.getText().isEmpty(),
                        orderNumberTextField.textProperty()
                ).and(
                        Bindings.createBooleanBinding(
                                () -> orderIdTextField.getText().isEmpty(),
                                orderIdTextField.textProperty()
                        )
                )
        );

        // Neither field is focus traversable, so the mouse-click event filters are what move the
        // keypad target between them.
        this.selectedTextField = orderNumberTextField;
        orderNumberTextField.setFocusTraversable(false);
        orderNumberTextField.setFont(subtitleFont);
        orderNumberTextField.getProperties().put("vkType", "none");
        orderNumberTextField.addEventFilter(MouseEvent.MOUSE_CLICKED, event -> {
            this.selectedTextField = orderNumberTextField;
        });

        orderIdTextField.setFocusTraversable(false);
        orderIdTextField.setFont(subtitleFont);
        orderIdTextField.getProperties().put("vkType", "none");
        orderIdTextField.addEventFilter(MouseEvent.MOUSE_CLICKED, event -> {
            this.selectedTextField = orderIdTextField;
        });

        keyboardFlowPane.setAlignment(Pos.CENTER);
        // The keypad is created once per scene setup and appended to keyboardFlowPane; its keys
        // write into selectedTextField, never into the focused node.
        GridPane keyboardGridPane = createNumberKeyboard();
        keyboardFlowPane.getChildren().add(keyboardGridPane);

        // Runs last in setupScene because its bindings and listener rely on giftVoucherService and
        // the grids configured above.
        createOrderExistBinding();
    }

    // collects typed characters and looks the order up by id when Tab is pressed
    private void handleKeyPress(KeyEvent event) {
        KeyCode code = event.getCode();
        String keyName = code.getName();
        // Each non-Tab key appends its text. A scanner sending "A", "B", "C" and then Tab triggers
        // findByIdQuery("ABC"). Keys without text, such as Shift, add an empty string.
        if(keyName.equalsIgnoreCase("tab")){
            if(!outputScan.isEmpty()){
                Order order = this.orderService.findByIdQuery(outputScan.toString());
                // When nothing matches, the currently shown order stays on screen.
                if(order != null){
                    this.setOrder(order);
                }
            }
            // The buffer is cleared even after an empty or failed lookup so the next scan starts
            // fresh, and focus returns to the pane so later keys reach this handler.
            outputScan.setLength(0);
            Platform.runLater(() -> mainAnchorPane.requestFocus());
        }else{
            outputScan.append(event.getText());
        }
    }

    /**
     * Applies the shared action font, a fixed 100-pixel height and a 250-pixel preferred width to
     * every Button in buttonsFlowPane; other node types there are left untouched.
     */
    private void initButtons() {
        exitButton.setFont(orderManagementActionButtonsFont);
        for (Node obj : buttonsFlowPane.getChildren()) {
            if (obj instanceof Button b) {
                b.setFont(orderManagementActionButtonsFont);
                b.setPrefHeight(100);
                b.setMaxHeight(100);
                b.setPrefWidth(250);
                b.setPrefWidth(250);
            }
        }
    }

    private GridPane createNumberKeyboard() {
        // Sequence of digits laid out row by row, three per row, so the keypad reads 7 8 9 on top
        // and 1 2 3 in the third row, like a phone pad turned upside down.
        List<Integer> buttonsOrder = new LinkedList<>(List.of(7, 8, 9, 4, 5, 6, 1, 2, 3));
        GridPane gridPane = new GridPane();
        // Three 100-pixel columns and four 100-pixel rows make the digit block; the fourth row
        // holds zero and backspace.
        for (int i = 0; i <= 2; i++) {
            ColumnConstraints column = new ColumnConstraints();
            column.setHgrow(Priority.SOMETIMES);
            column.setMinWidth(10.0);
            column.setPrefWidth(100.0);
            gridPane.getColumnConstraints().add(column);
        }
        for (int i = 0; i <= 3; i++) {
            RowConstraints row = new RowConstraints();
            row.setVgrow(Priority.SOMETIMES);
            row.setMinHeight(10);
            row.setPrefHeight(100);
            gridPane.getRowConstraints().add(row);
        }

        for (Integer i = 1; i <= 9; i++) {
            GrayButton button = createKeyboardButton(new GrayButton(), String.valueOf(i));
            int buttonIndex = buttonsOrder.indexOf(i);
            // For digit 5 the index is 4, giving row 4 / 3 = 1 and column 4 % 3 = 1, the middle
            // key. Digit 1 has index 6, giving row 2 and column 0.
            int rowNumber = (int) Math.floor((double) buttonIndex / 3);
            int columnNumber = buttonIndex % 3;
            gridPane.add(button, columnNumber, rowNumber);
        }

        //zero button
        GrayButton buttonZero = createKeyboardButton(new GrayButton(), String.valueOf(0));
        // Zero sits under 2 and backspace under 3 in the fourth row.
        gridPane.add(buttonZero, 1, 3);

        //backspace button
        GrayButton buttonBackSpace = createKeyboardButton(new GrayButton(), "x");
        // Backspace shows an icon instead of text; its id still ends in "x", which
        // number_keyboard_clicked treats as delete.
        buttonBackSpace.setGraphic(new ImageView(imageFactory.create("/resources/images/backspace_64.png").get()));
        gridPane.add(buttonBackSpace, 2, 3);

        //WOLT button
        WoltButton woltButton = createKeyboardButton(new WoltButton(), "W");
        // Four lettered keys W, F, B and J form a separate column at grid column 4, one per row.
        // No node is placed in column 3.
        gridPane.add(woltButton, 4, 0);

        //FOODORA button
        FoodoraButton foodoraButton = createKeyboardButton(new FoodoraButton(), "F");
        gridPane.add(foodoraButton, 4, 1);
        //BOLT button
        BoltButton boltButton = createKeyboardButton(new BoltButton(), "B");
        gridPane.add(boltButton, 4, 2);

        //JIDLO POD NOS button
        JidloPodNosButton jidloPodNosButton = createKeyboardButton(new JidloPodNosButton(), "J");
        gridPane.add(jidloPodNosButton, 4, 3);

        return gridPane;
    }

    /**
     * Generic so each button subclass comes back with its own type. The id "keyboard_<label>" is
     * what number_keyboard_clicked parses to decide what to type.
     */
    private <T extends Button> T createKeyboardButton(T button, String label) {
        button.setId("keyboard_" + label);
        button.setFont(subtitleFont);
        button.setAlignment(Pos.CENTER);
        button.setContentDisplay(ContentDisplay.CENTER);
        button.setFocusTraversable(false);
        // Mouse clicks synthesized from touch are ignored because the touch handler below has
        // already fired, so one tap types one character, not two.
        button.setOnMouseClicked(event -> {
            if (!event.isSynthesized()) {
                this.number_keyboard_clicked(event);
            }
        });
        button.setOnTouchPressed(event -> this.number_keyboard_clicked(event));
        // The "x" key gets no text, leaving room for its backspace icon.
        if(!label.equals("x")){
            button.setText(label);
        }
        button.setMinWidth(70);
        button.setMinHeight(70);
        button.setMaxWidth(70);
        button.setMaxHeight(70);
        button.setPadding(LayoutUtils.getInsets(10, 30, 10, 30));
        // A 33-pixel left margin spaces every key inside its grid cell.
        GridPane.setMargin(button, LayoutUtils.getInsets(0, 0, 0, 33));
        return button;
    }

    private void number_keyboard_clicked(Event e) {
        // The typed value is the part after "_" in the source button id. "keyboard_7" appends "7"
        // and "keyboard_W" appends "W". With "x" the last character is removed, so "12W" becomes
        // "12", and an empty field is left alone.
        String buttonId = ((Button) e.getSource()).getId();
        String number = buttonId.split("_")[1];
        if (number.equals("x")) {
            if (this.selectedTextField.getText().isEmpty()) {
                return;
            }
            int toDelete = 1;
            this.selectedTextField.setText(this.selectedTextField.getText().substring(0, this.selectedTextField.getText().length() - toDelete));
        } else {
            this.selectedTextField.setText(this.selectedTextField.getText() + number);
        }
    }

    @FXML
    public void cashPaymentConfirmationButtonAction() {
        // Acts only with an order loaded. After confirmOrderPaid persists the order, it is fetched
        // again by its id and set again, so the bindings and tables show the new status.
        if(getOrder() != null) {
            confirmOrderPaid();
            setOrder(this.orderService.findByIdQuery(loadedOrderId.get()));
        }
    }

    @FXML
    public void exitButtonAction() {
        System.out.println("EXIT");
        // The order views are disabled and this scene's nodes cleared before control switches back
        // to the cashier scene.
        GraphicalSwitcherForMainThread.getInstance().disableOrdersInOrderManagement();
        this.mainAnchorPane.getChildren().clear();
        switchToCashierScene(config);
    }


    @FXML
    public void findOrderButtonAction() {
        // The order number takes precedence: the id field is used only when the number field is
        // empty, which the mutual disable bindings keep consistent.
        if(!orderNumberTextField.getText().isEmpty()){
            this.setOrder(this.orderService.findByOrderNumberByToday(orderNumberTextField.getText()));
        }else{
            this.setOrder(this.orderService.findByIdQuery(orderIdTextField.getText()));
        }
    }

    @FXML
    public void cancelOrderButtonAction() {
        // Orders waiting for payment only need the yes/no overlay. For confirmed, preparing,
        // waiting-for-pickup, waiting-for-delivery and done orders, existing receipts open the
        // cancel popup with those receipts, and the overlay appears otherwise. Any other status
        // does nothing here.
        if(getOrder().getOrderStatus().equals(ORDER_STATUS.WAITING_FOR_PAYMENT)){
            cancelOrderAnchorPane.setVisible(true);
            cancelTextLabel.setText("Opravdu chcete zrušit tuto objednávku?");
        }else if(getOrder().getOrderStatus().equals(ORDER_STATUS.CONFIRMED) ||
                getOrder().getOrderStatus().equals(ORDER_STATUS.PREPARING) ||
                getOrder().getOrderStatus().equals(ORDER_STATUS.WAITING_FOR_PICKUP) ||
                getOrder().getOrderStatus().equals(ORDER_STATUS.WAITING_FOR_DELIVERY) ||
                getOrder().getOrderStatus().equals(ORDER_STATUS.DONE)) {
            List<Receipt> receipts = this.receiptService.findAllByOrderId(getOrder().getId());
            if(!receipts.isEmpty()){
                this.cancelOrderPopup.loadPopup(getOrder(), receipts);
            }else{
                cancelOrderAnchorPane.setVisible(true);
                cancelTextLabel.setText("Opravdu chcete zrušit tuto objednávku?");
            }
        }
    }

    @FXML
    public void acceptCancelOrderButtonAction() {
        // The cancellation is persisted and the order fetched again. loadedOrderId is read before
        // setOrder runs, so it still holds the id of the order being cancelled.
        getOrder().setOrderStatus(ORDER_STATUS.CANCELLED);
        this.orderService.update(getOrder());
        cancelOrderAnchorPane.setVisible(false);
        setOrder(this.orderService.findByIdQuery(loadedOrderId.get()));
    }

    @FXML
    public void cancelCancelOrderButtonAction() {
        cancelOrderAnchorPane.setVisible(false);
    }

    @FXML
    public void cookOrderButtonAction() {
        // Moves the order to PREPARING, persists it and reloads it; the button is enabled only
        // while canBePrepared holds.
        getOrder().setOrderStatus(ORDER_STATUS.PREPARING);
        this.orderService.update(getOrder());
        setOrder(this.orderService.findByIdQuery(loadedOrderId.get()));
    }

    @FXML
    public void printReceiptButtonAction() {
        // Each stored receipt of the order is reprinted. Without a stored receipt, a cancelled
        // order first needs confirmation in a modal popup, and any other order gets a new receipt
        // created, saved and printed.
        if(this.receiptService.existsByOrderId(loadedOrderId.get())){
            List<Receipt> receiptList = this.receiptService.findAllByOrderId(loadedOrderId.get());
            for (Receipt receipt:receiptList) {
                this.printReceipt(receipt);
            }
        }else{
            if(getOrder().getOrderStatus() == ORDER_STATUS.CANCELLED){
                ModalPopup confirmationPopup = new ModalPopup(
                    "Tato objednávka je zrušena a nemá vytvořenou účtenku. Opravdu chcete vytvořit novou účtenku pro zrušenou objednávku?",
                    subtitleFont,
                    "Vytvořit",
                    "Nevytvářet",
                    titleFont,
                    600,
                    400,
                    confirmed -> {
                        if (confirmed) {
                            createReceipt(true);
                        }
                    });
                confirmationPopup.show(this.stage);
            }else{
                this.createReceipt(true);
            }
        }
    }

    @FXML
    public void printLabelsButtonAction() {
        // Sends labels for the current order to the label printer configuration; the button is
        // disabled unless that configuration exists and is enabled.
        LabelPrinter.printLabelsForOrder(activeConfig.getLabelPrinterConfig(), getOrder());
    }

    @FXML
    public void showGiftVoucherButtonAction() {
        // The button is visible only when giftVoucherService reports a gift certificate in the
        // loaded order.
        this.showGiftVoucherPopup.loadPopup(getOrder());
    }

    public void printGiftVoucher(String code, LocalDateTime dateTime, double amount){
        // Prints the given code, time and amount through the receipt printer configuration.
        ReceiptPrinter.printGiftVoucherCode(this.activeConfig.getPrinterConfig(), code, dateTime, amount);
    }

    private void showButtons(boolean b) {
        cashPaymentConfirmationButton.setVisible(b);
        cancelOrderButton.setVisible(b);
        cookOrderButton.setVisible(b);
    }

    private void createOrderExistBinding() {

        // Both derived properties follow orderObjectProperty: orderLoaded for the null test and
        // loadedOrderId for the id. Everything visible below hangs on them, with action buttons
        // shown only with an order and the search fields, find button and keypad only without one.
        orderLoaded.bind(Bindings.createBooleanBinding(
                () -> this.getOrder() != null,
                orderObjectProperty
        ));

        loadedOrderId.bind(Bindings.createStringBinding(
                () -> this.getOrder() != null ? this.getOrder().getId() : null,
                orderObjectProperty
        ));

        cashPaymentConfirmationButton.visibleProperty().bind(orderLoaded);
        cancelOrderButton.visibleProperty().bind(orderLoaded);
        cookOrderButton.visibleProperty().bind(orderLoaded);
        printReceiptButton.visibleProperty().bind(orderLoaded);
        printLabelsButton.visibleProperty().bind(orderLoaded);
        showGiftVoucherButton.visibleProperty().bind(Bindings.createBooleanBinding(
                    () -> this.getOrder() != null && this.giftVoucherService.orderContainsGiftCertificate(getOrder()),
                    orderObjectProperty
                ));

        // Each disable binding tests !orderLoaded.get() first, and the short-circuit keeps
        // getOrder() from being dereferenced while no order is loaded.
        cashPaymentConfirmationButton.disableProperty().bind(
                Bindings.createBooleanBinding(
                        () -> !orderLoaded.get() || !getOrder().canBeConfirmed(),
                        orderLoaded,
                        orderObjectProperty
                )
        );
        // Cancelling needs both canBeCancelled and isTaxRelevant to hold.
        cancelOrderButton.disableProperty().bind(
                Bindings.createBooleanBinding(
                        () -> !orderLoaded.get() || !getOrder().canBeCancelled() || !getOrder().isTaxRelevant(),
                        orderLoaded,
                        orderObjectProperty
                )
        );
        cookOrderButton.disableProperty().bind(
                Bindings.createBooleanBinding(
                        () -> !orderLoaded.get() || !getOrder().canBePrepared(),
                        orderLoaded,
                        orderObjectProperty
                )
        );
        // Printing a receipt needs the order to be paid and tax relevant.
        printReceiptButton.disableProperty().bind(
                Bindings.createBooleanBinding(
                        () -> !orderLoaded.get() || !getOrder().isPaid() || !getOrder().isTaxRelevant(),
                        orderLoaded,
                        orderObjectProperty
                )
        );
        // activeConfig is not a dependency of this binding, so a change to the label printer
        // configuration shows only after the order or orderLoaded changes.
        printLabelsButton.disableProperty().bind(
                Bindings.createBooleanBinding(
                        () -> !orderLoaded.get() || !getOrder().isPaid() ||
                                activeConfig.getLabelPrinterConfig() == null || !activeConfig.getLabelPrinterConfig().isEnabled(),
                        orderLoaded,
                        orderObjectProperty
                )
        );

        findOrderButton.visibleProperty().bind(this.orderLoaded.not());
        keyboardFlowPane.visibleProperty().bind(this.orderLoaded.not());
        orderIdTextField.visibleProperty().bind(this.orderLoaded.not());
        orderNumberTextField.visibleProperty().bind(this.orderLoaded.not());

        orderInfoFlowPane.visibleProperty().bind(this.orderLoaded);
        // The info flow pane follows the scroll pane width so its contents wrap to the visible
        // area.
        orderInfoScrollPane.widthProperty().addListener((observable, oldValue, newValue) -> {
            orderInfoFlowPane.setPrefWidth((double) newValue);
        });
        orderInfoGridPane.visibleProperty().bind(this.orderLoaded);
        orderItemsInfoGridPane.visibleProperty().bind(this.orderLoaded);

        orderObjectProperty.addListener((observable, oldValue, newValue) -> {

            // Both grids are cleared and rebuilt from scratch on every change of the order.
            orderInfoGridPane.getChildren().removeAll(orderInfoGridPane.getChildren());
            int rowNumber = 0;
            // Order's declared fields are walked by reflection, in the unspecified order
            // getDeclaredFields returns. Each shown field takes two grid rows, its key and value
            // labels and a separator below, so the first shown field fills rows 0 and 1 and the
            // next fills 2 and 3.
            for (Field field:Order.class.getDeclaredFields()) {
                // The original accessibility is recorded and restored in finally, which also runs
                // when a field is skipped by continue.
                boolean originalAccessibility = field.canAccess(newValue);
                try{
                    field.setAccessible(true);
                    if(field.getName().equals("orderItems") ||
                            field.getName().equals("announced") ||
                            field.getName().startsWith("user") ||
                            field.getName().equals("customerId") ||
                            field.getName().equals("expectedResponseTime") ||
                            field.getName().equals("cleanOrderNumber") ||
                            field.getName().equals("stickersPrinted") ||
                            field.getName().equals("customerRegistered") ||
                            field.getName().equals("customerFirstOrder") ||
                            field.getName().equals("customerEvaluated")){
                        continue;
                    }
                    // Delivery address and delivery time are shown only for DELIVERY orders.
                    if((field.getName().equals("deliveryAddress") || field.getName().equals("deliveryTime")) &&
                            !getOrder().getOrderType().equals(ORDER_TYPE.DELIVERY)){
                        continue;
                    }
                    String textKey = field.getName();
                    // The key label comes from "order.<fieldName>" in strings; when that lookup
                    // throws, the exception is logged and the raw field name is shown.
                    try{
                        textKey = this.strings.getString("order." + field.getName());
                    }catch (Exception e){
                        ExceptionHandler.logException(e);
                    }
                    String textValue = translateOrderValue(newValue, field);
                    // Key and value labels take a third and two thirds of the grid's maximum
                    // width.
                    Label labelKey = getTableLabel(textKey, orderInfoGridPane.getMaxWidth() * 0.33);
                    Label labelValue = getTableLabel(textValue, orderInfoGridPane.getMaxWidth() * 0.66);
                    orderInfoGridPane.addRow(rowNumber, labelKey, labelValue);
                    Separator separator = new Separator(Orientation.HORIZONTAL);
                    separator.setPrefHeight(2);
                    separator.setPrefWidth(orderInfoGridPane.getMaxWidth());
                    // A height of -1 is the computed-size value, so the label row and separator
                    // row size to their content; they are inserted at the current row index.
                    orderInfoGridPane.getRowConstraints().add(rowNumber,new RowConstraints(-1));
                    GridPane.setConstraints(separator, 0, rowNumber+1);
                    GridPane.setColumnSpan(separator, 2);
                    orderInfoGridPane.getRowConstraints().add(rowNumber+1, new RowConstraints(-1));
                    orderInfoGridPane.getChildren().add(separator);
                    rowNumber+=2;
                }catch (IllegalAccessException e) {
                    ExceptionHandler.logException(e);
                }finally {
                    field.setAccessible(originalAccessibility);
                }
            }

            // For cash payment two more rows show rounding to whole currency units. A total of
            // 123.45 gives Math.round 123, shown as 123.00 with rounding -0.45. A total of 99.50
            // gives 100.00 with rounding +0.50. The amount-to-pay row uses font size 25.
            if(PAYMENT_METHOD.CASH.equals(getOrder().getPaymentMethod())){
                BigDecimal rounded = BigDecimal.valueOf(Math.round(getOrder().getTotalPrice()))
                        .setScale(2, RoundingMode.HALF_UP);
                double totalAmountAfterRounding = rounded.doubleValue();
                double rounding = totalAmountAfterRounding - getOrder().getTotalPrice();
                Label roundingText = getTableLabel("Zaokrouhlení", orderInfoGridPane.getMaxWidth() * 0.33);
                Label roundingValue = getTableLabel(
                        FormatUtils.formatCurrency(rounding, activeConfig.getKioskInfo().getCurrency().getSymbol(activeConfig.getSelectedLocale()))
                        , orderInfoGridPane.getMaxWidth() * 0.66);

                Label toPayText = getTableLabel("K platbě", orderInfoGridPane.getMaxWidth() * 0.33, 25);
                Label toPayValue = getTableLabel(
                        FormatUtils.formatCurrency(totalAmountAfterRounding, activeConfig.getKioskInfo().getCurrency().getSymbol(activeConfig.getSelectedLocale()))
                        , orderInfoGridPane.getMaxWidth() * 0.66, 25);
                orderInfoGridPane.addRow(rowNumber, roundingText, roundingValue);
                Separator separator = new Separator(Orientation.HORIZONTAL);
                separator.setPrefHeight(2);
                separator.setPrefWidth(orderInfoGridPane.getMaxWidth());
                GridPane.setConstraints(separator, 0, rowNumber+1);
                GridPane.setColumnSpan(separator, 2);
                orderInfoGridPane.getChildren().add(separator);
                rowNumber+=2;
                orderInfoGridPane.addRow(rowNumber, toPayText, toPayValue);
                Separator separator2 = new Separator(Orientation.HORIZONTAL);
                separator2.setPrefHeight(2);
                separator2.setPrefWidth(orderInfoGridPane.getMaxWidth());
                GridPane.setConstraints(separator2, 0, rowNumber+1);
                GridPane.setColumnSpan(separator2, 2);
                orderInfoGridPane.getChildren().add(separator2);
            }


            orderItemsInfoGridPane.getChildren().removeAll(orderItemsInfoGridPane.getChildren());
            rowNumber = 0;
            // Each item takes one row and a separator row. Additional products and free variants
            // are appended on indented lines, so an item "Burger" with one extra "Cheese" shows as
            // "Burger\n   - Cheese". The name, quantity and price columns take 65, 20 and 15
            // percent of the grid width.
            for (OrderItem orderItem:getOrder().getOrderItems()) {
                String orderItemName = orderItem.getDisplayName();
                for (Product addProduct : orderItem.getAdditionalProducts()) {
                    orderItemName += "\n   - " + addProduct.getName();
                }
                for (ProductFreeVariant freeVariant : orderItem.getFreeVariants()) {
                    orderItemName += "\n   - " + freeVariant.getName();
                }

                orderItemsInfoGridPane.addRow(
                        rowNumber,
                        getTableLabel(orderItemName, orderItemsInfoGridPane.getMaxWidth() * 0.65),
                        getTableLabel(FormatUtils.getQuantityLabel(orderItem.getQuantity()), orderItemsInfoGridPane.getMaxWidth() * 0.20),
                        getTableLabel(FormatUtils.formatCurrency(orderItem.getFinalPrice(), activeConfig.getKioskInfo().getCurrency().getSymbol(activeConfig.getSelectedLocale())), orderItemsInfoGridPane.getMaxWidth() * 0.15)
                );
                Separator separator = new Separator(Orientation.HORIZONTAL);
                separator.setPrefHeight(2);
                separator.setPrefWidth(orderItemsInfoGridPane.getMaxWidth());
                GridPane.setConstraints(separator, 0, rowNumber+1);
                // This separator spans all three item columns, while the info grid's separators
                // span two.
                GridPane.setColumnSpan(separator, 3);
                orderItemsInfoGridPane.getChildren().add(separator);
                rowNumber+=2;
            }
        });

    }

    /**
     * Base label builder: white, wrapping, left-centered text with the font size set through an
     * inline style rather than a Font object.
     */
    private Label getTableLabel(String text, int fontSize) {
        Label label = new Label(text);
        label.setTextFill(Color.WHITE);
        label.setWrapText(true);
        label.setAlignment(Pos.CENTER_LEFT);
        label.setStyle("-fx-font-size: " + fontSize + ";");
        return label;
    }

    private Label getTableLabel(String text, double maxWidth, int fontSize){
        Label label = getTableLabel(text, fontSize);
        label.setMaxWidth(maxWidth);
        return label;
    }

    private Label getTableLabel(String text, double maxWidth){
        // Default table font size is 17.
        return getTableLabel(text, maxWidth, 17);
    }

    private String translateOrderValue(Order order, Field field) throws IllegalAccessException {

        Class<?> fieldType = field.getType();
        Object fieldValue = field.get(order);
        // Values are formatted by the field's declared type, compared exactly, so any type not
        // listed falls through to toString(). A null value gives the "<prázdné>" placeholder.
        if (fieldValue != null) {
            if (fieldType.isEnum()) {
                // Enums are translated through strings with the key "<EnumSimpleName>.<constant>",
                // for example ORDER_STATUS with CONFIRMED looks up "ORDER_STATUS.CONFIRMED".
                return this.strings.getString(fieldType.getSimpleName() + "." + fieldValue);
            } else if (fieldType.equals(Integer.class) || fieldType.equals(int.class)) {
                return String.valueOf(fieldValue);
            } else if (fieldType.equals(String.class)) {
                return (String) fieldValue;
            } else if (fieldType.equals(Double.class) || fieldType.equals(double.class)) {
                return FormatUtils.formatCurrency((Double) fieldValue, activeConfig.getKioskInfo().getCurrency().getSymbol(this.activeConfig.getSelectedLocale()));
            } else if (fieldType.equals(LocalDateTime.class)) {
                // Date-times use the pattern dd.MM.yyyy HH:mm:ss with the kiosk language's locale.
                DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm:ss", this.activeConfig.getKioskInfo().getLanguage());
                return ((LocalDateTime)fieldValue).format(formatter);
            }  else if (fieldType.equals(DoubleProperty.class) || fieldType.equals(SimpleDoubleProperty.class)) {
                // A double property whose name contains "percentage" in any letter case is
                // formatted with "%" in place of the currency symbol.
                if(field.getName().toLowerCase().contains("percentage")){
                    return FormatUtils.formatCurrency(((DoubleProperty) fieldValue).get(), "%");
                }else{
                    return FormatUtils.formatCurrency(((DoubleProperty) fieldValue).get(), activeConfig.getKioskInfo().getCurrency().getSymbol(this.activeConfig.getSelectedLocale()));
                }
            } else if (fieldType.equals(StringProperty.class) || fieldType.equals(SimpleStringProperty.class)) {
                String value = ((StringProperty)fieldValue).get();
                // An empty or null string inside a StringProperty also gives the placeholder,
                // while a plain String field that is empty is returned as "".
                return value != null && !value.isEmpty() ? value : "<prázdné>";
            }
            return fieldValue.toString();
        } else {
            return "<prázdné>";
        }

    }

    private void confirmOrderPaid() {
        // Status and confirming cashier are set before the receipt is built, so the receipt is
        // created from the confirmed order. The receipt is always saved but printed only when the
        // receipt printer is enabled. The order is persisted last.
        getOrder().setOrderStatus(ORDER_STATUS.CONFIRMED);
        getOrder().setUserConfirmed(this.activeConfig.getLoggedInCashier().get());
        createReceipt(activeConfig.getPrinterConfig().isEnabled());

        // The partner server is told about the discount code only when a discount was applied and
        // a code is present.
        if(getOrder().isDiscountApplied() && getOrder().getDiscountCode() != null){
            this.partnerServerRestClient.notifyAboutDiscountCodeUsage(
                    getOrder().getDiscountCode(),
                    this.getOrder().getId()
            );
        }

        this.giftVoucherService.orderContainsGiftCertificate(getOrder());

        orderService.update(getOrder());
    }

    private void requestVoucherCode(OrderItem orderItem) {
        try{
            // The voucher value is the main product's actual price. A code is requested from the
            // partner server, stored with its validity parsed as yyyy-MM-dd HH:mm:ss, and printed.
            Double amount = orderItem.getMainProduct().getActualPrice();

            DiscountCodeCreateResponse response = activeConfig.getPartnerServerRestClient().requestDiscountCodeCreation(amount, null);
            orderItem.setGiftVoucherCode(response.getDiscountCode());
            orderItem.setGiftVoucherValidity(LocalDateTime.parse(response.getValidUntil(), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
            ReceiptPrinter.printGiftVoucherCode(this.activeConfig.getPrinterConfig(), response, amount);

        }catch (Exception e){
            ExceptionHandler.logException(e);
            orderItem.setGiftVoucherCode(null);

        }
    }

    public void printOrderNumber(Order order, boolean printHeader, boolean cutAfterPrint) {
        String printerName = activeConfig.getPrinterConfig().getPrinterName();
        // Header lines are taken from the kiosk receipt info only when printHeader is true,
        // otherwise an empty list. Logo, line width in characters and codepage come from the
        // printer configuration, and the rendered bytes go to the named printer.
        List<String> header = printHeader ? activeConfig.getKioskInfo().getReceiptInfo().getHeader() : new ArrayList<>();
        String logoImageName = activeConfig.getPrinterConfig().getLogoImageName();
        int characters = activeConfig.getPrinterConfig().getCharacters();
        String encoding = activeConfig.getPrinterConfig().getCodepage();
        byte[] orderNumberData = ReceiptPrinter.getOrderNumberBytes(order, header, activeConfig.getKioskInfo(), logoImageName, cutAfterPrint, characters, encoding);
        ReceiptPrinter.printOrderNumber(orderNumberData, printerName);
    }

    public Receipt createReceipt(boolean print) {
        // Works on the currently loaded order.
        Order order = getOrder();
        return createReceipt(print, order);
    }

    //create and print receipt
    public Receipt createReceipt(boolean print, Order order) {
        // The receipt carries the logged-in cashier's id, and its location reads "<kiosk name>
        // (<kiosk id>)", for example "Hall (7)".
        Receipt receipt = new Receipt(order, this.activeConfig.getLoggedInCashier().get().getId());
        receipt.setLocation(activeConfig.getKioskName() + " (" + activeConfig.getKioskInfo().getKioskId() + ")");
        List<String> header = this.activeConfig.getKioskInfo().getReceiptInfo().getHeader();
        String footer = this.activeConfig.getKioskInfo().getReceiptInfo().getFooter();
        receipt.setHeader(header);
        receipt.setFooter(footer);
        // The receipt is saved before printing, so a print failure, which is only logged, still
        // leaves the stored receipt; it is returned in both cases.
        receiptService.save(receipt);
        if(print){
            try{
                printReceipt(receipt);
            }catch (Exception e){
                ExceptionHandler.logException(e);
            }
        }
        return receipt;
    }

    public void printReceipt(Receipt receipt) {
        this.printReceiptService.printReceipt(receipt);
    }

    public void hideCancelOrderPopup() {
        // A fresh popup replaces the hidden one, so the next cancellation starts from a new
        // instance.
        cancelOrderPopup.hide();
        cancelOrderPopup = new CancelOrderPopup(this);
    }

    public void finishCancelReceiptCreation() {
        hideCancelOrderPopup();
        // Reopens this screen for the same order id so the order is loaded again after the
        // cancellation receipt is created.
        switchToOrderManagementSceneWithOrder(config, getOrder().getId());
    }

    @Autowired
    public void setImageFactory(ImageFactory imageFactory) {
        this.imageFactory = imageFactory;
    }


    public AnchorPane getMainAnchorPane() {
        return mainAnchorPane;
    }
}
