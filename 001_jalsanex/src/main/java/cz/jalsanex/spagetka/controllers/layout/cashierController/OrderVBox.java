/*
 * Builds the cashier screen's live order board: each order becomes either a full tile, with its
 * items, customer indicator icons and status buttons, or a small collapsed tile. loadNewOrders
 * stores the order list and rebuilds the board. orderVBoxAction then clears both flow panes and
 * re-creates every tile, so any change of status, collapse state or width takes effect only
 * through a full rebuild. The button handlers and toggles stop the service timer, change state,
 * rebuild and restart the timer. Every tile is built from these fields: the shared orders list,
 * the collapsed-id list, the tile width and the extended flag.
 */
package cz.jalsanex.spagetka.controllers.layout.cashierController;

import cz.jalsanex.spagetka.controllers.CashierController;
import cz.jalsanex.spagetka.controllers.popup.cashierController.OrderVboxService;
import cz.jalsanex.spagetka.models.Order;
import cz.jalsanex.spagetka.models.OrderItem;
import cz.jalsanex.spagetka.models.Product;
import cz.jalsanex.spagetka.models.Receipt;
import cz.jalsanex.spagetka.models.User;
import cz.jalsanex.spagetka.models.enums.ORDER_STATUS;
import cz.jalsanex.spagetka.models.enums.ORDER_TYPE;
import cz.jalsanex.spagetka.utils.FontUtils;
import cz.jalsanex.spagetka.utils.FormatUtils;
import cz.jalsanex.spagetka.utils.LayoutUtils;
import cz.jalsanex.spagetka.utils.ValidationUtils;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.TextAlignment;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each injection its own instance, so panes, tile width and collapse state
 * belong to one board and are not shared between users of the bean.
 */
@Component
@Scope("prototype")
public class OrderVBox {

    @FXML
    private FlowPane ordersFlowPane;

    /**
     * Read and flipped only by toggleExtendedFlowPane; the public setter changes the flag without
     * moving the scroll pane or resizing tiles.
     */
    boolean isFlowPaneExtended = false;
    CashierController cashierController;
    Timer timer;
    /**
     * Set by loadNewOrders or setOrders and must be non-null before orderVBoxAction runs;
     * finishOrderButtonAction removes from this same list object.
     */
    private List<Order> orders;
    Image imageEatIn;
    Image imageTakeAway;
    Image imageDelivery;
    Image imagePickup;
    Image imageOnline;
    Image imageUnknown;
    Image imageCustomerNote;
    Image imageFirstOrder;
    Image imageNotRegistered;
    Image imageNoPhone;
    OrderVboxService orderVboxService;
    /**
     * Overwritten by every createOrderVBox call, so after a rebuild it holds the item box of the
     * last full tile drawn.
     */
    private VBox orderItemsVBox = null;
    /**
     * Kept as the second child of ordersFlowPane, after the extend button, so all collapsed tiles
     * gather in one strip above the full tiles.
     */
    FlowPane collapsedOrdersFlowPane = new FlowPane();
    /**
     * Width of each full tile: 524 normally and 480 when extended. Item rows use this width minus
     * 60, for example 464 or 420.
     */
    double orderTileWidth = 524;
    private Button extendOrdersListButton;
    /**
     * Ids of orders drawn as collapsed tiles. The constructor replaces this list with the one from
     * the active config, and toggleCollapsed changes that list in place.
     */
    private List<String> showCollapsed = new ArrayList<>();


