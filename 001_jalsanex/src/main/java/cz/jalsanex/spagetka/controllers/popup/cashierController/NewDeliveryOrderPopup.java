/*
 * Shows delivery orders awaiting cashier approval in a JavaFX popup, one card per order with
 * accept and reject buttons and a countdown that auto-accepts the order when time runs out.
 * loadPopup shows the popup over the cashier stage, loads the orders and puts them into an
 * observable list. A listener on that list schedules updateOrders on the FX thread, which rebuilds
 * the flow pane from the list. Per-order widgets are cached in three maps keyed by order id;
 * createOrderVBox fills them and resolveOrder empties them. resolveOrder also removes the order
 * from the list, which triggers another rebuild, and the popup hides once the list is empty.
 */
package cz.jalsanex.spagetka.controllers.popup.cashierController;

import cz.jalsanex.spagetka.controllers.CashierController;
import cz.jalsanex.spagetka.models.Order;
import cz.jalsanex.spagetka.models.OrderItem;
import cz.jalsanex.spagetka.models.enums.ORDER_STATUS;
import cz.jalsanex.spagetka.models.gui.buttons.CancelButton;
import cz.jalsanex.spagetka.models.gui.buttons.ConfirmButton;
import cz.jalsanex.spagetka.service.OrderService;
import cz.jalsanex.spagetka.utils.FormatUtils;
import cz.jalsanex.spagetka.utils.LayoutUtils;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Popup;
import javafx.util.Duration;

public class NewDeliveryOrderPopup extends Popup {

    private final CashierController cashierController;
    private final OrderService orderService;

    private AnchorPane popupAnchor = new AnchorPane();
    private FlowPane orderFlowPane = new FlowPane();

    /**
     * Cache of built order cards by order id; a key being present means the card exists and its
     * countdown timeline is already running, so rebuilds reuse it instead of restarting the timer.
     */
    private Map<String, VBox> orderBoxesMap = new HashMap<>();
    /**
     * Holds the countdown label of each current card; the timeline compares its own label against
     * this entry by identity to tell whether its card is still live.
     */
    private Map<String, Label> countdownLabelsMap = new HashMap<>();
    private Map<String, ProgressIndicator> progressIndicatorsMap = new HashMap<>();

    /**
     * Every change to this list (setAll in loadPopup, removeIf in resolveOrder) fires the listener
     * registered in the constructor and queues a full rebuild.
     */
    private ObservableList<Order> relevantOrders = FXCollections.observableArrayList();
    private final List<ORDER_STATUS> neededStatuses = Arrays.asList(ORDER_STATUS.WAITING_FOR_CASHIER_APPROVEMENT);

    public NewDeliveryOrderPopup(CashierController cashierController, OrderService orderService){
        this.cashierController = cashierController;
        this.orderService = orderService;

        int popupWidth = 700;
        int popupHeight = 700;

        // The 100 px top and bottom insets leave room for the title label above the list and a
        // margin below it.
        AnchorPane.setTopAnchor(orderFlowPane, 100.0);
        AnchorPane.setLeftAnchor(orderFlowPane, 25.0);
        AnchorPane.setRightAnchor(orderFlowPane, 25.0);
        AnchorPane.setBottomAnchor(orderFlowPane, 100.0);

        popupAnchor.getChildren().add(orderFlowPane);
        popupAnchor.getStyleClass().add("login_anchor_pane");

        // Nadpis
        Label titleLabel = new Label("Nová objednávka rozvozu");
        titleLabel.setFont(cashierController.titleFont);

        popupAnchor.getChildren().add(titleLabel);

        // updateOrders runs later via Platform.runLater and reads the list's contents at that
        // moment, not the change itself; when resolveOrder edits the list during a rebuild, this
        // listener only queues another rebuild instead of re-entering updateOrders.
        relevantOrders.addListener((ListChangeListener<Order>) change -> {
            System.out.println("[WOLT-DEBUG-POPUP] Relevant orders listener called");
            Platform.runLater(() -> {
                System.out.println("[WOLT-DEBUG-POPUP] Thread for update started");
                updateOrders(relevantOrders);
                System.out.println("[WOLT-DEBUG-POPUP] Thread for update finished");
            });
        });

        orderFlowPane.setVgap(20);

        getContent().add(popupAnchor);
    }

