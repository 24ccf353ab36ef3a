/*
 * Polls the order service every five seconds on a daemon timer and drives the cashier's order list
 * from the result. The constructor fetches the services, loads the icons, builds the OrderVBox and
 * marks preloaded open orders in showOrders; startTimer must follow before any polling happens.
 * Each tick loads orders through the to-be-finished query, excluding done, cancelled,
 * waiting-for-payment and rejected ones. If any exist, it announces them, prints stickers, issues
 * gift voucher codes, creates missing receipts, evaluates customers and then hands the list to the
 * OrderVBox on the JavaFX thread. Cash orders waiting for payment are announced separately on
 * every tick.
 */
package cz.jalsanex.spagetka.controllers.popup.cashierController;

import cz.jalsanex.spagetka.DTO.CustomerDetailsDTO;
import cz.jalsanex.spagetka.DTO.discountCodes.DiscountCodeCreateResponse;
import cz.jalsanex.spagetka.PartnerServerRestClient;
import cz.jalsanex.spagetka.controllers.CashierController;
import cz.jalsanex.spagetka.controllers.layout.cashierController.OrderVBox;
import cz.jalsanex.spagetka.factory.ImageFactory;
import cz.jalsanex.spagetka.models.Order;
import cz.jalsanex.spagetka.models.OrderItem;
import cz.jalsanex.spagetka.models.config.PrinterConfig;
import cz.jalsanex.spagetka.models.enums.ORDER_STATUS;
import cz.jalsanex.spagetka.models.enums.PAYMENT_METHOD;
import cz.jalsanex.spagetka.service.OrderService;
import cz.jalsanex.spagetka.utils.ApplicationContextUtils;
import cz.jalsanex.spagetka.utils.ExceptionHandler;
import cz.jalsanex.spagetka.utils.LabelPrinter;
import cz.jalsanex.spagetka.utils.ReceiptPrinter;
import cz.jalsanex.spagetka.utils.ResourceHelper;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.scene.image.Image;
import javafx.scene.media.Media;
import javafx.scene.media.MediaPlayer;
import javafx.util.Duration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;

public class OrderVboxService {

    private static final Logger log = LoggerFactory.getLogger(OrderVboxService.class);
    @Autowired
    private OrderService orderService;
    @Autowired
    private PartnerServerRestClient partnerServerRestClient;

    private ImageFactory imageFactory;

    /**
     * Created by startTimer; both stop and stopTimer cancel it.
     */
    Timer timer;
    /**
     * The latest list loaded by the timer task; it is replaced on each tick and returned by
     * getOrders.
     */
    private List<Order> orders = new ArrayList<>();
    private List<String> announcedOrders = new ArrayList<>();
    /**
     * Maps order id to true for every order seen by the constructor or a tick; entries are only
     * added or overwritten.
     */
    private HashMap<String, Boolean> showOrders = new HashMap<>();
    public OrderVBox getOrderVBox() {
        return orderVBox;
    }

    public void setOrderVBox(OrderVBox orderVBox) {
        this.orderVBox = orderVBox;
    }

    //Images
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

    TimerTask task;

    /**
     * Loaded once per class from the classpath; requireNonNull makes class initialisation fail if
     * the sound file is absent.
     */
    private static final Media soundNewOrder =
            new Media(Objects.requireNonNull(OrderVboxService.class.getResource("/resources/sounds/level-up-191997.mp3")).toExternalForm());
    /**
     * One player is shared by all instances, so each announcement restarts the same sound rather
     * than layering another.
     */
    private static final MediaPlayer mediaPlayer = new MediaPlayer(soundNewOrder);


    OrderVBox orderVBox;
    CashierController cashierController;