    /**
     * Needs a CashierController that already supplies the orders flow pane, the scroll pane,
     * strings and the active config. The pane is taken from the controller, not injected through
     * FXML, and styled here once.
     */
    public OrderVBox(OrderVboxService orderVboxService, CashierController cashierController, Image imageEatIn,
                     Image imageTakeAway, Image imageDelivery, Image imagePickup,
                     Image imageOnline, Image imageUnknown, Image imageCustomerNote,
                     Image imageFirstOrder, Image imageNotRegistered, Image imageNoPhone) {
        // Collapse state is read from the config before anything else, so tiles collapsed earlier
        // stay collapsed on this board.
        showCollapsed = cashierController.activeConfig.getCollapsedOrders();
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
        ordersFlowPane = cashierController.getOrdersFlowPane();
        this.cashierController = cashierController;
        this.orderVboxService = orderVboxService;
        ordersFlowPane.setPadding(new Insets(6));
        ordersFlowPane.setVgap(10);
        ordersFlowPane.setHgap(20);
        ordersFlowPane.setOrientation(Orientation.HORIZONTAL);
        // An unbounded wrap length keeps the horizontal flow from wrapping on its own. The tile
        // widths and the collapsed pane's preferred width decide how the layout looks.
        ordersFlowPane.setPrefWrapLength(Double.MAX_VALUE);

        cashierController.getOrderScrollPane().setStyle("-fx-background-color: #393F56;");

        // The button starts with the "extend" text because the board starts unextended;
        // toggleExtendedFlowPane swaps the text on each click.
        extendOrdersListButton = new Button(cashierController.strings.getString("extendOrderList"));
        extendOrdersListButton.getStyleClass().add("order_anchor_pane_extension_button_extension");
        extendOrdersListButton.setPrefHeight(40);
        extendOrdersListButton.setPrefWidth(500);
        extendOrdersListButton.setOnMouseClicked(event -> toggleExtendedFlowPane());

        // The width matches the unextended layout (520 against 1000 when extended); a preferred
        // height of 0 lets the pane size itself from the collapsed tiles it holds.
        collapsedOrdersFlowPane.setPrefWidth(520);
        collapsedOrdersFlowPane.setPrefHeight(0);
        collapsedOrdersFlowPane.setOrientation(Orientation.HORIZONTAL);
        collapsedOrdersFlowPane.setHgap(10);
        collapsedOrdersFlowPane.setVgap(10);
    }

    /**
     * Leaves every field unset except the initialised defaults; rendering methods would fail on
     * the null pane and lists, so only the full constructor yields a usable board.
     */
    public OrderVBox() {

    }

    /**
     * Full rebuild: both panes are emptied and every tile is created again from orders, using the
     * current showCollapsed and orderTileWidth.
     */
    public void orderVBoxAction() {
        ordersFlowPane.getChildren().clear();
        collapsedOrdersFlowPane.getChildren().clear();
        // The extend button and the collapsed strip are re-added first on every rebuild, so they
        // always stay ahead of the full tiles.
        ordersFlowPane.getChildren().addAll(extendOrdersListButton, collapsedOrdersFlowPane);
        for (int i = 0; i < orders.size(); i++) {
            Order order = orders.get(i);
            // Orders still waiting for payment or for cashier approval get no tile at all.
            // Approval-waiting orders appear only after loadNewOrders has set them to CONFIRMED
            // and a later rebuild runs.
            if (order.getOrderStatus().equals(ORDER_STATUS.WAITING_FOR_PAYMENT) ||
                    order.getOrderStatus().equals(ORDER_STATUS.WAITING_FOR_CASHIER_APPROVEMENT)) {
                continue;
            }
            // Ids in showCollapsed choose the small tile; every other shown order gets the full
            // tile with buttons.
            if (showCollapsed.contains(order.getId())) {
                createCollapsedOrderVBox(order);
            } else {
                createOrderVBox(order);
            }
        }
    }

    /**
     * Switches between the normal layout (scroll pane anchored at 480/125, tiles 524 wide) and the
     * full-screen layout (anchored at 10/10, tiles 480 wide, collapsed strip 1000 wide).
     */
    private void toggleExtendedFlowPane() {
        orderVboxService.stopTimer();
        // The layout change and rebuild are queued on the FX thread; startTimer below is called
        // right after queuing, not after the rebuild finishes.
        Platform.runLater(() -> {
            // Each branch sets the flag to the opposite value, so repeated clicks alternate
            // between the two layouts.
            if (isFlowPaneExtended) {
                AnchorPane.setLeftAnchor(cashierController.getOrderScrollPane(), 480.0);
                AnchorPane.setTopAnchor(cashierController.getOrderScrollPane(), 125.0);
                collapsedOrdersFlowPane.setPrefWidth(520);
                isFlowPaneExtended = false;
                ordersFlowPane.setOrientation(Orientation.HORIZONTAL);
                orderTileWidth = 524;
                extendOrdersListButton.setText(cashierController.strings.getString("extendOrderList"));
            } else {
                AnchorPane.setLeftAnchor(cashierController.getOrderScrollPane(), 10.0);
                AnchorPane.setTopAnchor(cashierController.getOrderScrollPane(), 10.0);
                collapsedOrdersFlowPane.setPrefWidth(1000);
                isFlowPaneExtended = true;
                ordersFlowPane.setOrientation(Orientation.HORIZONTAL);
                orderTileWidth = 480;
                extendOrdersListButton.setText(cashierController.strings.getString("retractOrderList"));
            }
            orderVBoxAction();
        });
        // Pairs with stopTimer above; every handler in this class brackets its change with the
        // same stop/start pair.
        orderVboxService.startTimer();
    }

