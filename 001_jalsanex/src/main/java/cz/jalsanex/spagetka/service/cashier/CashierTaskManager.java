/*
 * Starts and stops the two cashier background schedulers, connecting the main order scheduler to
 * CashierControllerService.processOrders and the gift voucher scheduler to processGiftVouchers.
 * Both schedulers are singletons, so every manager instance drives the same two schedulers.
 * startAll and shutdownAll act on the main scheduler first and the voucher scheduler second.
 */
package cz.jalsanex.spagetka.service.cashier;

import cz.jalsanex.spagetka.service.cashier.scheduler.GiftVoucherSchedulerService;
import cz.jalsanex.spagetka.service.cashier.scheduler.MainOrderSchedulerService;

public class CashierTaskManager {

    private final CashierControllerService cashierControllerService;

    public CashierTaskManager(CashierControllerService cashierControllerService) {
        this.cashierControllerService = cashierControllerService;
    }

    public void startAll(){
        startMainMainScheduler();
        startGiftVoucherScheduler();
    }
    public void shutdownAll(){
        shutdownMainScheduler();
        shutdownGiftVoucherScheduler();
    }

    // Main orders
    public void startMainMainScheduler(){
        // Only a method reference is handed over, so the scheduler decides when and how often a
        // processing pass runs.
        MainOrderSchedulerService.getInstance().start(cashierControllerService::processOrders);
    }

    public void shutdownMainScheduler(){
        MainOrderSchedulerService.getInstance().stop();
    }

    // Gift vouchers
    public void startGiftVoucherScheduler(){
        GiftVoucherSchedulerService.getInstance().start(cashierControllerService::processGiftVouchers);
    }
    public void shutdownGiftVoucherScheduler(){
        GiftVoucherSchedulerService.getInstance().stop();
    }


}