    /**
     * Any exception here, including an image that cannot be loaded, is logged and swallowed,
     * leaving the fields after the failing step unset.
     */
    public OrderVboxService(CashierController cashierController) {
        try {
            this.cashierController = cashierController;
            // The constructor assigns both injected fields itself: the REST client from the active
            // config, and the order service from the application context by bean name.
            this.partnerServerRestClient = cashierController.activeConfig.getPartnerServerRestClient();
            imageFactory = new ImageFactory(new ResourceHelper());
            ApplicationContext appCtx = ApplicationContextUtils.getApplicationContext();
            orderService = appCtx.getBean("orderService", OrderService.class);
            imageTakeAway = imageFactory.create("/resources/images/take_away_32.png").get();
            imageEatIn = imageFactory.create("/resources/images/eat_in_32.png").get();
            imageDelivery = imageFactory.create("/resources/images/delivery_32.png").get();
            imagePickup = imageFactory.create("/resources/images/pickup_32.png").get();
            imageOnline = imageFactory.create("/resources/images/globe_32.png").get();
            imageUnknown = imageFactory.create("/resources/images/question-sign_32.png").get();
            imageCustomerNote = imageFactory.create("/resources/images/note_red_32.png").get();
            imageFirstOrder = imageFactory.create("/resources/images/number-1_32.png").get();
            imageNotRegistered = imageFactory.create("/resources/images/no-account_32.png").get();
            imageNoPhone = imageFactory.create("/resources/images/no-phone_32.png").get();
            orderVBox = new OrderVBox(this, cashierController, imageEatIn, imageTakeAway, imageDelivery, imagePickup, imageOnline,
                    imageUnknown, imageCustomerNote, imageFirstOrder, imageNotRegistered, imageNoPhone);

            // Orders in these four statuses are not preloaded; cash orders waiting for payment are
            // handled by printNotificationsOrdersPaidByCash instead.
            List<ORDER_STATUS> ignoredStatuses = Arrays.asList(ORDER_STATUS.DONE, ORDER_STATUS.CANCELLED,
                    ORDER_STATUS.WAITING_FOR_PAYMENT, ORDER_STATUS.REJECTED);
            List<Order> todayOrders = orderService.getOrdersCreatedFrom6AmToNextDay6AmWithoutTHESEOrderStatuses(ignoredStatuses);
            if (!todayOrders.isEmpty()) {
                fillShowOrders(todayOrders);
            }
        } catch (Exception e) {
            ExceptionHandler.logException(e);
        }

    }


    /**
     * Each tick passes orders to orderVBox, so the constructor must have built it before this is
     * called.
     */
    public void startTimer() {

        // Create a new timer task
        this.task = new TimerTask() {
            public void run() {
                try {

                    List<ORDER_STATUS> ignoredStatuses = Arrays.asList(ORDER_STATUS.DONE, ORDER_STATUS.CANCELLED,
                            ORDER_STATUS.WAITING_FOR_PAYMENT, ORDER_STATUS.REJECTED);
                     orders = orderService.getOrdersToBeFinishedFrom6AmToNextDay6AmWithoutTHISOrderStatuses(ignoredStatuses);

                    int numberOfOrders = orders == null ? 0 :  orders.size();

                    System.out.println( "Cashier - Found " + numberOfOrders + " orders.");
                    // With no orders, none of the per-order steps run and the OrderVBox keeps its
                    // previous content; the cash notifications below still run.
                    if(!orders.isEmpty() ) {
                        fillShowOrders(orders);

                        // Each step has its own try block, so a failure in one, such as a printer
                        // error, is logged and the remaining steps still run on the same list.
                        try {
                            announceNewOrders(orders);
                        } catch (Exception e) {
                            ExceptionHandler.logException(e);
                        }
                        try {
                            // Stickers are printed only when a label printer configuration exists
                            // and is enabled.
                            if (cashierController.activeConfig.getLabelPrinterConfig() != null &&
                                    cashierController.activeConfig.getLabelPrinterConfig().isEnabled()) {
                                printStickers(orders);
                            }
                        } catch (Exception e) {
                            ExceptionHandler.logException(e);
                        }

                        try {
                            checkForGiftVouchers(orders);
                        } catch (Exception e) {
                            ExceptionHandler.logException(e);
                        }
                        try {
                            verifyReceipts(orders);
                        } catch (Exception e) {
                            ExceptionHandler.logException(e);
                        }
                        try {
                            // Runs on the timer thread, after the steps above.
                            evaluateCustomerStatus(orders);
                        } catch (Exception e) {
                            ExceptionHandler.logException(e);
                        }
                        // The list reaches the view through runLater, because JavaFX nodes may be
                        // changed only on the application thread.
                        Platform.runLater( () -> orderVBox.loadNewOrders(orders));
                    }
                    try {
                        printNotificationsOrdersPaidByCash();
                    } catch (Exception e) {
                        ExceptionHandler.logException(e);
                    }
                } catch (Exception e) {
                    ExceptionHandler.logException(e);
                }

            }
        };
        // A daemon timer thread does not keep the JVM alive on exit.
        this.timer = new Timer(true);
        // First run immediately, then every 5000 ms at a fixed rate.
        timer.scheduleAtFixedRate(task, 0, 5000);
    }

