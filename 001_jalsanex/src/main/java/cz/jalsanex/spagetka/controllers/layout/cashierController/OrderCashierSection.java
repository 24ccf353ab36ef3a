/*
 * Builds and rebuilds the cashier screen's order board inside a JavaFX flow pane, with one tile
 * per order, from a list handed in through loadNewOrders. Each rebuild clears both flow panes,
 * adds the extend button and the collapsed-orders pane, and then sends every order either to a
 * small collapsed tile or to a full tile with items, icons and status buttons, depending on
 * whether its id is in the collapsed-id list held by the view model. Clicking a tile, toggling the
 * extend button, or pressing a status button changes shared state (collapsed ids, tile width, the
 * order list or order status) and then calls the same full rebuild. Button actions are ignored
 * while the scroll pane reports a scroll gesture in progress.
 */
package cz.jalsanex.spagetka.controllers.layout.cashierController;

import cz.jalsanex.spagetka.controllers.popup.cashierController.OrderCashierSectionViewModel;
import cz.jalsanex.spagetka.models.Order;
import cz.jalsanex.spagetka.models.OrderItem;
import cz.jalsanex.spagetka.models.enums.ORDER_STATUS;
import cz.jalsanex.spagetka.models.enums.ORDER_TYPE;
import cz.jalsanex.spagetka.utils.ExceptionHandler;
import cz.jalsanex.spagetka.utils.FontUtils;
import cz.jalsanex.spagetka.utils.FormatUtils;
import cz.jalsanex.spagetka.utils.LayoutUtils;
import cz.jalsanex.spagetka.utils.ValidationUtils;

import java.util.List;

import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each lookup its own instance, so the mutable layout state below (extended
 * flag, tile width, scroll lock) belongs to one section only.
 */
@Component
@Scope("prototype")
public class OrderCashierSection {

    private static final Logger log = LoggerFactory.getLogger(OrderCashierSection.class);

    /*params from controller*/
    private final FlowPane ordersFlowPane;/*main fx element in main fxml (main window) */
    /**
     * False means the default narrow layout with 524-wide tiles; true means the extended layout
     * with 480-wide tiles. Only toggleExtendedFlowPane flips it.
     */
    private boolean isFlowPaneExtended = false;/*flag for toggleExtendedFlowPane() method when cute button is pressed */
    /**
     * Holds the same list object passed to loadNewOrders or setOrders, so finishing an order
     * removes it from the caller's list too. It stays null until one of those is called, and a
     * rebuild before that would fail on size().
     */
    private List<Order> orders;/*list of orders on the screen*/
    /*images and graphics for order tile*/
    private Image imageEatIn;
    private Image imageTakeAway;
    private Image imageDelivery;
    private Image imagePickup;
    private Image imageOnline;
    private Image imageUnknown;
    private Image imageCustomerNote;
    private Image imageFirstOrder;
    private Image imageNotRegistered;
    private Image imageNoPhone;

    /**
     * The normal font labels the partner name in collapsed tiles; the title and subtitle fonts
     * size the order number there.
     */
    private Font normalFont, titleFont, subtitleFont; /* fonts for order tile */

    /**
     * Supplies localized texts by key, the currency symbol, lateness checks, the logged user, the
     * collapsed-id list and the order update and navigation actions.
     */
    private final OrderCashierSectionViewModel orderCashierSectionViewModel;
    /*orders in collapsed mode are shown here*/
    private FlowPane collapsedOrdersFlowPane = new FlowPane();

    /*scrollPane around main flow Pane (ordersFlowPane) holding order tiles*/
    private final ScrollPane orderScrollPane;
    /*width of the order tile*/
    private double orderTileWidth = 524;
    /*cute button below order tiles*/
    private final Button extendOrdersListButton;

    /*orders in this list are presented in collapsed mode*/
    private final List<String> showCollapsed;


    /**
     * Set by the scroll pane's scroll-started handler and cleared by scroll-finished; the pickup
     * and finish actions check it so that a touch that starts a scroll does not also trigger a
     * button.
     */
    private Boolean OrderScrollPaneScrolling = false;/*boolean to handle scrolling of the orderScrollPane and lock all buttons*/