    /**
     * Collapsed tile: a 64-wide preferred box showing the order number, with a label above it when
     * the number starts with a letter. Clicking the tile expands it again.
     */
    private void createCollapsedOrderVBox(Order order) {
        // The finish time is turned into text and parsed back in ISO form; a null finish time
        // becomes "null" and makes the parse throw.
        LocalDateTime pastDate = LocalDateTime.parse(String.valueOf(order.getToBeFinishedDateTime()));
        // True while the finish time is still ahead. For example, with finish 12:00 and now 12:05
        // it is false, so the order counts as late.
        boolean isBefore = LocalDateTime.now().isBefore(pastDate);
        AnchorPane anchorPane = new AnchorPane();
        anchorPane.setMinHeight(40);
        anchorPane.setPrefHeight(86);
        anchorPane.setMinWidth(20);
        anchorPane.setPrefWidth(64);
        anchorPane.setMaxWidth(96);
        anchorPane.getStyleClass().add("order_anchor_pane");
        // An empty order number would make charAt throw, so every shown order needs at least one
        // character here.
        char firstChar = order.getOrderNumber().charAt(0);
        if (Character.isLetter(firstChar)) {
            VBox vbox = new VBox();
            vbox.setPadding(LayoutUtils.getInsets(0, 0, 0, 0));
            vbox.setSpacing(0.0);
            vbox.setAlignment(Pos.CENTER);
            vbox.setMaxWidth(96);
            // Only three leading letters map to a label; any other letter leaves the label empty
            // but still uses the two-line layout.
            String orderTypeText = switch (String.valueOf(firstChar)) {
                case "W" -> "Wolt";
                case "F" -> "Food";
                case "B" -> "Bolt";
                default -> "";
            };
            Label orderType = new Label(orderTypeText);
            orderType.setAlignment(Pos.CENTER);
            orderType.setFont(cashierController.normalFont);
            orderType.setPadding(new Insets(0));
            orderType.setMaxWidth(96);
            orderType.setAlignment(Pos.CENTER);
            orderType.setTextAlignment(TextAlignment.CENTER);

            Label orderNumber = new Label(order.getCleanOrderNumber(false));
            orderNumber.setAlignment(Pos.CENTER);
            orderNumber.setPadding(new Insets(0));
            orderNumber.setMaxWidth(96);
            orderNumber.setAlignment(Pos.CENTER);
            orderNumber.setTextAlignment(TextAlignment.CENTER);
            FontUtils.setIdealFont(orderNumber, cashierController.titleFont);

            vbox.getChildren().addAll(orderType, orderNumber);
            AnchorPane.setTopAnchor(vbox, 0d);
            AnchorPane.setBottomAnchor(vbox, 0d);
            AnchorPane.setLeftAnchor(vbox, 0d);
            AnchorPane.setRightAnchor(vbox, 0d);
            anchorPane.getChildren().add(vbox);
            // Late-order highlighting: the text turns to the warning style only when the finish
            // time has passed and the order is not already waiting for pickup or delivery.
            if (!isBefore && !order.getOrderStatus().equals(ORDER_STATUS.WAITING_FOR_PICKUP)
                    && !order.getOrderStatus().equals(ORDER_STATUS.WAITING_FOR_DELIVERY)) {
                orderType.setStyle("-fx-text-fill : #ff6666;");
                orderNumber.setStyle("-fx-text-fill : #ff6666;");
            }
        } else {
            Label orderNumber = new Label(order.getCleanOrderNumber(false));
            orderNumber.setAlignment(Pos.CENTER);

            // Numbers longer than two characters get the smaller subtitle font so they fit the
            // narrow tile: "7" or "42" use the title font, "123" the subtitle font.
            if (orderNumber.getText().length() > 2) {
                orderNumber.setFont(cashierController.subtitleFont);
            } else {
                orderNumber.setFont(cashierController.titleFont);
            }

            AnchorPane.setLeftAnchor(orderNumber, 0d);
            AnchorPane.setTopAnchor(orderNumber, 0d);
            AnchorPane.setRightAnchor(orderNumber, 0d);
            AnchorPane.setBottomAnchor(orderNumber, 0d);
            anchorPane.getChildren().add(orderNumber);
            if (!isBefore && !order.getOrderStatus().equals(ORDER_STATUS.WAITING_FOR_PICKUP)
                    && !order.getOrderStatus().equals(ORDER_STATUS.WAITING_FOR_DELIVERY)) {
                orderNumber.setStyle("-fx-text-fill : #ff6666;");
            }
        }
        // Clicking a collapsed tile removes its id from showCollapsed and rebuilds, which turns it
        // back into a full tile.
        anchorPane.setOnMouseClicked(event -> {
            toggleCollapsed(order);
        });
        // Only three statuses get a background colour; any other status keeps the stylesheet
        // default.
        switch (order.getOrderStatus()) {
            case CONFIRMED -> anchorPane.setStyle("-fx-background-color: #A9A9A9");
            case PREPARING -> anchorPane.setStyle("-fx-background-color: #F8F8F8");
            case WAITING_FOR_PICKUP -> anchorPane.setStyle("-fx-background-color: #9FE2BF");
        }
        collapsedOrdersFlowPane.getChildren().add(anchorPane);
    }

