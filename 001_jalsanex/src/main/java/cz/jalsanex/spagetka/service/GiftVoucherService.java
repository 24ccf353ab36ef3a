package cz.jalsanex.spagetka.service;

import cz.jalsanex.spagetka.DTO.discountCodes.DiscountCodeCreateResponse;
import cz.jalsanex.spagetka.PartnerServerRestClient;
import cz.jalsanex.spagetka.models.Order;
import cz.jalsanex.spagetka.models.OrderItem;
import cz.jalsanex.spagetka.models.config.CashierConfig;
import cz.jalsanex.spagetka.utils.ExceptionHandler;
import cz.jalsanex.spagetka.utils.ReceiptPrinter;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Requests gift-voucher codes for paid orders containing items from the
 * configured gift-voucher category, stores them on the order items and prints
 * them.
 *
 * <p>Failures are logged through
 * {@link ExceptionHandler#logException(Exception)} and not propagated.</p>
 */
public class GiftVoucherService {

    private static final Logger log = LoggerFactory.getLogger(GiftVoucherService.class);
    private final OrderService orderService;
    private final PartnerServerRestClient partnerServerRestClient;
    private final CashierConfig activeConfig;

    public GiftVoucherService(
            OrderService orderService,
            PartnerServerRestClient partnerServerRestClient,
            CashierConfig cashierConfig) {
        this.orderService = orderService;
        this.partnerServerRestClient = partnerServerRestClient;
        this.activeConfig = cashierConfig;
    }

    /** Processes each order of the batch; orders not containing a gift-voucher item are skipped. */
    public void checkForGiftVouchers(List<Order> orders) {
        for (Order order : orders) {
            checkForGiftVouchers(order);
        }
    }

    /**
     * Issues a voucher code for each gift-voucher item of a paid order.
     */
    public void checkForGiftVouchers(Order order) {
        if (!order.isPaid() || !orderContainsGiftCertificate(order)) {
            return;
        }

        List<OrderItem> voucherItems = order.getOrderItems().stream()
                .filter(oi -> oi.getMainProduct().getCategory() == activeConfig.getGiftVouchersCategoryId())
                .toList();

        for (OrderItem item : voucherItems) {
            processVoucherItem(order, item);
        }
    }

    public boolean orderContainsGiftCertificate(Order order) {
        // A null order yields false instead of throwing.
        return order != null && order.containsItemOfCategory(activeConfig.getGiftVouchersCategoryId());
    }

    /**
     * Requests a code for an item without one. An item with quantity other
     * than one is split into single-piece items, each getting its own code.
     */
    private void processVoucherItem(Order order, OrderItem orderItem) {
        // Items that already hold a code are skipped, so running this again for the same order
        // requests no second code.
        if (orderItem.getGiftVoucherCode() != null) {
            return;
        }
        int quantity = orderItem.getQuantity();
        if (quantity == 1) {
            requestVoucherAndPersist(order, orderItem);
            return;
        }
        splitAndProcessMultiple(order, orderItem, quantity);
    }

    /**
     * Quantity 3 gives two new single-piece items plus the original cut to one: three items, three
     * codes. A quantity of zero or less runs no loop pass, so the original is set to one and gets
     * a single code.
     */
    private void splitAndProcessMultiple(Order order, OrderItem originalItem, int quantity) {
        for (int i = 0; i < quantity - 1; i++) {
            OrderItem newItem = new OrderItem(originalItem);
            newItem.setQuantity(1);
            requestVoucherAndPersist(order, newItem);
            // The new item joins the order only after its own update has run; the update for the
            // next item, and finally for the original, is what stores it with the order.
            order.addOrderItem(newItem, false);
        }
        originalItem.setQuantity(1);
        requestVoucherAndPersist(order, originalItem);
    }

    /** Requests the code, keeps the announced flag stored in the database and updates the order. */
    private void requestVoucherAndPersist(Order order, OrderItem item) {
        // requestVoucherCode logs its own failures, so the order is still reloaded and updated
        // when no code was obtained.
        try {
            requestVoucherCode(item);
            // Copying the stored announced flag stops this in-memory order from overwriting a
            // value changed in the database since the order was loaded.
            Order refreshedOrder = orderService.findByIdNamed(order.getId());
            if (refreshedOrder != null) {
                order.setAnnounced(refreshedOrder.isAnnounced());
            }
            orderService.update(order);
        } catch (Exception e) {
            ExceptionHandler.logException(e);
        }
    }

    private void requestVoucherCode(OrderItem orderItem) {
        try {
            // The voucher value is the price of one piece, which is why multi-piece items are
            // split first.
            Double amount = orderItem.getMainProduct().getActualPrice();
            DiscountCodeCreateResponse response = partnerServerRestClient.requestDiscountCodeCreation(amount, null);
            // The code is set before the validity is parsed and the voucher printed; if either
            // fails, the code is taken back so that a later pass issues and prints one again.
            orderItem.setGiftVoucherCode(response.getDiscountCode());
            orderItem.setGiftVoucherValidity(LocalDateTime.parse(response.getValidUntil(), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
            ReceiptPrinter.printGiftVoucherCode(activeConfig.getPrinterConfig(), response, amount);
        } catch (Exception e) {
            ExceptionHandler.logException(e);
            orderItem.setGiftVoucherCode(null);
        }
    }
}