    /*
     * Constructor
     * here are only local variables loaded and assigned to fx elements, order tiles are built by loadNewOrders method
     */
    public OrderCashierSection(OrderCashierSectionViewModel orderCashierSectionViewModel, FlowPane ordersFlowPane,
                               ScrollPane orderScrollPane, Font normalFont, Font titleFont, Font subtitleFont,
                               Image imageEatIn, Image imageTakeAway, Image imageDelivery, Image imagePickup,
                               Image imageOnline, Image imageUnknown, Image imageCustomerNote, Image imageFirstOrder,
                               Image imageNotRegistered, Image imageNoPhone) {
        // The view model must be assigned before the extend button is built below, because its
        // label is read from it.
        this.orderCashierSectionViewModel = orderCashierSectionViewModel;
        // Collapsed state is read from and written to this list object, so it lives wherever the
        // view model keeps it and not only in this section.
        this.showCollapsed = orderCashierSectionViewModel.getCollapsedOrders();

        /*fonts*/
        this.normalFont = normalFont;
        this.titleFont = titleFont;
        this.subtitleFont = subtitleFont;

        /*images*/
        this.imageEatIn = imageEatIn;
        this.imageTakeAway = imageTakeAway;
        this.imageDelivery = imageDelivery;
        this.imagePickup = imagePickup;
        this.imageOnline = imageOnline;
        this.imageUnknown = imageUnknown;
        this.imageCustomerNote = imageCustomerNote;
        this.imageFirstOrder = imageFirstOrder;
        this.imageNotRegistered = imageNotRegistered;
        this.imageNoPhone = imageNoPhone;

        //main flowPane for order tiles
        this.ordersFlowPane = ordersFlowPane;
        // setUpOrderScrollPane installs the scroll listeners on the passed pane and returns it, so
        // the field and the caller's pane are the same object.
        this.orderScrollPane = setUpOrderScrollPane(orderScrollPane);
        this.ordersFlowPane.setPadding(new Insets(6));
        this.ordersFlowPane.setVgap(10);
        this.ordersFlowPane.setHgap(20);
        this.ordersFlowPane.setOrientation(Orientation.HORIZONTAL);
        // Wrapping at the tile width keeps the flow pane to roughly one tile per row in the
        // default layout, e.g. 524 tiles against a 524 wrap length.
        this.ordersFlowPane.setPrefWrapLength(orderTileWidth);

        /*init cute button below order tiles*/
        this.extendOrdersListButton = new Button(this.orderCashierSectionViewModel.getValueFromProperties("extendOrderList"));
        // The label starts with the "extendOrderList" text, matching isFlowPaneExtended being
        // false; toggleExtendedFlowPane swaps the two texts.
        this.extendOrdersListButton.getStyleClass().add("order_anchor_pane_extension_button_extension");
        this.extendOrdersListButton.setPrefHeight(40);
        this.extendOrdersListButton.setPrefWidth(500);
        // Each press toggles the layout and triggers a full rebuild.
        this.extendOrdersListButton.setOnMouseClicked(mouseEvent -> toggleExtendedFlowPane());

        /* setting collapsedOrdersFlowPane with collapsed orders*/
        this.collapsedOrdersFlowPane.setPrefWidth(520);
        // A preferred height of 0 lets the pane take only the height its collapsed tiles need and
        // stay flat when none are collapsed.
        this.collapsedOrdersFlowPane.setPrefHeight(0);
        this.collapsedOrdersFlowPane.setOrientation(Orientation.HORIZONTAL);
        this.collapsedOrdersFlowPane.setHgap(10);
        this.collapsedOrdersFlowPane.setVgap(10);
    }


    /**
     * Replaces the order list (stored by reference) and rebuilds the whole section; this is the
     * public entry point for showing orders.
     */
    public void loadNewOrders(List<Order> orders) {
        this.orders = orders;
        orderCashierSectionAction();
    }

    /*
     * rebuilds the whole order section: the extend button, the flow pane with collapsed orders
     * and a tile for each order which is not collapsed
     */
    private void orderCashierSectionAction() {

        // Both panes are cleared before rebuilding, so calling this repeatedly never duplicates
        // tiles; every earlier tile node and its handlers are dropped.
        this.ordersFlowPane.getChildren().clear();
        this.collapsedOrdersFlowPane.getChildren().clear();

        /* adding collapsed button and collaps flow pane*/
        this.ordersFlowPane.getChildren().addAll(extendOrdersListButton, this.collapsedOrdersFlowPane);

        /*
         * cycle for each order*/
        for (int i = 0; i < this.orders.size(); i++) {
            Order order = this.orders.get(i);
            // Membership is tested by order id, so an id left in the list after its order
            // disappears has no effect here.
            if (this.showCollapsed.contains(order.getId())) {
                // Each tile is built in its own try, so one bad order, such as an empty order
                // number or a null status, is logged and skipped while the rest still render.
                try {
                    createCollapsedOrderCashierSection(order);
                } catch (Exception e) {
                    log.error("[CREATING COLLAPSE ORDER SECTION ERROR] - {}", e);
                    ExceptionHandler.logException(e);
                }
            } else {
                try {
                    createOrderCashierSection(order);
                } catch (Exception e) {
                    log.error("[CREATING ORDER SECTION ERROR] - {}", e);
                    ExceptionHandler.logException(e);
                }
            }
        }
    } /* orderCashierSectionAction() end*/