    /**
     * Full tile: number, name, price, finish time, type icon and label at fixed anchors, then the
     * item list from top 65, then a row of status-dependent buttons below the tile.
     */
    private void createOrderVBox(Order order) {
        LocalDateTime pastDate = LocalDateTime.parse(String.valueOf(order.getToBeFinishedDateTime()));
        boolean isBefore = LocalDateTime.now().isBefore(pastDate);
        VBox outerVBox = new VBox();
        outerVBox.setSpacing(10);
        AnchorPane orderAnchorPane = new AnchorPane();
        orderAnchorPane.getStyleClass().add("order_anchor_pane");
        // Pref and max width both follow orderTileWidth, so a toggle of the extended layout
        // resizes tiles only through the rebuild it triggers.
        orderAnchorPane.setPrefWidth(orderTileWidth);
        orderAnchorPane.setMaxWidth(orderTileWidth);

        Label orderName = new Label(order.getCustomerFullName());
        orderName.setStyle("-fx-font-size: 16px;");
        AnchorPane.setLeftAnchor(orderName, 10d);
        AnchorPane.setTopAnchor(orderName, 30d);

        // The five indicator icons sit 30x30 in one row at top 10, with left anchors 190, 240,
        // 280, 320 and 360. Each one other than the type icon is added only when its condition
        // below holds.
        ImageView imageView = new ImageView();
        AnchorPane.setLeftAnchor(imageView, 190d);
        AnchorPane.setTopAnchor(imageView, 10d);
        imageView.setFitHeight(30);
        imageView.setFitWidth(30);

        ImageView imageViewNote = new ImageView();
        imageViewNote.setImage(imageCustomerNote);
        AnchorPane.setLeftAnchor(imageViewNote, 240d);
        AnchorPane.setTopAnchor(imageViewNote, 10d);
        imageViewNote.setFitHeight(30);
        imageViewNote.setFitWidth(30);

        ImageView imageViewFirstOrder = new ImageView();
        imageViewFirstOrder.setImage(imageFirstOrder);
        AnchorPane.setLeftAnchor(imageViewFirstOrder, 280d);
        AnchorPane.setTopAnchor(imageViewFirstOrder, 10d);
        imageViewFirstOrder.setFitHeight(30);
        imageViewFirstOrder.setFitWidth(30);

        ImageView imageViewNotRegistered = new ImageView();
        imageViewNotRegistered.setImage(imageNotRegistered);
        AnchorPane.setLeftAnchor(imageViewNotRegistered, 320d);
        AnchorPane.setTopAnchor(imageViewNotRegistered, 10d);
        imageViewNotRegistered.setFitHeight(30);
        imageViewNotRegistered.setFitWidth(30);

        ImageView imageViewNoPhone = new ImageView();
        imageViewNoPhone.setImage(imageNoPhone);
        AnchorPane.setLeftAnchor(imageViewNoPhone, 360d);
        AnchorPane.setTopAnchor(imageViewNoPhone, 10d);
        imageViewNoPhone.setFitHeight(30);
        imageViewNoPhone.setFitWidth(30);

        Label orderNumber = new Label(order.getOrderNumber());
        orderNumber.setStyle("-fx-font-size: 16px;");
        AnchorPane.setLeftAnchor(orderNumber, 10d);
        AnchorPane.setTopAnchor(orderNumber, 10d);

        // This label shows the planned finish time, the same value used for the lateness check.
        Label orderTimePickUp = new Label(FormatUtils.formatTime(order.getToBeFinishedDateTime()));
        orderTimePickUp.setStyle("-fx-font-size: 16px;");
        AnchorPane.setRightAnchor(orderTimePickUp, 10d);
        AnchorPane.setTopAnchor(orderTimePickUp, 10d);

        // Uses the "accept" string, but its handler sets the order to REJECTED and records the
        // logged-in cashier as confirming user.
        Button refuseOrderButton = new Button(cashierController.strings.getString("accept"));
        refuseOrderButton.getStyleClass().add("order_anchor_pane_button");
        refuseOrderButton.setPrefWidth(150);
        refuseOrderButton.setOnMouseReleased(event
                -> refuseOrderButtonAction(orderAnchorPane, order, refuseOrderButton));

        Button forPickupButton = new Button(cashierController.strings.getString("retrieved"));
        forPickupButton.setPrefWidth(210);
        forPickupButton.getStyleClass().add("order_anchor_pane_button");
        forPickupButton.setVisible(false);

        Button finishOrderButton = new Button(cashierController.strings.getString("done"));
        finishOrderButton.setPrefWidth(150);
        finishOrderButton.getStyleClass().add("order_anchor_pane_button");
        finishOrderButton.setOnMouseReleased(event -> finishOrderButtonAction(orderAnchorPane, order));

        // The label text is hard-coded rather than taken from strings; the handler opens order
        // management for this order's id.
        Button managementOrderButton = new Button("Spravovat");
        managementOrderButton.setPrefWidth(210);
        managementOrderButton.getStyleClass().add("order_anchor_pane_button");
        managementOrderButton.setVisible(true);
        managementOrderButton.setOnMouseReleased(event -> cashierController
                .switchToOrderManagementSceneWithOrder(cashierController.config, order.getId()));

        // The handler is attached after creation because it needs the finish and management
        // buttons to change their visibility.
        forPickupButton.setOnMouseReleased(event ->
                forPickupButtonAction(orderAnchorPane, order, forPickupButton, finishOrderButton, managementOrderButton)
        );

        // The price is formatted with the kiosk currency symbol for the selected locale, behind a
        // fixed text prefix.
        Label orderPrice = new Label(
                "Celkem: " + FormatUtils.formatCurrency(
                        order.getTotalPrice(),
                        cashierController.activeConfig.getKioskInfo().getCurrency()
                                .getSymbol(cashierController.activeConfig.getSelectedLocale())));
        orderPrice.setStyle("-fx-font-size: 16px;");
        AnchorPane.setRightAnchor(orderPrice, 10d);
        AnchorPane.setTopAnchor(orderPrice, 30d);

        HBox buttons = new HBox(10);

        // Same lateness rule as the collapsed tile. Replacing the style here also drops the 16px
        // font size set above on these four labels.
        if (!isBefore && !order.getOrderStatus().equals(ORDER_STATUS.WAITING_FOR_PICKUP)
                && !order.getOrderStatus().equals(ORDER_STATUS.WAITING_FOR_DELIVERY)) {
            orderName.setStyle("-fx-text-fill : #ff6666;");
            orderNumber.setStyle("-fx-text-fill : #ff6666;");
            orderTimePickUp.setStyle("-fx-text-fill : #ff6666;");
            orderPrice.setStyle("-fx-text-fill : #ff6666;");
        }

        Label orderTypeLabel = new Label();
        AnchorPane.setLeftAnchor(orderTypeLabel, 165d);
        AnchorPane.setTopAnchor(orderTypeLabel, 40d);

        // Type mapping: null and unrecognised types share the unknown icon and text. Delivery is
        // checked before pickup, and each adds a platform suffix only for its three matching
        // types.
        if (order.getOrderType() == null) {
            imageView.setImage(imageUnknown);
            orderTypeLabel.setText(cashierController.strings.getString("unknown"));
        } else if (order.getOrderType().equals(ORDER_TYPE.PERSONAL_HERE)) {
            imageView.setImage(imageEatIn);
            orderTypeLabel.setText(cashierController.strings.getString("eatIn"));
        } else if (order.getOrderType().equals(ORDER_TYPE.PERSONAL_TAKE_AWAY)) {
            imageView.setImage(imageTakeAway);
            orderTypeLabel.setText(cashierController.strings.getString("takeAway"));
        } else if (order.isDelivery()) {
            imageView.setImage(imageDelivery);
            orderTypeLabel.setText(cashierController.strings.getString("delivery"));
            if (order.getOrderType().equals(ORDER_TYPE.WOLT)) {
                orderTypeLabel.setText(orderTypeLabel.getText() + " Wolt");
            } else if (order.getOrderType().equals(ORDER_TYPE.FOODORA)) {
                orderTypeLabel.setText(orderTypeLabel.getText() + " Foodora");
            } else if (order.getOrderType().equals(ORDER_TYPE.BOLT)) {
                orderTypeLabel.setText(orderTypeLabel.getText() + " Bolt");
            }
        } else if (order.isPickup()) {
            imageView.setImage(imagePickup);
            orderTypeLabel.setText(cashierController.strings.getString("pickup"));
            if (order.getOrderType().equals(ORDER_TYPE.WOLT_PICKUP)) {
                orderTypeLabel.setText(orderTypeLabel.getText() + " Wolt");
            } else if (order.getOrderType().equals(ORDER_TYPE.FOODORA_PICKUP)) {
                orderTypeLabel.setText(orderTypeLabel.getText() + " Foodora");
            } else if (order.getOrderType().equals(ORDER_TYPE.BOLT_PICKUP)) {
                orderTypeLabel.setText(orderTypeLabel.getText() + " Bolt");
            }
        } else if (order.getOrderType().equals(ORDER_TYPE.ONLINE)) {
            imageView.setImage(imageOnline);
            orderTypeLabel.setText(cashierController.strings.getString("online"));
        } else {
            imageView.setImage(imageUnknown);
            orderTypeLabel.setText(cashierController.strings.getString("unknown"));
        }

        // These anchors replace the 165/40 set earlier, so the type label ends up at left 180.
        AnchorPane.setLeftAnchor(orderTypeLabel, 180d);
        AnchorPane.setTopAnchor(orderTypeLabel, 40d);

        orderAnchorPane.setOnMouseClicked(event -> {
            toggleCollapsed(order);
        });

        // Built after orderTileWidth is known, because each item row width depends on it.
        orderItemsVBox = createOrderItemVBox(order);
        orderAnchorPane.getChildren().add(orderItemsVBox);

        orderAnchorPane.getChildren().addAll(orderNumber,
                orderName, imageView, orderPrice, orderTimePickUp, orderTypeLabel);

        // The note icon shows only for a non-null, non-empty customer description.
        if (ValidationUtils.isStringNotNullOrEmpty(order.getCustomerDescription()))
            orderAnchorPane.getChildren().add(imageViewNote);
        // Both flags are read only once the customer has been evaluated; a null flag shows no icon
        // rather than being taken as false.
        if (order.isCustomerEvaluated()) {
            if (order.isCustomerFirstOrder() != null && order.isCustomerFirstOrder())
                orderAnchorPane.getChildren().add(imageViewFirstOrder);
            if (order.isCustomerRegistered() != null && !order.isCustomerRegistered())
                orderAnchorPane.getChildren().add(imageViewNotRegistered);
        }
        // A null phone number would throw here, so orders must carry at least an empty string;
        // blank strings made only of spaces also show the icon.
        if (order.getCustomerPhoneNumber().trim().isEmpty()) {
            orderAnchorPane.getChildren().add(imageViewNoPhone);
        }

        // Button sets by status: CONFIRMED and PREPARING show pickup and management,
        // WAITING_FOR_PICKUP shows management and finish, and any other status leaves the row
        // empty.
        switch (order.getOrderStatus()) {
            case WAITING_FOR_CASHIER_APPROVEMENT -> {
                buttons.getChildren().add(refuseOrderButton);
                buttons.getChildren().add(managementOrderButton);
                managementOrderButton.setVisible(true);
            }
            case CONFIRMED -> {
                buttons.getChildren().add(forPickupButton);
                buttons.getChildren().add(managementOrderButton);
                forPickupButton.setVisible(true);
                managementOrderButton.setVisible(true);
                orderAnchorPane.setStyle("-fx-background-color: #A9A9A9");
            }
            case PREPARING -> {
                buttons.getChildren().add(forPickupButton);
                buttons.getChildren().add(managementOrderButton);
                forPickupButton.setVisible(true);
                managementOrderButton.setVisible(true);
                orderAnchorPane.setStyle("-fx-background-color: #F8F8F8");
            }
            case WAITING_FOR_PICKUP -> {
                managementOrderButton.setVisible(true);
                buttons.getChildren().add(managementOrderButton);
                buttons.getChildren().add(finishOrderButton);
                orderAnchorPane.setStyle("-fx-background-color: #9FE2BF");
            }
        }
        // The buttons sit in their own row under the tile, inside outerVBox, so tile clicks that
        // collapse the order are not fired by button presses.
        outerVBox.getChildren().addAll(orderAnchorPane, buttons);
        ordersFlowPane.getChildren().addAll(outerVBox);
    }

