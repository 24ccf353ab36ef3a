/*
 * Loads the cashier screen's list of active orders and passes actions from that view to the order,
 * pickup and config services. The constructor stores its collaborators, loads the icons, builds an
 * OrderCashierSection wired to this view model and the controller's panes and fonts, registers
 * itself with the GraphicalSwitcherForMainThread singleton, enables the section and runs a first
 * refresh. Each refreshOrderSection call fetches the orders whose status is in neededStatus,
 * caches them in the orders field and hands them to the view. The other public methods are thin
 * forwards that the section calls back into, plus an isOrderLate check used to flag overdue
 * orders.
 */
package cz.jalsanex.spagetka.controllers.popup.cashierController;

import cz.jalsanex.spagetka.PartnerServerRestClient;
import cz.jalsanex.spagetka.controllers.CashierController;
import cz.jalsanex.spagetka.controllers.layout.cashierController.OrderCashierSection;
import cz.jalsanex.spagetka.factory.ImageFactory;
import cz.jalsanex.spagetka.models.Order;
import cz.jalsanex.spagetka.models.User;
import cz.jalsanex.spagetka.models.config.CashierConfig;
import cz.jalsanex.spagetka.models.enums.ORDER_STATUS;
import cz.jalsanex.spagetka.service.OrderService;
import cz.jalsanex.spagetka.service.ReceiptService;
import cz.jalsanex.spagetka.service.StockItemService;
import cz.jalsanex.spagetka.service.cashier.OrderPickupService;
import cz.jalsanex.spagetka.service.cashier.grapchical.GraphicalSwitcherForMainThread;
import cz.jalsanex.spagetka.utils.ExceptionHandler;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.scene.image.Image;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrderCashierSectionViewModel {
    private static final Logger log = LoggerFactory.getLogger(OrderCashierSectionViewModel.class);
    private OrderService orderService;
    private PartnerServerRestClient partnerServerRestClient;
    private ImageFactory imageFactory;
    private CashierController cashierController;
    private CashierConfig activeConfig;
    private StockItemService stockItemService;
    private ReceiptService receiptService;
    private OrderPickupService orderPickupService;


    private List<Order> orders = new ArrayList<>();
    /**
     * Only orders in one of these four statuses are fetched. Any other status is left out of the
     * section.
     */
    private final List<ORDER_STATUS> neededStatus = Arrays.asList(ORDER_STATUS.CONFIRMED, ORDER_STATUS.PREPARING, ORDER_STATUS.WAITING_FOR_PICKUP, ORDER_STATUS.WAITING_FOR_DELIVERY);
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
    private OrderCashierSection orderCashierSection;

    /**
     * The order of steps matters: the icons must exist before the section is built, because they
     * go into its constructor, and the section must exist before refreshOrderSection, which calls
     * loadNewOrders on it. If any step throws, the remaining steps are skipped and the exception
     * is only logged. The object can then be left with null fields, for example a null
     * orderCashierSection.
     */
    public OrderCashierSectionViewModel(CashierController cashierController, OrderService orderService, PartnerServerRestClient partnerServerRestClient, ImageFactory imageFactory, CashierConfig activeConfig, StockItemService stockItemService, ReceiptService receiptService, OrderPickupService orderPickupService) {
        try {
            this.cashierController = cashierController;
            this.orderService = orderService;
            this.partnerServerRestClient = partnerServerRestClient;
            this.imageFactory = imageFactory;
            this.activeConfig = activeConfig;
            this.stockItemService = stockItemService;
            this.receiptService = receiptService;
            this.orderPickupService = orderPickupService;
            // Each factory result is unwrapped with get() and cast to Image. A failure on any icon
            // ends construction through the catch below.
            this.imageTakeAway = (Image) imageFactory.create("/resources/images/take_away_32.png").get();
            this.imageEatIn = (Image) imageFactory.create("/resources/images/eat_in_32.png").get();
            this.imageDelivery = (Image) imageFactory.create("/resources/images/delivery_32.png").get();
            this.imagePickup = (Image) imageFactory.create("/resources/images/pickup_32.png").get();
            this.imageOnline = (Image) imageFactory.create("/resources/images/globe_32.png").get();
            this.imageUnknown = (Image) imageFactory.create("/resources/images/question-sign_32.png").get();
            this.imageCustomerNote = (Image) imageFactory.create("/resources/images/note_red_32.png").get();
            this.imageFirstOrder = (Image) imageFactory.create("/resources/images/number-1_32.png").get();
            this.imageNotRegistered = (Image) imageFactory.create("/resources/images/no-account_32.png").get();
            this.imageNoPhone = (Image) imageFactory.create("/resources/images/no-phone_32.png").get();
            this.orderCashierSection = new OrderCashierSection(this, cashierController.getOrdersFlowPane(), cashierController.getOrderScrollPane(), cashierController.normalFont, cashierController.titleFont, cashierController.subtitleFont, imageEatIn, imageTakeAway, imageDelivery, imagePickup, imageOnline, imageUnknown, imageCustomerNote, imageFirstOrder, imageNotRegistered, imageNoPhone);
            GraphicalSwitcherForMainThread.getInstance().setOrderCashierSectionViewModel(this);
            GraphicalSwitcherForMainThread.getInstance().enableOrderCashierSection();
            refreshOrderSection();
        } catch (Exception e) {
            ExceptionHandler.logException(e);
        }
    }

    /**
     * Replaces both the cached list and the view's content on every call, so it can be called
     * again whenever the orders change.
     */
    public void refreshOrderSection() {
        List<Order> orders = getOrdersFromDb();
        orderCashierSection.loadNewOrders(orders);
    }

    /**
     * Besides returning the list, this overwrites the orders field, so getOrders always reflects
     * the latest refresh.
     */
    private List<Order> getOrdersFromDb() {
        orders = orderService.getOrdersToBeFinishedFrom6AmToNextDay6AmWithTHESEOrderStatuses(neededStatus);
        return orders;
    }

    /**
     * Removes only the order nodes from the flow pane. The cached orders list is left as it is.
     */
    public void clean() {
        cashierController.getOrdersFlowPane().getChildren().clear();
    }

    /**
     * Disables the section on the switcher before asking the controller to open the management
     * scene for the given order id with the controller's config.
     */
    public void switchToOrderManagementScene(String orderId) {
        GraphicalSwitcherForMainThread.getInstance().disableOrderCashierSection();
        cashierController.switchToOrderManagementSceneWithOrder(cashierController.config, orderId);
    }

    public void updateOrder(Order order) {
        orderService.update(order);
    }

    public User getLoggedUser() {
        return activeConfig.getLoggedInCashier().get();
    }

    public void prepareOrderForPickup(Order order) {
        orderPickupService.prepareOrderForPickup(order);
    }

    public List<String> getCollapsedOrders() {
        return activeConfig.getCollapsedOrders();
    }

    public String getValueFromProperties(String key) {
        return cashierController.strings.getString(key);
    }

    public String getCurrencySymbol() {
        return activeConfig.getKioskInfo().getCurrency().getSymbol(activeConfig.getSelectedLocale());
    }

    /**
     * An order counts as late once the current time is no longer before its finish time (exactly
     * at the finish time it is already late), unless it is already waiting for pickup or delivery.
     * Example: finish 12:00, now 12:05, status PREPARING gives true, while the same times with
     * WAITING_FOR_DELIVERY give false. The finish time is parsed back from its toString form, so
     * that form must be an ISO local date-time.
     */
    public boolean isOrderLate(Order order) {
        LocalDateTime finishTime = LocalDateTime.parse(order.getToBeFinishedDateTime().toString());
        boolean stillInTime = LocalDateTime.now().isBefore(finishTime);
        return !stillInTime && order.getOrderStatus() != ORDER_STATUS.WAITING_FOR_PICKUP && order.getOrderStatus() != ORDER_STATUS.WAITING_FOR_DELIVERY;
    }

    /**
     * With this constructor every collaborator and the section stay null. Only getOrders, which
     * returns the initial empty list, and isOrderLate, which reads no fields, avoid them.
     */
    public OrderCashierSectionViewModel() {

    }

    public OrderService getOrderService() {
        return orderService;
    }

    /**
     * Returns the field itself, holding the result of the last refresh, not a copy.
     */
    public List<Order> getOrders() {
        return orders;
    }
}