    /**
     * The popup is shown before the query runs; if no orders come back it is hidden straight away
     * instead of waiting for the deferred rebuild.
     */
    public void loadPopup(){
        System.out.println("[WOLT-DEBUG-POPUP] Loading popup");
        show(cashierController.stage);
        System.out.println("[WOLT-DEBUG-POPUP] Stage showed, getting orders");

        List<Order> orders = getOrdersFromDb();

        relevantOrders.setAll(orders);
        if(relevantOrders.isEmpty()){
            hidePopup();
        }
    }

    private List<Order> getOrdersFromDb(){
        return orderService.getOrdersToBeFinishedFrom6AmToNextDay6AmWithTHESEOrderStatuses(neededStatuses);
    }

    /**
     * Clears the pane, drops the cards of orders no longer in the list, builds cards for new ids,
     * then re-adds every card in list order; an empty list hides the popup and returns before any
     * of that.
     */
    private void updateOrders(ObservableList<Order> relevantOrders) {
        System.out.println("[WOLT-DEBUG-POPUP-UPDATE] Update started, clearing children");
        orderFlowPane.getChildren().clear();
        System.out.println("[WOLT-DEBUG-POPUP-UPDATE] Children cleared, getting orders");
        System.out.println("[WOLT-DEBUG-POPUP-UPDATE] Got orders");
        System.out.println("[WOLT-DEBUG-POPUP-UPDATE] Orders count: " + relevantOrders.size());
        if(relevantOrders.isEmpty()){
            System.out.println("[WOLT-DEBUG-POPUP-UPDATE] Relevant orders is empty, hiding popup");
            hidePopup();
            System.out.println("[WOLT-DEBUG-POPUP-UPDATE] Popup hidden");
            return;
        }

        // Odstraň staré objednávky (kopie klíčů, protože resolveOrder mapu mění)
        for (String orderId : new ArrayList<>(orderBoxesMap.keySet())) {
            System.out.println("[WOLT-DEBUG-POPUP-UPDATE] Looping map");
            System.out.println("[WOLT-DEBUG-POPUP-UPDATE] Now processing order " + orderId);
            // For these stale ids resolveOrder's removeIf matches nothing in the list, so it only
            // removes the card and the map entries.
            if (relevantOrders.stream().noneMatch(order -> order.getId().equals(orderId))) {
                System.out.println("[WOLT-DEBUG-POPUP-UPDATE] No match, calling resolve");
                resolveOrder(orderId);
                System.out.println("[WOLT-DEBUG-POPUP-UPDATE] Resolve finished");
            }
        }

        // Přidej objednávky
        for (Order order : relevantOrders) {
            System.out.println("[WOLT-DEBUG-POPUP-UPDATE] Looping relevant orders");
            System.out.println("[WOLT-DEBUG-POPUP-UPDATE] Now processing: " + order.getId() +" | "+ order.getOrderNumber());
            String orderId = order.getId();

            // Only unseen ids get a new card, so an order that stays in the list keeps its
            // existing countdown instead of restarting it.
            if (!orderBoxesMap.containsKey(orderId)) {
                System.out.println("[WOLT-DEBUG-POPUP-UPDATE] No match in map 2");
                System.out.println("[WOLT-DEBUG-POPUP-UPDATE] Creatiung orderVBox");
                createOrderVBox(order);
                System.out.println("[WOLT-DEBUG-POPUP-UPDATE] OrderVBox created");
            } 
            System.out.println("[WOLT-DEBUG-POPUP-UPDATE] Adding child to pane");
            // The pane was cleared at the top of this method, so re-adding each cached card cannot
            // duplicate it; the card exists here because createOrderVBox has just stored it if it
            // was missing.
            orderFlowPane.getChildren().add(orderBoxesMap.get(orderId));
            System.out.println("[WOLT-DEBUG-POPUP-UPDATE] Finished");
        }
    }