    public void stopTimer(){
        this.timer.cancel();
    }


    /**
     * Creates a receipt for each order that was paid by either online method, is tax relevant and
     * has no stored receipt yet. The existence check is what stops a new receipt from being
     * created on every five-second tick.
     */
    private void verifyReceipts(List<Order> orders) {
        for (Order order : orders) {
            if((PAYMENT_METHOD.ONLINE.equals(order.getPaymentMethod()) || PAYMENT_METHOD.WOLT_ONLINE.equals(order.getPaymentMethod()))
                    && order.isTaxRelevant() && ! cashierController.receiptService.existsByOrderId(order.getId())) {
                cashierController.createReceipt(true, order);
            }
        }
    }


    /**
     * Queries the partner server for each order that has a non-blank phone number and is not yet
     * evaluated (null counts as not evaluated). The registered and first-order flags change only
     * when the server reports that the customer exists, and a count of 0 previous orders marks a
     * first order. evaluated is set and saved either way, so each order is queried once.
     */
    private void evaluateCustomerStatus(List<Order> orders) {
        for (Order order : orders) {
            if(!order.getCustomerPhoneNumber().trim().isEmpty() && (order.isCustomerEvaluated() == null || !order.isCustomerEvaluated())) {
                   CustomerDetailsDTO customerDetails = this.partnerServerRestClient.getCustomerDetails(order.getCustomerPhoneNumber());
                   if(customerDetails != null && customerDetails.isExists()) {
                       order.setCustomerRegistered(customerDetails.isRegistered());
                       order.setCustomerFirstOrder(customerDetails.getNumberOfOrders() != null && customerDetails.getNumberOfOrders() == 0);
                   }
                   order.setCustomerEvaluated(true);
                   this.orderService.update(order);
            }
        }
    }


    /**
     * Loads waiting-for-payment orders, which the main tick excludes, keeps the unannounced cash
     * ones and announces them. It runs on every tick, even when the main list is empty.
     */
    private void printNotificationsOrdersPaidByCash() {
        List<Order> orders = orderService.getOrdersToBeFinishedFrom6AmToNextDay6AmWithTHISOrderStatus(ORDER_STATUS.WAITING_FOR_PAYMENT);
        List<Order> orderPaidByCash = orders.stream()
                .filter(o -> PAYMENT_METHOD.CASH.equals(o.getPaymentMethod()))
                .toList();
        log.debug("Cashier - found {} orders which are waiting for payment" , orderPaidByCash.size() );

        List<Order> toBeAnnounced = orderPaidByCash.stream()
                .filter( o -> (!o.isAnnounced()))
                .toList();
        log.debug("Cashier - {} orders are not announced yet and will be announced for cashier.", toBeAnnounced.size() );
        if(!toBeAnnounced.isEmpty()) {
            try {
                announceNewOrders(toBeAnnounced);
            } catch (Exception e) {
                ExceptionHandler.logException(e);
            }
        }
    }

    private void fillShowOrders(List<Order> orders) {
        orders.forEach(x -> showOrders.put(x.getId(), true));
    }

    /**
     * For each unannounced order, plays the sound, prints a notification on the receipt printer,
     * then sets and saves announced so that later ticks skip it. If printing throws, the flag
     * stays unset, the rest of the list is skipped for this tick, and the order is tried again on
     * the next one.
     */
    private void announceNewOrders(List<Order> orders) {
        for (Order order : orders) {
            if (!order.isAnnounced()) {
                playSoundForNewOrder();
                PrinterConfig printerConfig = cashierController.activeConfig.getPrinterConfig();
                ReceiptPrinter.printNewOrderNotification(order, printerConfig.getPrinterName(),
                        printerConfig.getCharacters(), printerConfig.getCodepage());
                order.setAnnounced(true);
                orderService.update(order);
            }
        }
    }