    /*
     * cute button below order tiles is extending/shrinking the size of the tiles
     */
    private void toggleExtendedFlowPane() {
        // Returns to the default layout: the scroll pane moves back to 480 from the left and 125
        // from the top, and tiles go back to 524 wide. The else branch moves it to 10 and 10,
        // widens the collapsed pane to 1000 and narrows tiles to 480.
        if (this.isFlowPaneExtended) {
            AnchorPane.setLeftAnchor(this.orderScrollPane, 480.0);
            AnchorPane.setTopAnchor(this.orderScrollPane, 125.0);
            this.collapsedOrdersFlowPane.setPrefWidth(520);
            this.isFlowPaneExtended = false;
            this.ordersFlowPane.setOrientation(Orientation.HORIZONTAL);
            this.orderTileWidth = 524;
            this.extendOrdersListButton.setText(this.orderCashierSectionViewModel.getValueFromProperties("extendOrderList"));
        } else {
            AnchorPane.setLeftAnchor(this.orderScrollPane, 10.0);
            AnchorPane.setTopAnchor(this.orderScrollPane, 10.0);
            this.collapsedOrdersFlowPane.setPrefWidth(1000);
            this.isFlowPaneExtended = true;
            this.ordersFlowPane.setOrientation(Orientation.HORIZONTAL);
            this.orderTileWidth = 480;
            this.extendOrdersListButton.setText(this.orderCashierSectionViewModel.getValueFromProperties("retractOrderList"));
        }
        // The rebuild is needed because tile widths are read from orderTileWidth only when tiles
        // are created.
        orderCashierSectionAction();
    }

    /**
     * Collapsed tile: a small pane showing only the order number, with the partner name above it
     * when the number starts with a letter; clicking it expands the order again.
     */
    private void createCollapsedOrderCashierSection(Order order) {
        AnchorPane anchorPane = createBaseAnchorPane();

        boolean isLate = orderCashierSectionViewModel.isOrderLate(order);
        // charAt(0) throws on an empty order number; the caller's catch then logs it and skips
        // this order.
        char firstChar = order.getOrderNumber().charAt(0);

        // A letter prefix such as "B12" goes to the platform block; a digit, e.g. "7", goes to the
        // simple block with only the number.
        if (Character.isLetter(firstChar)) {
            createPlatformOrderBlock(anchorPane, order, firstChar, isLate);
        } else {
            createSimpleOrderBlock(anchorPane, order, isLate);
        }

        applyBackgroundColor(anchorPane, order);
        // The click handler closes over this order object; the next rebuild replaces the handler
        // along with the tile.
        anchorPane.setOnMouseClicked(event -> toggleCollapsed(order));
        this.collapsedOrdersFlowPane.getChildren().add(anchorPane);
    }

    // ----------------------------
    //  HELPERS
    // ----------------------------

    private AnchorPane createBaseAnchorPane() {
        AnchorPane anchorPane = new AnchorPane();
        anchorPane.setMinHeight(40);
        anchorPane.setPrefHeight(86);
        anchorPane.setMinWidth(20);
        anchorPane.setPrefWidth(100);
        anchorPane.setMaxWidth(300);
        anchorPane.getStyleClass().add("order_anchor_pane");
        return anchorPane;
    }