    /**
     * Adds or removes the order id in showCollapsed, then rebuilds on the FX thread so the order
     * switches tile form; the timer is paused around it like the other handlers.
     */
    private void toggleCollapsed(Order order) {
        orderVboxService.stopTimer();
        Platform.runLater(() -> {
            // Lookup and removal match by value through the list's contains and remove, so
            // duplicate ids cannot build up from repeated toggles.
            if (showCollapsed.contains(order.getId())) {
                showCollapsed.remove(order.getId());
            } else {
                showCollapsed.add(order.getId());
            }
            orderVBoxAction();
        });
        orderVboxService.startTimer();
    }

    /**
     * One row per item that is not packaging, stacked under a top border line and indented by
     * padding 10.
     */
    private VBox createOrderItemVBox(Order order) {
        VBox orderItemsVBox = new VBox();
        AnchorPane.setTopAnchor(orderItemsVBox, 65d);
        AnchorPane.setLeftAnchor(orderItemsVBox, 10d);
        orderItemsVBox.setSpacing(10);
        orderItemsVBox.setPadding(new Insets(10));
        orderItemsVBox.setStyle("-fx-border-style: solid none none none ;-fx-border-color: #C0C0C0;");
        // Items whose main product is flagged as packaging are skipped, so the tile lists only the
        // food items.
        for (OrderItem orderItem : order.getOrderItems()) {
            if (orderItem.getMainProduct().getPackagingItem()) {
                continue;
            }
            // Row width is the tile width minus 60, leaving room for the padding and the tile's
            // left anchor.
            HBox orderItemsHBox =
                    LayoutUtils.createOrderItemsList(orderItem,
                            cashierController.activeConfig.getKioskInfo().getCurrency()
                                    .getSymbol(cashierController.activeConfig.getSelectedLocale()),
                            orderTileWidth - 60);
            orderItemsVBox.getChildren().add(orderItemsHBox);
        }
        return orderItemsVBox;
    }