    /**
     * Calls the single-order overload for each order; an exception in one order stops the
     * remaining ones for this tick.
     */
    private void checkForGiftVouchers(List<Order> orders) {
        for (Order order : orders) {
            checkForGiftVouchers(order);
        }
    }
    private void checkForGiftVouchers(Order order) {
            // Only paid orders that the cashier controller reports as containing a gift
            // certificate are handled; their items are picked by the main product's category
            // matching the configured gift voucher category.
            if(order.isPaid() && cashierController.orderContainsGiftCertificate(order)) {
                // The loop walks a separate copy of the matching items, so the items added to the
                // order below are not visited in this pass.
                for (OrderItem orderItem : order.getOrderItems().stream()
                        .filter( (oi) -> oi.getMainProduct().getCategory() == cashierController.activeConfig.getGiftVouchersCategoryId())
                        .collect(Collectors.toCollection(ArrayList::new))) {
                    // Items that already carry a code are skipped, so repeated ticks issue each
                    // voucher once.
                    if (orderItem.getGiftVoucherCode() == null) {
                        // One code per piece: a quantity of 3 becomes two new quantity-1 copies
                        // plus the original reduced to 1, giving three codes in total. The order
                        // is saved after each code.
                        if (orderItem.getQuantity() > 1) {
                            for (int i = 0; i < orderItem.getQuantity() - 1; i++) {
                                OrderItem newItem = new OrderItem(orderItem);
                                newItem.setQuantity(1);
                                requestVoucherCode(newItem);
                                order.addOrderItem(newItem,false);
                                cashierController.orderService.update(order);
                            }
                            orderItem.setQuantity(1);
                            requestVoucherCode(orderItem);
                            cashierController.orderService.update(order);
                        } else {
                            requestVoucherCode(orderItem);
                            cashierController.orderService.update(order);
                        }
                    }
                }
            }
        }


    /**
     * The amount is the product's actual price for one piece. Errors are logged and swallowed; an
     * item whose code could not be issued, dated or printed is left without a code and is retried
     * on a later tick.
     */
    private void requestVoucherCode(OrderItem orderItem) {
        try {
            Double amount = orderItem.getMainProduct().getActualPrice();
            DiscountCodeCreateResponse response = cashierController.activeConfig.getPartnerServerRestClient().requestDiscountCodeCreation(amount, null);
            orderItem.setGiftVoucherCode(response.getDiscountCode());
            orderItem.setGiftVoucherValidity(LocalDateTime.parse(response.getValidUntil(), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
            ReceiptPrinter.printGiftVoucherCode(cashierController.activeConfig.getPrinterConfig(), response, amount);
        } catch (Exception e) {
            ExceptionHandler.logException(e);
            // Resetting to null undoes a code already assigned when a later step, such as parsing
            // the validity or printing, threw.
            orderItem.setGiftVoucherCode(null);
        }

    }

    /**
     * Only orders in PREPARING are considered. The flag is set and saved before printing, so an
     * order whose printing throws is not printed again on a later tick.
     */
    private void printStickers(List<Order> orders) {
        List<Order> acceptedOrders = orders.stream().filter(o -> o.getOrderStatus() == ORDER_STATUS.PREPARING).toList();
        for (Order order : acceptedOrders) {
            if(!order.isStickersPrinted()) {
                System.out.println("Printing stickers for: " + order.getOrderNumber());
                order.setStickersPrinted(true);
                orderService.update(order);
                LabelPrinter.printLabelsForOrder(
                        cashierController.activeConfig.getLabelPrinterConfig(),
                        order
                );
            }
        }

    }
    /**
     * Stopping and seeking to zero restarts the shared player from the beginning, so a second
     * announcement replays the whole sound even if the first is still playing.
     */
    private void playSoundForNewOrder() {
        try {
            mediaPlayer.stop();
            mediaPlayer.seek(Duration.ZERO);
            mediaPlayer.play();
        } catch (Exception e) {
            ExceptionHandler.logException(e);
        }
    }
    private class ShowOrder {
        private String id;
        private boolean show;

        public ShowOrder(String id, boolean show) {
            this.id = id;
            this.show = show;
        }

        public void setShow(boolean show) {
            this.show = show;
        }
        public boolean getShow() {
            return this.show;
        }

        public String getId() {
            return id;
        }

        public void setId(final String id) {
            this.id = id;
        }
    }

    /**
     * Cancels polling and, unlike stopTimer, also empties the cashier controller's orders flow
     * pane.
     */
    public void stop() {
        timer.cancel();
        cashierController.getOrdersFlowPane().getChildren().clear();
    }

    @Autowired
    public void setImageFactory(ImageFactory imageFactory) {
        this.imageFactory = imageFactory;
    }

    /**
     * Leaves the controller, view, services and images unset.
     */
    public OrderVboxService() {
    }

    public List<Order> getOrders() {
        return orders;
    }
}
