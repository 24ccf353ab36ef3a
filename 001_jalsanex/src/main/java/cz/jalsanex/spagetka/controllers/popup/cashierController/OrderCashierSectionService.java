/*
 * Loads the cashier screen's active orders and backs the order section widget with the actions it
 * triggers on them. The constructor stores its collaborators, loads ten icons through the image
 * factory and builds an OrderCashierSection with them and the controller's panes and fonts. It
 * then registers itself with the GraphicalSwitcherForMainThread singleton, enables the section and
 * does a first refresh. Each refresh queries orders in the statuses held in neededStatus, caches
 * them for getOrders and passes them to the section, which calls back here to update, prepare or
 * open an order.
 */
package cz.jalsanex.spagetka.controllers.popup.cashierController;

import cz.jalsanex.spagetka.PartnerServerRestClient;
import cz.jalsanex.spagetka.controllers.CashierController;
import cz.jalsanex.spagetka.controllers.layout.cashierController.OrderCashierSection;
import cz.jalsanex.spagetka.factory.ImageFactory;
import cz.jalsanex.spagetka.models.Order;
import cz.jalsanex.spagetka.models.OrderItem;
import cz.jalsanex.spagetka.models.Product;
import cz.jalsanex.spagetka.models.Receipt;
import cz.jalsanex.spagetka.models.User;
import cz.jalsanex.spagetka.models.config.CashierConfig;
import cz.jalsanex.spagetka.models.enums.ORDER_STATUS;
import cz.jalsanex.spagetka.service.OrderService;
import cz.jalsanex.spagetka.service.ReceiptService;
import cz.jalsanex.spagetka.service.StockItemService;
import cz.jalsanex.spagetka.service.cashier.grapchical.GraphicalSwitcherForMainThread;
import cz.jalsanex.spagetka.utils.ExceptionHandler;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.scene.image.Image;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Business logic for the order section of the cashier screen.
 */
public class OrderCashierSectionService
{
    private static final Logger log = LoggerFactory.getLogger(OrderCashierSectionService.class);
    /**
     * Spring can inject this field, but the full constructor also assigns it directly, so either
     * path sets it.
     */
    @Autowired
    private OrderService orderService;
    @Autowired
    private PartnerServerRestClient partnerServerRestClient;
    private ImageFactory imageFactory;
    private CashierController cashierController;
    private CashierConfig activeConfig;
    private StockItemService stockItemService;
    private ReceiptService receiptService;
    /**
     * Holds the result of the last query and is replaced on every refresh; it stays empty until
     * the first refresh succeeds.
     */
    private List<Order> orders = new ArrayList<>();
    /**
     * Only orders in these four statuses are requested for display; Arrays.asList gives a
     * fixed-size list.
     */
    private final List<ORDER_STATUS> neededStatus = Arrays.asList(
            ORDER_STATUS.CONFIRMED,
            ORDER_STATUS.PREPARING,
            ORDER_STATUS.WAITING_FOR_PICKUP,
            ORDER_STATUS.WAITING_FOR_DELIVERY
    );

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

    public OrderCashierSectionService(CashierController cashierController, OrderService orderService,
                                      PartnerServerRestClient partnerServerRestClient, ImageFactory imageFactory, CashierConfig cashierConfig,
                                      StockItemService stockItemService, ReceiptService receiptService)
    {
        try
        {
            this.cashierController = cashierController;
            this.orderService = orderService;
            this.partnerServerRestClient = partnerServerRestClient;
            this.imageFactory = imageFactory;
            this.activeConfig = cashierConfig;
            this.stockItemService = stockItemService;
            this.receiptService = receiptService;

            // If any step from here on throws, the remaining steps are skipped and the exception
            // is only logged, so the section may never be built or filled.
            imageTakeAway = (Image) imageFactory.create("/resources/images/take_away_32.png").get();
            imageEatIn = (Image) imageFactory.create("/resources/images/eat_in_32.png").get();
            imageDelivery = (Image) imageFactory.create("/resources/images/delivery_32.png").get();
            imagePickup = (Image) imageFactory.create("/resources/images/pickup_32.png").get();
            imageOnline = (Image) imageFactory.create("/resources/images/globe_32.png").get();
            imageUnknown = (Image) imageFactory.create("/resources/images/question-sign_32.png").get();
            imageCustomerNote = (Image) imageFactory.create("/resources/images/note_red_32.png").get();
            imageFirstOrder = (Image) imageFactory.create("/resources/images/number-1_32.png").get();
            imageNotRegistered = (Image) imageFactory.create("/resources/images/no-account_32.png").get();
            imageNoPhone = (Image) imageFactory.create("/resources/images/no-phone_32.png").get();

            orderCashierSection = new OrderCashierSection(this, cashierController.getOrdersFlowPane(),
                    cashierController.getOrderScrollPane(), cashierController.normalFont, cashierController.titleFont,
                    cashierController.subtitleFont, imageEatIn, imageTakeAway, imageDelivery,
                    imagePickup, imageOnline, imageUnknown, imageCustomerNote, imageFirstOrder, imageNotRegistered,
                    imageNoPhone);

            // Runs in this order: register with the switcher, enable the section, then refresh so
            // the new pane is filled at once.
            GraphicalSwitcherForMainThread.getInstance().setOrderCashierSectionService(this);
            GraphicalSwitcherForMainThread.getInstance().enableOrderCashierSection();
            refreshOrderSection();
        } catch (Exception e)
        {
            ExceptionHandler.logException(e);
        }
    }