    /**
     * Stores the new list, draws it, then moves every approval-waiting order to CONFIRMED and
     * saves it; the board drawn here still leaves those orders out.
     */
    public void loadNewOrders(List<Order> orders) {
        this.orders = orders;
        // The rebuild happens before the status changes below, so newly confirmed orders appear at
        // the next rebuild, as their objects in orders now read CONFIRMED.
        orderVBoxAction();
        // Orders waiting for cashier approval are confirmed automatically
        List<Order> deliveryOrders = orders.stream()
                .filter(order ->
                        order.getOrderStatus().equals(ORDER_STATUS.WAITING_FOR_CASHIER_APPROVEMENT))
                .toList();
        // Each matching order is saved one at a time through the order service; an empty match
        // list makes no service calls.
        if (!deliveryOrders.isEmpty()) {
            for (Order woltOrder : deliveryOrders) {
                woltOrder.setOrderStatus(ORDER_STATUS.CONFIRMED);
                cashierController.orderService.update(woltOrder);
            }
        }
    }

    /**
     * Rejects the order, saves it, hides its button and rebuilds. REJECTED is not one of the
     * skipped statuses, so the tile is drawn again with no buttons.
     */
    private void refuseOrderButtonAction(AnchorPane orderAnchorPane, Order order, Button rejectOrderButton) {
        // Presses are ignored while the controller reports scrolling, so a drag over the board
        // does not change any order.
        if (!cashierController.scrolling) {
            orderVboxService.stopTimer();
            orderAnchorPane.setStyle("-fx-background-color: #90EE90");
            order.setOrderStatus(ORDER_STATUS.REJECTED);
            // The logged-in cashier is stored as the user who confirmed the order.
            order.setUserConfirmed((User) cashierController.activeConfig.getLoggedInCashier().get());
            cashierController.orderService.update(order);
            rejectOrderButton.setVisible(false);
            orderVBoxAction();
            orderVboxService.startTimer();
        }
    }