    /**
     * Builds a centered two-line block: a partner label chosen from the first character of the
     * order number, and the cleaned order number below it.
     */
    private void createPlatformOrderBlock(AnchorPane root, Order order, char firstChar, boolean isLate) {
        VBox box = new VBox(0d);
        box.setPadding(LayoutUtils.getInsets(0, 0, 0, 0));
        box.setSpacing(0d);
        box.setAlignment(Pos.CENTER);
        box.setMaxWidth(96);

        // Any first letter not listed gives an empty partner label, so the tile still shows the
        // number.
        String type = switch (firstChar) {
            case 'B' -> "Bolt";
            case 'R' -> "Restia";
            case 'F' -> "Food";
            case 'W' -> "Wolt";
            case 'J' -> "JidloPodNos";
            default -> "";
        };

        Label orderType = new Label(type);
        orderType.setFont(normalFont);
        orderType.setAlignment(Pos.CENTER);

        Label orderNumber = new Label(order.getCleanOrderNumber(false));
        orderNumber.setAlignment(Pos.CENTER);
        FontUtils.setIdealFont(orderNumber, titleFont);

        box.getChildren().addAll(orderType, orderNumber);

        // Anchoring all four sides stretches the box over the whole tile so its centered content
        // sits in the middle.
        AnchorPane.setTopAnchor(box, 0.0);
        AnchorPane.setBottomAnchor(box, 0.0);
        AnchorPane.setLeftAnchor(box, 0.0);
        AnchorPane.setRightAnchor(box, 0.0);

        // Late orders get a fixed text color on both labels; setStyle replaces any earlier inline
        // style on them.
        if (isLate) {
            orderType.setStyle("-fx-text-fill: #B40F0F;");
            orderNumber.setStyle("-fx-text-fill: #B40F0F;");
        }

        root.getChildren().add(box);
    }

    /**
     * Builds a number-only collapsed tile from the cleaned order number.
     */
    private void createSimpleOrderBlock(AnchorPane root, Order order, boolean isLate) {
        Label orderNumber = new Label(order.getCleanOrderNumber(false));
        orderNumber.setAlignment(Pos.CENTER);

        // Longer numbers get the smaller font to fit the tile: "42" has length 2 and keeps the
        // title font, "123" has length 3 and gets the subtitle font.
        if (orderNumber.getText().length() > 2) {
            orderNumber.setFont(subtitleFont);
        } else {
            orderNumber.setFont(titleFont);
        }

        // Anchoring on all sides stretches the label across the tile; with centered alignment the
        // number sits in the middle.
        AnchorPane.setTopAnchor(orderNumber, 0.0);
        AnchorPane.setBottomAnchor(orderNumber, 0.0);
        AnchorPane.setLeftAnchor(orderNumber, 0.0);
        AnchorPane.setRightAnchor(orderNumber, 0.0);

        if (isLate) {
            orderNumber.setStyle("-fx-text-fill: #B40F0F;");
        }

        root.getChildren().add(orderNumber);
    }

    /**
     * Colors a tile by status, for both collapsed and full tiles. Other statuses fall through with
     * no case and keep the pane's current style, which on a new pane is only its style class. A
     * null status throws from the switch and the caller's catch skips the order.
     */
    private void applyBackgroundColor(AnchorPane pane, Order order) {
        switch (order.getOrderStatus()) {
            case CONFIRMED -> pane.setStyle("-fx-background-color: #A9A9A9");
            case PREPARING -> pane.setStyle("-fx-background-color: #F8F8F8");
            case WAITING_FOR_PICKUP, WAITING_FOR_DELIVERY ->
                    pane.setStyle("-fx-background-color: #9FE2BF");
        }
    }


    /*builds the full order tile with its action buttons*/
    private void createOrderCashierSection(Order order) {

        /*is order late   */
        boolean isLate = orderCashierSectionViewModel.isOrderLate(order);

        // Outer column that stacks the tile above its button row, 10 apart.
        VBox orderVBox = new VBox(10);
        AnchorPane orderAnchorPane = createOrderPane(order);
        Label orderNameLabel = createOrderNameLabel(order);
        Label orderNumberLabel = createOrderNumberLabel(order);
        Label pickUpTimeLabel = createPickupTimeLabel(order);
        Label orderPriceLabel = createPriceLabel(order);
        ImageView orderTypeImageView = createOrderTypeIcon(order);
        Label orderTypeLabel = createOrderTypeText(order);

        //add style to if order is late
        addLateOrderStyling(isLate, orderNameLabel, orderNumberLabel, pickUpTimeLabel, orderPriceLabel);
        // The array always has four slots in a fixed order; absent icons are null and are filtered
        // below.
        ImageView[] extraIcons = buildExtraIcons(order);

        // The item list is added before the header labels and icons, so the header nodes come
        // later in the child list and draw over it if they overlap.
        VBox orderItemsVBox = createOrderItemVBox(order);
        orderAnchorPane.getChildren().add(orderItemsVBox);

        orderAnchorPane.getChildren().addAll(orderNumberLabel, orderNameLabel,
                orderTypeImageView, orderPriceLabel, pickUpTimeLabel, orderTypeLabel);
        // printing icons
        for (ImageView icon : extraIcons) {
            if (icon != null) {
                orderAnchorPane.getChildren().add(icon);
            }
        }
        /*clicking the tile switches it to collapsed mode*/
        orderAnchorPane.setOnMouseClicked(mouseEvent -> toggleCollapsed(order));
        // Buttons sit below the tile in the outer VBox and not inside the clickable pane, so
        // pressing them does not also toggle collapse.
        HBox actionButtonsHBox = buildButtons(orderAnchorPane, order);
        applyBackgroundColor(orderAnchorPane, order);

        orderVBox.getChildren().addAll(orderAnchorPane, actionButtonsHBox);
        this.ordersFlowPane.getChildren().add(orderVBox);
    }