    /**
     * Builds one order card (number, price, item rows, progress ring, countdown label and
     * buttons), registers it in all three maps under the order id, and starts its countdown last.
     */
    private void createOrderVBox(Order order) {
        System.out.println("[WOLT-DEBUG-POPUP-CREATE] Started, setting variables");
        String orderId = order.getId();
        VBox orderVBox = new VBox();
        HBox headerHBox = new HBox();

        orderVBox.setPrefWidth(650);
        orderVBox.setPrefHeight(100);
        orderVBox.getStyleClass().add("orderVBox");
        System.out.println("[WOLT-DEBUG-POPUP-CREATE] 2");
        Label label = new Label("Č. obj.: " + order.getOrderNumber());
        // Odpočet pro přijmutí
        Label countdownLabel = new Label();
        System.out.println("[WOLT-DEBUG-POPUP-CREATE] 3");
        // Cena objednávky
        Label priceLabel = new Label("Cena: " + FormatUtils.formatCurrency(order.getTotalPrice(), cashierController.activeConfig.getKioskInfo().getCurrency().getSymbol(cashierController.activeConfig.getSelectedLocale())));
        System.out.println("[WOLT-DEBUG-POPUP-CREATE] 4");
        // Proaací kroužek pro odpočet
        ProgressIndicator progressIndicator = new ProgressIndicator(1.0);
        // Hides the ring's percentage text so only the shrinking circle shows the time left.
        progressIndicator.setStyle(".percentage { visibility: hidden; }"+".text { visibility: hidden; }");
        System.out.println("[WOLT-DEBUG-POPUP-CREATE] 5");
        headerHBox.getChildren().addAll(label);
        System.out.println("[WOLT-DEBUG-POPUP-CREATE] 6");
        VBox orderItemsVBox = new VBox();

        
        for(OrderItem orderItem : order.getOrderItems()){
            System.out.println("[WOLT-DEBUG-POPUP-CREATE] Adding order items");
            System.out.println("[WOLT-DEBUG-POPUP-CREATE] Now processing: " + orderItem.getId() + " | " + orderItem.getDisplayName());
            HBox orderItemsHBox = LayoutUtils.createOrderItemsList(orderItem, cashierController.activeConfig.getKioskInfo().getCurrency().getSymbol(cashierController.activeConfig.getSelectedLocale()));
            System.out.println("[WOLT-DEBUG-POPUP-CREATE] 7");
            orderItemsVBox.getChildren().add(orderItemsHBox);
            System.out.println("[WOLT-DEBUG-POPUP-CREATE] 8");
        }
        System.out.println("[WOLT-DEBUG-POPUP-CREATE] 9");
        HBox buttonsHBox = new HBox();
        buttonsHBox.getStyleClass().add("buttonsHBox");
        System.out.println("[WOLT-DEBUG-POPUP-CREATE] 10");
        ConfirmButton acceptButton = new ConfirmButton("Přijmout");
        // Accepting stores the CONFIRMED status first, then resolveOrder removes the card and the
        // list entry; hiding the buttons afterwards acts on a card that is already detached from
        // the pane.
        acceptButton.setOnMouseClicked(event -> Platform.runLater(() -> {
            System.out.println("[WOLT-DEBUG-POPUP-CREATE] 11");
            acceptOrder(order);
            System.out.println("[WOLT-DEBUG-POPUP-CREATE] 12");
            resolveOrder(orderId);
            System.out.println("[WOLT-DEBUG-POPUP-CREATE] 13");
            buttonsHBox.setVisible(false);
            System.out.println("[WOLT-DEBUG-POPUP-CREATE] 14");
        }));
        CancelButton rejectButton = new CancelButton("Odmítnout");
        rejectButton.setOnMouseClicked(event -> Platform.runLater(() -> {
            System.out.println("[WOLT-DEBUG-POPUP-CREATE] 15");
            rejectOrder(order);
            System.out.println("[WOLT-DEBUG-POPUP-CREATE] 16");
            resolveOrder(orderId);
            System.out.println("[WOLT-DEBUG-POPUP-CREATE] 17");
            buttonsHBox.setVisible(false);
            System.out.println("[WOLT-DEBUG-POPUP-CREATE] 18");
        }));
        System.out.println("[WOLT-DEBUG-POPUP-CREATE] 19");
        buttonsHBox.setSpacing(20);
        buttonsHBox.getChildren().addAll(progressIndicator,countdownLabel,acceptButton,rejectButton);
        System.out.println("[WOLT-DEBUG-POPUP-CREATE] 20");
        orderVBox.setSpacing(10);
        orderVBox.getChildren().addAll(headerHBox, priceLabel, orderItemsVBox, buttonsHBox);
        System.out.println("[WOLT-DEBUG-POPUP-CREATE] 21");
        orderBoxesMap.put(orderId, orderVBox);
        System.out.println("[WOLT-DEBUG-POPUP-CREATE] 22");
        countdownLabelsMap.put(orderId, countdownLabel);
        System.out.println("[WOLT-DEBUG-POPUP-CREATE] 23");
        progressIndicatorsMap.put(orderId, progressIndicator);
        System.out.println("[WOLT-DEBUG-POPUP-CREATE] 24");
        startCountdown(order.getExpectedResponseTime(), countdownLabel, progressIndicator, order);
        System.out.println("[WOLT-DEBUG-POPUP-CREATE] 25");
    }