    /**
     * Moves the order to WAITING_FOR_PICKUP, takes stock for every unit, saves it, may print the
     * receipt, then rebuilds so the tile shows the finish button.
     */
    private void forPickupButtonAction(
            AnchorPane orderAnchorPane,
            Order order,
            Button showOrderButton,
            Button finishOrderButton,
            Button managementOrderButton
    ) {
        if (!cashierController.scrolling) {
            orderVboxService.stopTimer();
            order.setOrderStatus(ORDER_STATUS.WAITING_FOR_PICKUP);
            // Stock is taken once per unit for the main product and once per unit for each extra.
            // With quantity 3 and two extras that is 3 + 6 = 9 calls.
            for (OrderItem orderItem : order.getOrderItems()) {
                for (int i = 0; i < orderItem.getQuantity(); i++) {
                    cashierController.stockItemService.useAllStockItemsForProduct(orderItem.getMainProduct());
                    for (Product addProduct : orderItem.getAdditionalProducts()) {
                        cashierController.stockItemService.useAllStockItemsForProduct(addProduct);
                    }
                }
            }

            cashierController.orderService.update(order);

            // Printing needs both the order's own flag and an existing receipt; a null positive
            // receipt is skipped without error.
            if (order.shouldPrintReceiptOnPickupState()
                    && cashierController.receiptService.existsByOrderId(order.getId())) {
                Receipt receipt = cashierController.receiptService.findByOrderIdOnlyPositive(order.getId());
                if (receipt != null) {
                    cashierController.printReceipt(receipt);
                }
            }
            // These visibility changes touch the old buttons; the rebuild that follows draws fresh
            // ones based on the new status.
            showOrderButton.setVisible(false);
            finishOrderButton.setVisible(true);
            orderVBoxAction();
            orderVboxService.startTimer();
        }
    }