    /**
     * Builds the status-dependent button row. CONFIRMED and PREPARING show the pickup and manage
     * buttons; WAITING_FOR_PICKUP and WAITING_FOR_DELIVERY show manage and finish; any other
     * status gets an empty row.
     */
    private HBox buildButtons(AnchorPane pane, Order order) {

        // The finish handler captures the tile pane and the order so it can hide the tile and
        // update that order.
        Button finish = buildButton("done", 150d,
                e -> finishOrderButtonAction(pane, order));

        // Built without a handler because the handler below needs references to this button and
        // the finish button, which a lambda cannot take from the variable it is initializing.
        Button pickup = buildButton("retrieved", 210d, null);
        pickup.setOnMouseReleased(e -> forPickupButtonAction(order, pickup, finish));

        Button manage = buildButton("manage", 210d,
                e -> orderCashierSectionViewModel.switchToOrderManagementScene(order.getId()));

        // Hidden by default and shown only in the statuses that use it; in the other statuses it
        // is not added to the row anyway.
        pickup.setVisible(false);

        HBox row = new HBox(10d);

        switch (order.getOrderStatus()) {
            case CONFIRMED -> {
                pickup.setVisible(true);
                row.getChildren().addAll(pickup, manage);
            }
            case PREPARING -> {
                pickup.setVisible(true);
                row.getChildren().addAll(pickup, manage);
            }
            case WAITING_FOR_PICKUP, WAITING_FOR_DELIVERY ->
                    row.getChildren().addAll(manage, finish);
        }

        return row;
    }

    /**
     * Creates a styled button labeled from the properties key, with a preferred width; the handler
     * runs on mouse release, and a null handler leaves it unset so the caller can attach one
     * later.
     */
    private Button buildButton(String key, double width, EventHandler<? super MouseEvent> handler) {
        Button b = new Button(orderCashierSectionViewModel.getValueFromProperties(key));
        b.getStyleClass().add("order_anchor_pane_button");
        b.setPrefWidth(width);
        if (handler != null) b.setOnMouseReleased(handler);
        return b;
    }

    /**
     * Does nothing for on-time orders. For late orders it appends a text-fill rule to each label's
     * existing inline style, so font size and other earlier rules are kept.
     */
    private void addLateOrderStyling(boolean late, Label... labels) {
        if (!late) return;
        for (Label l : labels) {
            l.setStyle(l.getStyle() + " -fx-text-fill : #B40F0F;");
        }
    }

    /**
     * Status icons for the tile header, each in a fixed slot: note at x 240, first order at 280,
     * not registered at 320, no phone at 360. An absent icon leaves its slot empty, and the others
     * do not shift.
     */
    private ImageView[] buildExtraIcons(Order order) {
        ImageView noteIcon = null, firstIcon = null, regIcon = null, phoneIcon = null;

        if (ValidationUtils.isStringNotNullOrEmpty(order.getCustomerDescription())) {
            noteIcon = positionedIcon(this.imageCustomerNote, 240.0);
        }

        // Boolean.TRUE.equals is false for null, so first-order and not-registered icons appear
        // only when the customer is evaluated, and only on explicit true or false values.
        if (Boolean.TRUE.equals(order.isCustomerEvaluated())) {
            if (Boolean.TRUE.equals(order.isCustomerFirstOrder())) {
                firstIcon = positionedIcon(this.imageFirstOrder, 280.0);
            }
            if (Boolean.FALSE.equals(order.isCustomerRegistered())) {
                regIcon = positionedIcon(this.imageNotRegistered, 320.0);
            }
        }

        // A phone made only of whitespace counts as missing, e.g. "  " shows the no-phone icon.
        if (order.getCustomerPhoneNumber() == null || order.getCustomerPhoneNumber().trim().isEmpty()) {
            phoneIcon = positionedIcon(this.imageNoPhone, 360.0);
        }

        return new ImageView[]{noteIcon, firstIcon, regIcon, phoneIcon};
    }

