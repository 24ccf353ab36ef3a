/*
 * Base for repeating background jobs: start builds a one-thread executor named by the subclass and
 * runs the job immediately, then every five seconds; stop shuts it down with interruption. One
 * flag makes repeated start or stop calls harmless, and a second flag makes a run return at once
 * if the previous run has not finished. Exceptions thrown by the job are logged inside the
 * wrapper, so they do not cancel later runs.
 */
package cz.jalsanex.spagetka.service.cashier.scheduler;

import cz.jalsanex.spagetka.factory.scheduler.NamedSchedulerFactory;
import cz.jalsanex.spagetka.utils.ExceptionHandler;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SchedulerService {
    private static final Logger log = LoggerFactory.getLogger(SchedulerService.class);

    private final AtomicBoolean schedulerRunning = new AtomicBoolean(false);
    private final AtomicBoolean jobRunning = new AtomicBoolean(false);
    private ScheduledExecutorService executor;
    private final NamedSchedulerFactory schedulerFactory = new NamedSchedulerFactory();

    protected abstract String threadName();
    protected abstract boolean useFixedDelay();

    public final void start(Runnable job) {
        // Only the first start after construction or a stop builds an executor; later calls just
        // log and return.
        if (!schedulerRunning.compareAndSet(false, true)) {
            log.debug("{} already started", threadName());
            return;
        }
        createScheduler(job);
    }

    public final void stop() {
        log.debug("Stopping {} ...", threadName());
        // Only a running scheduler is shut down; shutdownNow interrupts a job in progress, and
        // start can then build a fresh executor.
        if (schedulerRunning.compareAndSet(true, false)) {
            if (executor != null && !executor.isShutdown()) {
                executor.shutdownNow();
            }
        }
    }

    private void createScheduler(Runnable job) {
        this.executor = schedulerFactory.create(threadName(), 1);

        Runnable wrappedJob = () -> {
            if (!jobRunning.compareAndSet(false, true)) {
                log.info("{} skipping run \u2014 previous execution still running", threadName());
                return;
            }
            try {
                job.run();
            } catch (Exception e) {
                ExceptionHandler.logException(e);
            } finally {
                jobRunning.set(false);
            }
        };

        // Fixed delay waits five seconds after a run ends; fixed rate aims for run starts five
        // seconds apart, so a seven-second job would be followed at once by the next run.
        if (useFixedDelay()) {
            executor.scheduleWithFixedDelay(wrappedJob, 0, 5, TimeUnit.SECONDS);
        } else {
            executor.scheduleAtFixedRate(wrappedJob, 0, 5, TimeUnit.SECONDS);
        }
    }
}