    /**
     * Marks the order DONE with the finishing cashier, saves it, then drops it from orders so the
     * rebuild leaves it off the board.
     */
    private void finishOrderButtonAction(AnchorPane orderAnchorPane, Order order) {
        if (!cashierController.scrolling) {
            orderVboxService.stopTimer();
            order.setOrderStatus(ORDER_STATUS.DONE);
            order.setUserFinished((User) cashierController.activeConfig.getLoggedInCashier().get());
            cashierController.orderService.update(order);
            // Removal is by object identity or equals on the same list given to loadNewOrders, so
            // the caller's list loses the order too.
            orders.remove(order);
            orderAnchorPane.setVisible(false);
            orderVBoxAction();
            orderVboxService.startTimer();
        }
    }

    private void createFXElementsByOrderStatus(Order order, AnchorPane orderAnchorPane,
                                               Button acceptOrderButton, Button finishOrderButton,
                                               Button managementOrderButton) {
        switch (order.getOrderStatus()) {
            case WAITING_FOR_CASHIER_APPROVEMENT -> managementOrderButton.setVisible(true);
            case CONFIRMED -> managementOrderButton.setVisible(true);
            case PREPARING -> {
                orderAnchorPane.setStyle("-fx-background-color: #90EE90; -fx-background-radius : 10 10 10 10;\n" +
                        "    -fx-font-size : 15px;\n" +
                        "    -fx-font-family: \"Century Gothic\";");

                orderAnchorPane.setPrefHeight(50);
                orderAnchorPane.setMinWidth(464);
                orderAnchorPane.setMaxWidth(464);
                acceptOrderButton.setVisible(false);
                finishOrderButton.setVisible(true);
                managementOrderButton.setVisible(true);
            }
            case WAITING_FOR_PICKUP -> {
                managementOrderButton.setVisible(true);
                orderAnchorPane.setStyle("-fx-background-color: #9FE2BF");
            }
        }
    }

    /**
     * Cancels the timer only if one was set, then empties the board; the collapsed strip and
     * extend button go with it.
     */
    public void stop() {
        if (timer != null) {
            timer.cancel();
        }
        ordersFlowPane.getChildren().clear();
    }

    /**
     * Sets the flag alone; the layout follows only on the next toggle, which reads this value to
     * choose the branch.
     */
    public void setFlowPaneExtended(final boolean isFlowPaneExtended) {
        this.isFlowPaneExtended = isFlowPaneExtended;
    }

    /**
     * Returns the live list, not a copy; changes made through it appear on the next rebuild.
     */
    public List<Order> getOrders() {
        return orders;
    }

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

    public OrderVboxService getOrderVboxService() {
        return orderVboxService;
    }

    /**
     * Returns the live list of collapsed ids that toggleCollapsed changes.
     */
    public List<String> getShowCollapsed() {
        return showCollapsed;
    }
}
