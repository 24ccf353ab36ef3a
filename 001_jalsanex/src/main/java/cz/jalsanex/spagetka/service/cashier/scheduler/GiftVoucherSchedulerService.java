/*
 * Single shared scheduler that runs a job every five seconds on a thread named
 * GiftVoucherScheduler-Thread, waiting the full gap after each run; start and stop come from
 * SchedulerService.
 */
package cz.jalsanex.spagetka.service.cashier.scheduler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class GiftVoucherSchedulerService extends SchedulerService {
    private static final Logger log = LoggerFactory.getLogger(GiftVoucherSchedulerService.class);
    private static final GiftVoucherSchedulerService INSTANCE = new GiftVoucherSchedulerService();

    public static GiftVoucherSchedulerService getInstance() {
        return INSTANCE;
    }

    private GiftVoucherSchedulerService() {}

    @Override protected String threadName() { return "GiftVoucherScheduler-Thread"; }
    /**
     * True selects scheduleWithFixedDelay, so the five seconds count from the end of each run.
     */
    @Override protected boolean useFixedDelay() { return true; }
}