    /**
     * Scales the image to 30 by 30 and pins it 10 from the top at the given x, so slots 40 apart
     * leave 10 pixels between icons.
     */
    private ImageView positionedIcon(Image img, double left) {
        ImageView iv = new ImageView(img);
        iv.setFitHeight(30);
        iv.setFitWidth(30);
        AnchorPane.setLeftAnchor(iv, left);
        AnchorPane.setTopAnchor(iv, 10.0);
        return iv;
    }

    /**
     * Label of total price, formatted with the view model's currency symbol after a fixed prefix,
     * placed at the top right under the pickup time.
     */
    private Label createPriceLabel(Order order) {
        String text = "Celkem: " +
                FormatUtils.formatCurrency(order.getTotalPrice(),
                        orderCashierSectionViewModel.getCurrencySymbol());

        Label l = new Label(text);
        l.setStyle("-fx-font-size: 16px;");
        AnchorPane.setRightAnchor(l, 10.0);
        AnchorPane.setTopAnchor(l, 30.0);
        return l;
    }

    /**
     * Due time of the order, pinned at the top right corner, 10 from the top and right.
     */
    private Label createPickupTimeLabel(Order order) {
        Label l = new Label(FormatUtils.formatTime(order.getToBeFinishedDateTime()));
        l.setStyle("-fx-font-size: 16px;");
        AnchorPane.setRightAnchor(l, 10.0);
        AnchorPane.setTopAnchor(l, 10.0);
        return l;
    }

    /**
     * Uses the raw order number, while collapsed tiles show the cleaned number.
     */
    private Label createOrderNumberLabel(Order order) {
        Label l = new Label(order.getOrderNumber());
        l.setStyle("-fx-font-size: 16px;");
        AnchorPane.setLeftAnchor(l, 10.0);
        AnchorPane.setTopAnchor(l, 10.0);
        return l;
    }

    private Label createOrderNameLabel(Order order) {
        Label l = new Label(order.getCustomerFullName());
        l.setStyle("-fx-font-size: 16px;");
        AnchorPane.setLeftAnchor(l, 10.0);
        AnchorPane.setTopAnchor(l, 30.0);
        return l;
    }

    /**
     * Type text at x 180 and y 40, under the type icon that sits at x 190 and y 10.
     */
    private Label createOrderTypeText(Order order) {
        Label l = new Label();
        AnchorPane.setLeftAnchor(l, 180.0);
        AnchorPane.setTopAnchor(l, 40.0);

        l.setText(resolveOrderTypeText(order));
        return l;
    }

    /**
     * Checks run in a fixed order and the first match wins: null type, eat-in, take-away,
     * delivery, pickup, online, and then unknown. Delivery and pickup texts get a partner suffix,
     * e.g. the delivery text plus " Restia Bolt" for RESTIA_BOLT_DELIVERY.
     */
    private String resolveOrderTypeText(Order order) {
        if (order.getOrderType() == null)
            return orderCashierSectionViewModel.getValueFromProperties("unknown");

        if (order.getOrderType() == ORDER_TYPE.PERSONAL_HERE)
            return orderCashierSectionViewModel.getValueFromProperties("eatIn");

        if (order.getOrderType() == ORDER_TYPE.PERSONAL_TAKE_AWAY)
            return orderCashierSectionViewModel.getValueFromProperties("takeAway");

        if (order.isDelivery()) {
            String t = orderCashierSectionViewModel.getValueFromProperties("delivery");
            return t + resolvePartnerAppendix(order);
        }

        if (order.isPickup()) {
            String t = orderCashierSectionViewModel.getValueFromProperties("pickup");
            return t + resolvePartnerAppendix(order);
        }

        if (order.getOrderType() == ORDER_TYPE.ONLINE) {
            return orderCashierSectionViewModel.getValueFromProperties("online");
        }

        return orderCashierSectionViewModel.getValueFromProperties("unknown");
    }

