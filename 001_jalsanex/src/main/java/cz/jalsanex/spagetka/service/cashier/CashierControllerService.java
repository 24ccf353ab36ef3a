/*
 * Runs one polling pass over the cashier's open orders and a separate pass that checks those
 * orders for gift vouchers. processOrders refreshes two UI sections and fetches orders in six
 * working statuses. It drops card orders that are still waiting for payment, then runs six steps
 * in a fixed order, each wrapped by safe so that an exception in one step does not stop the later
 * ones. The steps share the same Order objects, so a status or flag set by an earlier step is what
 * the later steps see. One static MediaPlayer plays the new-order sound for every instance.
 */
package cz.jalsanex.spagetka.service.cashier;

import cz.jalsanex.spagetka.DTO.CustomerDetailsDTO;
import cz.jalsanex.spagetka.PartnerServerRestClient;
import cz.jalsanex.spagetka.controllers.CashierController;
import cz.jalsanex.spagetka.models.Order;
import cz.jalsanex.spagetka.models.config.CashierConfig;
import cz.jalsanex.spagetka.models.config.PrinterConfig;
import cz.jalsanex.spagetka.models.enums.ORDER_STATUS;
import cz.jalsanex.spagetka.models.enums.PAYMENT_METHOD;
import cz.jalsanex.spagetka.service.GiftVoucherService;
import cz.jalsanex.spagetka.service.OrderService;
import cz.jalsanex.spagetka.service.ReceiptService;
import cz.jalsanex.spagetka.service.cashier.grapchical.GraphicalSwitcherForMainThread;
import cz.jalsanex.spagetka.utils.ExceptionHandler;
import cz.jalsanex.spagetka.utils.LabelPrinter;
import cz.jalsanex.spagetka.utils.ReceiptPrinter;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import javafx.scene.media.Media;
import javafx.scene.media.MediaPlayer;
import javafx.util.Duration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CashierControllerService{
    
    private static final Logger log = LoggerFactory.getLogger(CashierControllerService.class);
    
    /**
     * All collaborators are passed in through the constructor; the class has no Spring annotation
     * of its own.
     */
    private final CashierController cashierController;
    private final OrderService orderService;
    private final GiftVoucherService giftVoucherService;
    private final CashierConfig activeConfig;
    private final PartnerServerRestClient partnerServerRestClient;
    private final ReceiptService receiptService;


    // Sound for new order
    private static final Media soundNewOrder = new Media(Objects.requireNonNull(CashierControllerService.class.getResource("/resources/sounds/level-up-191997.mp3")).toExternalForm());
    /**
     * This player is static and shared by every instance; playSoundForNewOrder rewinds it before
     * each play.
     */
    private static final MediaPlayer mediaPlayer = new MediaPlayer(soundNewOrder);
    
    public CashierControllerService(CashierController cashierController, OrderService orderService, GiftVoucherService giftVoucherService, CashierConfig activeConfig, PartnerServerRestClient partnerServerRestClient, ReceiptService receiptService) {
        this.cashierController = cashierController;
        this.orderService = orderService;
        this.giftVoucherService = giftVoucherService;
        this.activeConfig = activeConfig;
        this.partnerServerRestClient = partnerServerRestClient;
        this.receiptService = receiptService;
    }


    /**
     * The UI sections are rendered before any orders are fetched, so they are refreshed even on
     * passes that return early with no orders.
     */
    public void processOrders() {
        GraphicalSwitcherForMainThread.getInstance().renderOrderCashierSection();
        GraphicalSwitcherForMainThread.getInstance().renderOrdersInOrderManagement();

        List<ORDER_STATUS> neededStatuses = Arrays.asList(
                ORDER_STATUS.CONFIRMED,
                ORDER_STATUS.WAITING_FOR_PAYMENT,
                ORDER_STATUS.WAITING_FOR_CASHIER_APPROVEMENT,
                ORDER_STATUS.PREPARING,
                ORDER_STATUS.WAITING_FOR_PICKUP,
                ORDER_STATUS.WAITING_FOR_DELIVERY
        );

        // A null or empty result ends the pass, so none of the six steps run.
        List<Order> ordersRaw = orderService.getOrdersToBeFinishedFrom6AmToNextDay6AmWithTHESEOrderStatuses(neededStatuses);
        if (ordersRaw == null) {
            return;
        }

        if (ordersRaw.isEmpty()) {
            return;
        }

        // Objednávky WAITING_FOR_PAYMENT s platbou kartou se dál nezpracovávají
        List<Order> orders = ordersRaw.stream()
                .filter(o -> !( o.getOrderStatus().equals(ORDER_STATUS.WAITING_FOR_PAYMENT) && PAYMENT_METHOD.CARD.equals(o.getPaymentMethod())))
                .toList();

        // Oznámení nových objednávek
        safe(() -> announceNewOrdersAndPrintOrderNotification(orders));

        // Programatické zpracování objednávek (tzv. autopilot)
       safe(() -> autoProcessRestiaPaidOrders(orders));
        // The Restia step runs before this one, so a Restia order it moved from
        // WAITING_FOR_CASHIER_APPROVEMENT to CONFIRMED is already CONFIRMED by the time the later
        // steps check statuses.
        safe(() -> printStickers_PREPARING(orders));
        safe(() -> verifyReceipts_PAYMENT_METHOD_ONLINE_OR_WOLT_ONLINE(orders));
        // Orders that the Restia step already set to CONFIRMED on these same objects no longer
        // match here, so this step only confirms the orders that are still waiting.
        safe(() -> autoConfirmNewOrdersWithStatus_WAITING_FOR_CASHIER_APPROVEMENT(orders));
        safe(() -> evaluateCustomerStatus(orders));
    }

    /**
     * Uses the inverse filter to processOrders, excluding the finished, cancelled, rejected and
     * unpaid statuses, and calls the voucher check only when at least one order remains.
     */
    public void processGiftVouchers() {
        List<ORDER_STATUS> ignoredStatuses = Arrays.asList(
                ORDER_STATUS.DONE,
                ORDER_STATUS.CANCELLED,
                ORDER_STATUS.WAITING_FOR_PAYMENT,
                ORDER_STATUS.REJECTED
        );
        List<Order> orders = orderService.getOrdersToBeFinishedFrom6AmToNextDay6AmWithoutTHISOrderStatuses(ignoredStatuses);
        if (orders != null && !orders.isEmpty()) {
            giftVoucherService.checkForGiftVouchers(orders);
        }
    }

    /**
     * Catches Exception and not Error, and logs it, so that a failing step is skipped and the
     * remaining steps still run.
     */
    private void safe(Runnable r) {
        try { r.run(); } catch (Exception e) { ExceptionHandler.logException(e); }
    }

    /**
     * Plays the sound at most once per pass if any order is unannounced, then prints a
     * notification for each unannounced order. An order is marked announced only after its
     * notification prints, so an order whose print fails stays unannounced and plays the sound
     * again on the next pass.
     */
    private void announceNewOrdersAndPrintOrderNotification(List<Order> orders){
        boolean shouldAnnounce = orders.stream().anyMatch(o -> !o.isAnnounced());
        if (shouldAnnounce) {
            playSoundForNewOrder();
        }
        PrinterConfig printerConfig = activeConfig.getPrinterConfig();
        for (Order order : orders) {
            if (order.isAnnounced()) {
                continue;
            }
            boolean printed = ReceiptPrinter.printNewOrderNotification(
                    order,
                    printerConfig.getPrinterName(),
                    printerConfig.getCharacters(),
                    printerConfig.getCodepage()
            );
            if (!printed) {
                continue;   // pokud se nevytiskne, neoznačí se jako oznámená
            }
            // The flag is set on the in-memory order and then persisted through orderService.
            order.setAnnounced(true);
            orderService.setAnnounced(order);
        }
    }

    /**
     * Prints labels only for PREPARING orders whose stickers-printed flag is not TRUE, and does
     * nothing when the label printer config is missing or disabled.
     */
    private void printStickers_PREPARING(List<Order> orders){
        if (orders == null || orders.isEmpty()) {
            return;
        }
        if (activeConfig.getLabelPrinterConfig() == null || !activeConfig.getLabelPrinterConfig().isEnabled()) {
            log.debug("[PRINTING STICKERS] - Label printer config is missing or disabled. Skipping sticker printing.");
            return;
        }
        List<Order> preparingOrders = orders.stream()
                .filter(Objects::nonNull)
                .filter(o -> o.getOrderStatus() == ORDER_STATUS.PREPARING)
                .filter(o -> !Boolean.TRUE.equals(o.isStickersPrinted()))
                .toList();
        if (preparingOrders.isEmpty()) {
            log.info("[PRINTING STICKERS] - No PREPARING orders require sticker printing.");
            return;
        }
        for (Order order : preparingOrders) {
            try {
                log.info("[PRINTING STICKERS] - Printing stickers for (order id): {}", order.getOrderNumber());
                // The flag is set before printing, but update runs only if printLabelsForOrder
                // returns normally; if printing throws, this loop does not save the flag.
                order.setStickersPrinted(true);
                LabelPrinter.printLabelsForOrder(activeConfig.getLabelPrinterConfig(), order);
                orderService.update(order);
            } catch (Exception e) {
                log.error("[PRINTING STICKERS ERROR] - Failed to print stickers for orderId - {}", order.getId());
                ExceptionHandler.logException(e);
            }
        }
    }

    /**
     * Stopping and seeking to zero first makes each call restart the sound from the beginning,
     * even if an earlier play has not finished.
     */
    private void playSoundForNewOrder() {
        try {
            mediaPlayer.stop();
            mediaPlayer.seek(Duration.ZERO);
            mediaPlayer.play();
        } catch (Exception e) {
            log.error("[PLAYING SOUND FOR NEW ORDER ERROR] - Failed to play sound");
            ExceptionHandler.logException(e);
        }
    }


    /**
     * For tax-relevant orders paid ONLINE or WOLT_ONLINE that have no receipt yet, this creates
     * one with the first argument fixed to true. The Restia step instead passes the printer
     * config's enabled state.
     */
    private void verifyReceipts_PAYMENT_METHOD_ONLINE_OR_WOLT_ONLINE(List<Order> orders) {
        for (Order order : orders) {
            boolean isOnlinePayment = PAYMENT_METHOD.ONLINE.equals(order.getPaymentMethod()) || PAYMENT_METHOD.WOLT_ONLINE.equals(order.getPaymentMethod());
            if (isOnlinePayment && order.isTaxRelevant()) {
                boolean receiptExists = receiptService.existsByOrderId(order.getId());
                if (!receiptExists) {
                    cashierController.createReceipt(true, order);
                }
            }
        }
    }


    /**
     * Looks up each not-yet-evaluated order's phone number on the partner server and copies the
     * registered flag and a first-order flag onto the order. First-order is true only for a count
     * of exactly 0: a count of 0 gives true, 3 gives false, and null gives false.
     */
    private void evaluateCustomerStatus(List<Order> orders) {
        if (orders == null || orders.isEmpty()) {
            return;
        }
        for (Order order : orders) {
            if (order == null) continue;

            String phone = order.getCustomerPhoneNumber();
            Boolean evaluated = order.isCustomerEvaluated();

            if (phone == null || phone.trim().isEmpty() || Boolean.TRUE.equals(evaluated)) {
                continue;
            }

            CustomerDetailsDTO customerDetails = partnerServerRestClient.getCustomerDetails(phone);

            if (customerDetails != null && customerDetails.isExists()) {
                order.setCustomerRegistered(customerDetails.isRegistered());

                Integer orderCount = customerDetails.getNumberOfOrders();
                order.setCustomerFirstOrder(orderCount != null && orderCount == 0);
            }
            // The order is marked evaluated and saved even when the lookup returned null or
            // reported that the customer does not exist, so the lookup is not repeated for that
            // order.
            order.setCustomerEvaluated(true);
            orderService.update(order);
        }
    }

    /**
     * AUTOPILOT
     * Zpracuje objednávky zaplacené přes Restii - pokud jsou daňově relevantní a ještě nemají účtenku, vytvoří ji
     * - objednávky ve stavu WAITING_FOR_CASHIER_APPROVEMENT nebo WAITING_FOR_PAYMENT nastaví na ORDER_STATUS.CONFIRMED
     */
    private void autoProcessRestiaPaidOrders(List<Order> orders) {
        for (Order order : orders) {
            if (order != null && order.getPaymentMethod() != null && order.getPaymentMethod().isRestia()) {
                // The receipt is created only for tax-relevant orders without an existing receipt,
                // passing whether the receipt printer is enabled.
                if (order.isTaxRelevant() && !receiptService.existsByOrderId(order.getId())) {
                    cashierController.createReceipt(activeConfig.getPrinterConfig().isEnabled(), order);
                }

                // Only WAITING_FOR_CASHIER_APPROVEMENT and WAITING_FOR_PAYMENT are promoted, and
                // the order is saved only when its status changes.
                if (order.getOrderStatus().equals(ORDER_STATUS.WAITING_FOR_CASHIER_APPROVEMENT) || order.getOrderStatus().equals(ORDER_STATUS.WAITING_FOR_PAYMENT)) {
                    order.setOrderStatus(ORDER_STATUS.CONFIRMED);
                    orderService.update(order);
                }
            }
        }
    }

    /**
     * AUTOPILOT
     * Všechny objednávky se statusem WAITING_FOR_CASHIER_APPROVEMENT nastaví jako CONFIRMED
     */
    private void autoConfirmNewOrdersWithStatus_WAITING_FOR_CASHIER_APPROVEMENT(List<Order> orders){
        List<Order> deliveryOrders = orders.stream().filter(order -> order.getOrderStatus().equals(ORDER_STATUS.WAITING_FOR_CASHIER_APPROVEMENT)).toList();
        if (!deliveryOrders.isEmpty()) {
            for (Order woltOrder : deliveryOrders) {
                woltOrder.setOrderStatus(ORDER_STATUS.CONFIRMED);
                orderService.update(woltOrder);
            }
        }
    }


}