    public void refreshOrderSection()
    {
        // This local shadows the field, but getOrdersFromDb also stores the same list in the
        // field.
        List<Order> orders = getOrdersFromDb();
        orderCashierSection.loadNewOrders(orders);
    }

    private List<Order> getOrdersFromDb()
    {
        orders = orderService.getOrdersToBeFinishedFrom6AmToNextDay6AmWithTHESEOrderStatuses(neededStatus);
        return orders;
    }

    public void clean()
    {
        // Removes only the displayed nodes; the cached orders list keeps its contents.
        cashierController.getOrdersFlowPane().getChildren().clear();
    }

    public void switchToOrderManagementScene(String orderId)
    {
        // The section is disabled before the controller switches to order management with its
        // config and the order id.
        GraphicalSwitcherForMainThread.getInstance().disableOrderCashierSection();
        cashierController.switchToOrderManagementSceneWithOrder(cashierController.config,
                orderId);
    }

    public void updateOrder(Order order)
    {
        orderService.update(order);
    }

    public User getLoggedUser()
    {
        return this.activeConfig.getLoggedInCashier().get();
    }

    /**
     * Marks the order as waiting for pickup, consumes stock for all its products
     * and prints the receipt if the order requires it.
     *
     * @param order order to prepare for pickup
     */
    public void prepareOrderForPickup(Order order)
    {
        // The new status is held only in memory until updateOrder persists it after all stock has
        // been consumed.
        order.setOrderStatus(ORDER_STATUS.WAITING_FOR_PICKUP);
        for (OrderItem orderItem : order.getOrderItems())
        {
            // Stock is used once per unit, for the main product and for each additional product.
            // For example, quantity 2 with one extra product makes four consumption calls.
            for (int i = 0; i < orderItem.getQuantity(); i++) {
                stockItemService.useAllStockItemsForProduct(orderItem.getMainProduct());
                for (Product addProduct : orderItem.getAdditionalProducts())
                {
                    stockItemService.useAllStockItemsForProduct(addProduct);
                }
            }
        }
        updateOrder(order);
        // Printing happens only when the order asks for it on pickup and a receipt exists for its
        // id. The positive-only lookup can still return null, which is checked before printing.
        if(order.shouldPrintReceiptOnPickupState() && receiptService.existsByOrderId(order.getId()))
        {
            Receipt receipt = receiptService.findByOrderIdOnlyPositive(order.getId());
            if (receipt != null){
                cashierController.printReceipt(receipt);
            }
        }
    }

    public List<String> getCollapsedOrders()
    {
        return activeConfig.getCollapsedOrders();
    }

    /**
     * Looks the key up in the controller's strings bundle.
     */
    public String getValueFromProperties(String key){
        return cashierController.strings.getString(key);
    }

    public String getCurrencySymbol(){
        // The kiosk currency's symbol is rendered for the cashier's selected locale.
        return activeConfig.getKioskInfo().getCurrency().getSymbol(activeConfig.getSelectedLocale());
    }

    /**
     * Determine if is order late
     *
     * @param order for which you want to know if is late
     *
     * @return true if order is late
     */
    public boolean isOrderLate(Order order)
    {
        // Parses the finish time from its string form, so that text must be an ISO local date-time
        // that LocalDateTime.parse accepts.
        LocalDateTime finishTime = LocalDateTime.parse(order.getToBeFinishedDateTime().toString());
        boolean stillInTime = LocalDateTime.now().isBefore(finishTime);
        // An order is late once now is not before its finish time, including the exact finish
        // instant, unless it is already waiting for pickup or delivery. With a finish time of
        // 12:00 and a time of 12:05, a PREPARING order is late but a WAITING_FOR_PICKUP one is
        // not.
        return !stillInTime && order.getOrderStatus() != ORDER_STATUS.WAITING_FOR_PICKUP && order.getOrderStatus() != ORDER_STATUS.WAITING_FOR_DELIVERY;
    }

    /**
     * Replacing the factory here does not reload the icons, which are already loaded and handed to
     * the section in the constructor.
     */
    @Autowired
    public void setImageFactory(ImageFactory imageFactory)
    {
        this.imageFactory = imageFactory;
    }

    /**
     * This constructor sets nothing beyond the field defaults and whatever Spring injects, and it
     * builds no section, so refreshOrderSection needs the full constructor first.
     */
    public OrderCashierSectionService(){}

    public OrderService getOrderService() {
        return orderService;
    }

    public List<Order> getOrders() {
        return orders;
    }
}