    /**
     * Only reached after the null check in resolveOrderTypeText, so the switch never receives a
     * null type; types not listed get no suffix.
     */
    private String resolvePartnerAppendix(Order order) {
        return switch (order.getOrderType()) {
            case BOLT, BOLT_PICKUP -> " Bolt";
            case WOLT, WOLT_PICKUP -> " Wolt";
            case FOODORA, FOODORA_PICKUP -> " Foodora";
            case DELIVERY_RESTIA -> " Restia";
            case RESTIA_BOLT_DELIVERY, RESTIA_BOLT_PICKUP -> " Restia Bolt";
            case RESTIA_WOLT_DELIVERY, RESTIA_WOLT_PICKUP -> " Restia Wolt";
            case RESTIA_FOODORA_DELIVERY, RESTIA_FOODORA_PICKUP -> " Restia Foodora";
            case RESTIA_JIDLOPODNOS_DELIVERY, RESTIA_JIDLOPODNOS_PICKUP -> " Restia JidloPodNos";
            default -> "";
        };
    }

    /**
     * Picks the header icon with the same null, eat-in and take-away checks as the text, but tests
     * ONLINE before isPickup, whereas the text tests pickup first.
     */
    private ImageView createOrderTypeIcon(Order order) {
        ImageView imageView = new ImageView();
        imageView.setFitWidth(30);
        imageView.setFitHeight(30);
        AnchorPane.setLeftAnchor(imageView, 190.0);
        AnchorPane.setTopAnchor(imageView, 10.0);

        if (order.getOrderType() == null) {
            imageView.setImage(this.imageUnknown);
        } else if (order.getOrderType() == ORDER_TYPE.PERSONAL_HERE) {
            imageView.setImage(this.imageEatIn);
        } else if (order.getOrderType() == ORDER_TYPE.PERSONAL_TAKE_AWAY) {
            imageView.setImage(this.imageTakeAway);
        } else if (order.isDelivery()) {
            imageView.setImage(this.imageDelivery);
        } else if (order.getOrderType() == ORDER_TYPE.ONLINE) {
            imageView.setImage(this.imageOnline);
        } else if (order.isPickup()) {
            imageView.setImage(this.imagePickup);
        } else {
            imageView.setImage(this.imageUnknown);
        }

        return imageView;
    }

    /**
     * Width is read from orderTileWidth when the tile is built, so tiles follow the current
     * extended or default layout only after a rebuild.
     */
    private AnchorPane createOrderPane(Order order) {
        AnchorPane orderAnchorPane = new AnchorPane();
        orderAnchorPane.getStyleClass().add("order_anchor_pane");
        orderAnchorPane.setPrefWidth(this.orderTileWidth);
        orderAnchorPane.setMaxWidth(this.orderTileWidth);

        return orderAnchorPane;
    }


    /*
     * method which control behavior of button to prepare the order for pickup ("retrieved") and of the finish button
     * */
    private void forPickupButtonAction(Order order, Button showOrderButton, Button finishOrderButton) {
        // Skipped while a scroll gesture is in progress. Otherwise the view model prepares the
        // order for pickup, and the rebuild then draws the tile's buttons again from the order's
        // status.
        if (OrderScrollPaneScrolling == false) {

            this.orderCashierSectionViewModel.prepareOrderForPickup(order);
            showOrderButton.setVisible(false);
            finishOrderButton.setVisible(true);
            orderCashierSectionAction();
        }
    }

    private void finishOrderButtonAction(AnchorPane orderAnchorPane, Order order) {
        if (OrderScrollPaneScrolling == false) {
            // Marks the order DONE with the logged user as finisher and saves it through the view
            // model before removing it from the shared list. The removal relies on Order equality,
            // and the rebuild then leaves no tile for it.
            order.setOrderStatus(ORDER_STATUS.DONE);
            order.setUserFinished(this.orderCashierSectionViewModel.getLoggedUser());
            this.orderCashierSectionViewModel.updateOrder(order);
            this.orders.remove(order);
            orderAnchorPane.setVisible(false);
            this.orderCashierSectionAction();
        }
    }


    private void createFXElementsByOrderStatus(Order order, AnchorPane orderAnchorPane, Button acceptOrderButton, Button finishOrderButton, Button managementOrderButton) {

        String orderStyle;

        switch (order.getOrderStatus()) {
            case CONFIRMED -> managementOrderButton.setVisible(true);
            case PREPARING -> {
                orderStyle = "-fx-background-color: #90EE90; -fx-background-radius : 10 10 10 10;\n" +
                        "    -fx-font-size : 15px;\n" +
                        "    -fx-font-family: \"Century Gothic\";";
                orderAnchorPane.setStyle(orderStyle);
                orderAnchorPane.setPrefHeight(50);
                orderAnchorPane.setMinWidth(464);
                orderAnchorPane.setMaxWidth(464);
                acceptOrderButton.setVisible(false);
                finishOrderButton.setVisible(true);
                managementOrderButton.setVisible(true);
            }
            case WAITING_FOR_CASHIER_APPROVEMENT ->managementOrderButton.setVisible(true);
            case WAITING_FOR_PICKUP ->{
                managementOrderButton.setVisible(true);
                orderAnchorPane.setStyle("-fx-background-color: #9FE2BF");
            }
        }
    }