    /**
     * totalDuration is read once and used as the fixed denominator for the ring. For example, if
     * 60 seconds remain at creation, then 30 seconds later the ring shows 30 / 60 = 0.5. If the
     * order is already due, remaining is 0 on the first tick, so the division branch is never
     * reached.
     */
    private void startCountdown(LocalDateTime expectedResponseTime, Label countdownLabel, ProgressIndicator progressIndicator, Order order){
        System.out.println("[WOLT-DEBUG-POPUP-START] A");
        int totalDuration = (int) getRemainingSeconds(expectedResponseTime);
        System.out.println("[WOLT-DEBUG-POPUP-START] B");
        // The KeyFrame handler needs to stop its own timeline, but the timeline is created with
        // that handler, so the reference is filled in afterwards through this holder.
        AtomicReference<Timeline> timelineRef = new AtomicReference<>();
        System.out.println("[WOLT-DEBUG-POPUP-START] C");
        // Ticks every 0.1 s, so the whole-second label changes within about a tenth of a second of
        // the real boundary.
        Timeline timeline = new Timeline(new KeyFrame(Duration.seconds(0.1), event -> {
            System.out.println("[WOLT-DEBUG-POPUP-START] D");
            long remainingSeconds = getRemainingSeconds(expectedResponseTime);
            System.out.println("[WOLT-DEBUG-POPUP-START] E");
            if (remainingSeconds <= 0) {
                System.out.println("[WOLT-DEBUG-POPUP-START] F");
                countdownLabel.setText("Time's up!");
                progressIndicator.setProgress(0.0); // Reset progress bar
                // Auto-accepts only if the order is still waiting and the map still holds this
                // exact label; after a manual accept or reject the entry is gone, so the order is
                // not updated twice.
                if(order.getOrderStatus().equals(ORDER_STATUS.WAITING_FOR_CASHIER_APPROVEMENT)
                        && countdownLabelsMap.get(order.getId()) == countdownLabel){
                    System.out.println("[WOLT-DEBUG-POPUP-START] G");
                    resolveOrder(order.getId());
                    System.out.println("[WOLT-DEBUG-POPUP-START] H");
                    acceptOrder(order);
                    System.out.println("[WOLT-DEBUG-POPUP-START] I");
                }
                System.out.println("[WOLT-DEBUG-POPUP-START] J");
                // The timeline stops in every expired case, including when the card was already
                // resolved, so finished cards leave no running timers.
                timelineRef.get().stop();
                System.out.println("[WOLT-DEBUG-POPUP-START] K");
            } else {
                System.out.println("[WOLT-DEBUG-POPUP-START] L");
                countdownLabel.setText(remainingSeconds + "s");
                System.out.println("[WOLT-DEBUG-POPUP-START] M");
                progressIndicator.setProgress((double) remainingSeconds / totalDuration);
                System.out.println("[WOLT-DEBUG-POPUP-START] N");
            }
        }));
        System.out.println("[WOLT-DEBUG-POPUP-START] O");
        timelineRef.set(timeline);
        System.out.println("[WOLT-DEBUG-POPUP-START] P");
        // A cycle count of -1 equals Timeline.INDEFINITE: the frame repeats until stop() is called
        // above.
        timeline.setCycleCount(-1); // Nekonečný loop
        System.out.println("[WOLT-DEBUG-POPUP-START] Q");
        timeline.play();
        System.out.println("[WOLT-DEBUG-POPUP-START] R");
    }

