/*
 * Single shared scheduler that runs a job every five seconds on a thread named
 * MainOrderScheduler-Thread, counting the gap from each run's end; start and stop come from
 * SchedulerService.
 */
package cz.jalsanex.spagetka.service.cashier.scheduler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class MainOrderSchedulerService extends SchedulerService {
    private static final Logger log = LoggerFactory.getLogger(MainOrderSchedulerService.class);
    private static final MainOrderSchedulerService INSTANCE = new MainOrderSchedulerService();

    public static MainOrderSchedulerService getInstance() {
        return INSTANCE;
    }

    private MainOrderSchedulerService() {}

    @Override public String threadName() { return "MainOrderScheduler-Thread"; }
    /**
     * Returning true makes SchedulerService use scheduleWithFixedDelay instead of
     * scheduleAtFixedRate.
     */
    @Override public boolean useFixedDelay() { return true; }
}