    /*method for declare all item we need to have for scrollPane */

    private ScrollPane setUpOrderScrollPane(final ScrollPane scrollPane) {
        // Fitting to width makes the flow pane take the viewport width, so its wrap length and
        // tile widths decide the columns.
        scrollPane.setFitToWidth(true);

        /* adding two listeners to know when is scrollPane scrolling and block button above for minute*/
        /* - to prevent mis presses on scrolling*/
        scrollPane.setOnScrollStarted(scrollEvent -> {
            // Consuming the event keeps it from reaching parent handlers; the flag only blocks the
            // pickup and finish actions, not collapse clicks or the manage button.
            OrderScrollPaneScrolling = true;
            scrollEvent.consume();
        });
        scrollPane.setOnScrollFinished(scrollEvent -> {
            OrderScrollPaneScrolling = false;
            scrollEvent.consume();
        });
        scrollPane.setStyle("-fx-background-color: #393F56;");

        return scrollPane;
    }

    /*switches the order between collapsed and full tile and rebuilds the section*/
    private void toggleCollapsed(Order order) {
        if (showCollapsed.contains(order.getId())) {
            showCollapsed.remove(order.getId());
        } else {
            showCollapsed.add(order.getId());
        }
        orderCashierSectionAction();
    }

    /*method for building main Vbox that contains all items of order */
    private VBox createOrderItemVBox(Order order) {
        VBox orderItemsVBox = new VBox();
        // Item list starts 65 from the top, below the two header rows at y 10 and 30, with a top
        // border separating it from the header.
        AnchorPane.setTopAnchor(orderItemsVBox, 65.);
        AnchorPane.setLeftAnchor(orderItemsVBox, 10.);
        orderItemsVBox.setSpacing(10.);
        orderItemsVBox.setPadding(new Insets(10.));
        orderItemsVBox.setStyle("-fx-border-style: solid none none none ;-fx-border-color: " + "#C0C0C0" + ";");

        /* adding actual orderItems to main orderItemsVBox, packaging items are skipped*/
        final List<OrderItem> orderItems = order.getItemsInDisplayOrder();
        for (OrderItem orderItem : orderItems) {
            // Packaging items are left out of the tile; every other item is rendered by
            // LayoutUtils.
            if (!orderItem.getMainProduct().getPackagingItem()) {
                // Item rows get 60 less than the tile width, e.g. 464 in the default layout and
                // 420 when extended, leaving room for the padding and left offset.
                HBox orderItemsHBox = LayoutUtils.createOrderItemsList(orderItem, orderCashierSectionViewModel.getCurrencySymbol(), this.orderTileWidth - 60);
                orderItemsVBox.getChildren().add(orderItemsHBox);
            }
        }
        return orderItemsVBox;
    }

    public List<Order> getOrders() {
        return orders;
    }

    /**
     * Replaces the list without rebuilding; the screen changes only at the next rebuild, for
     * example from a click or loadNewOrders.
     */
    public void setOrders(final List<Order> orders) {
        this.orders = orders;
    }

    public Image getImageEatIn() {
        return imageEatIn;
    }

    public Image getImageTakeAway() {
        return imageTakeAway;
    }

    public Image getImageDelivery() {
        return imageDelivery;
    }

    public Image getImagePickup() {
        return imagePickup;
    }

    public Image getImageOnline() {
        return imageOnline;
    }

    public Image getImageUnknown() {
        return imageUnknown;
    }

    public Image getImageCustomerNote() {
        return imageCustomerNote;
    }

    public Image getImageFirstOrder() {
        return imageFirstOrder;
    }

    public Image getImageNotRegistered() {
        return imageNotRegistered;
    }

    public Image getImageNoPhone() {
        return imageNoPhone;
    }

    public OrderCashierSectionViewModel getOrderCashierSectionViewModel() {
        return orderCashierSectionViewModel;
    }

    /**
     * Returns the collapsed-id list itself, so changes made through it decide which orders the
     * next rebuild collapses.
     */
    public List<String> getShowCollapsed() {
        return showCollapsed;
    }
}