    /**
     * Removes the card node, its map entries and the matching list entry, in that order. The last
     * step fires the list listener, and the resulting rebuild hides the popup when nothing is
     * left. An unknown id removes nothing.
     */
    private void resolveOrder(String orderId){
        System.out.println("[WOLT-DEBUG-POPUP-RESOLVE] Started resolve, removing child from flowpane");
        orderFlowPane.getChildren().remove(orderBoxesMap.get(orderId));

        System.out.println("[WOLT-DEBUG-POPUP-RESOLVE] Removing from map");
        removeOrderFromMaps(orderId);
        System.out.println("[WOLT-DEBUG-POPUP-RESOLVE] Removing from relevantOrders");
        relevantOrders.removeIf(order -> order.getId().equals(orderId));
    }

    private void removeOrderFromMaps(String orderId) {
        System.out.println("[WOLT-DEBUG-POPUP-REMOVEMAPS] Started removal from maps");
        orderBoxesMap.remove(orderId);
        System.out.println("[WOLT-DEBUG-POPUP-REMOVEMAPS] Removed 1");
        countdownLabelsMap.remove(orderId);
        System.out.println("[WOLT-DEBUG-POPUP-REMOVEMAPS] Removed 2");
        progressIndicatorsMap.remove(orderId);
        System.out.println("[WOLT-DEBUG-POPUP-REMOVEMAPS] Removed 3");
    }

    /**
     * Changes the status on the given Order object itself, then saves it through the controller's
     * order service.
     */
    private void acceptOrder(Order order){
        System.out.println("[WOLT-DEBUG-POPUP-ACCEPT] Setting orde status to Confirmed");
        order.setOrderStatus(ORDER_STATUS.CONFIRMED);
        System.out.println("[WOLT-DEBUG-POPUP-ACCEPT] Updating order");
        cashierController.orderService.update(order);
        System.out.println("[WOLT-DEBUG-POPUP-ACCEPT] Finished");
    }

    private void rejectOrder(Order order){
        System.out.println("[WOLT-DEBUG-POPUP-REJECT] Setting orde status to Rejected");
        order.setOrderStatus(ORDER_STATUS.REJECTED);
        System.out.println("[WOLT-DEBUG-POPUP-REJECT] Updating order");
        cashierController.orderService.update(order);
        System.out.println("[WOLT-DEBUG-POPUP-REJECT] Finished");
    }

    // Výpočet zbývajících sekund
    private long getRemainingSeconds(LocalDateTime expectedResponseTime) {
        LocalDateTime expiryTime = expectedResponseTime.minusSeconds(1);
        return Math.max(0, java.time.temporal.ChronoUnit.SECONDS.between(LocalDateTime.now(), expiryTime));
    }

    /**
     * Used both by loadPopup and by updateOrders to close the popup once no orders are waiting.
     */
    public void hidePopup(){
        hide();
    }
}
