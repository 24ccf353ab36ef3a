/*
 * Moves an order to WAITING_FOR_PICKUP inside one transaction. It consumes stock for every unit of
 * every item, counting the main product, its variant if there is one, and each additional product,
 * and then saves the order. If the order asks for a receipt at pickup and a positive receipt
 * exists, printing is deferred to an after-commit callback, so nothing prints when the transaction
 * rolls back. Any exception is logged and rethrown so that it reaches the transactional boundary.
 */
package cz.jalsanex.spagetka.service.cashier;

import cz.jalsanex.spagetka.models.Order;
import cz.jalsanex.spagetka.models.OrderItem;
import cz.jalsanex.spagetka.models.Product;
import cz.jalsanex.spagetka.models.Receipt;
import cz.jalsanex.spagetka.models.enums.ORDER_STATUS;
import cz.jalsanex.spagetka.service.OrderService;
import cz.jalsanex.spagetka.service.PrintReceiptService;
import cz.jalsanex.spagetka.service.ReceiptService;
import cz.jalsanex.spagetka.service.StockItemService;
import cz.jalsanex.spagetka.utils.ExceptionHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionSynchronization;
import org.springframework.transaction.support.TransactionSynchronizationManager;

@Service
public class OrderPickupService {

    private final static Logger log = LoggerFactory.getLogger(OrderPickupService.class);

    private final StockItemService stockItemService;
    private final OrderService orderService;
    private final PrintReceiptService printReceiptService;
    private final ReceiptService receiptService;

    public OrderPickupService(StockItemService stockItemService, OrderService orderService, PrintReceiptService printReceiptService, ReceiptService receiptService) {
        this.stockItemService = stockItemService;
        this.orderService = orderService;
        this.printReceiptService = printReceiptService;
        this.receiptService = receiptService;
    }

    @Transactional
    public void prepareOrderForPickup(Order order) {
        try {
            order.setOrderStatus(ORDER_STATUS.WAITING_FOR_PICKUP);
            for (OrderItem orderItem : order.getOrderItems()) {
                // Stock is consumed once per unit. For example, a quantity of 3 with a variant and
                // two additional products makes 3 product calls, 3 variant calls and 6
                // additional-product calls.
                for (int i = 0; i < orderItem.getQuantity(); i++) {
                    stockItemService.useAllStockItemsForProduct(orderItem.getMainProduct());
                    if (orderItem.getMainProductVariant() != null) {
                        stockItemService.useAllStockItemsForProductVariant(orderItem.getMainProductVariant());
                    }
                    for (Product addProduct : orderItem.getAdditionalProducts()) {
                        stockItemService.useAllStockItemsForProduct(addProduct);
                    }
                }
            }
            // The status change is saved in the same transaction as the stock usage, so the two
            // commit or roll back together.
            orderService.update(order);


            if (order.shouldPrintReceiptOnPickupState()) {
                // findByOrderIdOnlyPositive can still return null after existsByOrderId, which is
                // why the null check follows.
                if (receiptService.existsByOrderId(order.getId())) {
                    Receipt receipt = receiptService.findByOrderIdOnlyPositive(order.getId());
                    if (receipt != null) {
                        // registerSynchronization needs an active transaction synchronization,
                        // which @Transactional provides when the method is called through the
                        // Spring proxy. Without one, it throws IllegalStateException.
                        TransactionSynchronizationManager.registerSynchronization(
                                new TransactionSynchronization() {
                                    @Override
                                    public void afterCommit() {
                                        // The commit has already happened here, so a print failure
                                        // is only logged and does not reach the caller.
                                        try {
                                            printReceiptService.printReceipt(receipt);
                                        } catch (Exception e) {
                                            log.error("Error printing receipt after commit for orderId={}", order.getId(), e);
                                            ExceptionHandler.logException(e);
                                        }
                                    }
                                }
                        );
                    }
                }
            }
        } catch (Exception e) {
            log.error("Failed to prepare order for pickup orderId={}", order.getId(), e);
            ExceptionHandler.logException(e);
            // Rethrowing lets the transactional boundary see the failure, so the status change and
            // stock usage can be rolled back.
            throw e;
        }
    }
}
