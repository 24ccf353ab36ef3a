package cz.jalsanex.spagetka.factory.scheduler;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Creates scheduled executors whose threads carry a readable name, so they can be told apart in
 * logs and thread dumps.
 */
public class NamedSchedulerFactory {

    /**
     * Threads are daemons named after the given name; with more than one thread a "-n" suffix is
     * added, e.g. "MonitoringThread-2".
     */
    public ScheduledExecutorService create(String name, int size) {
        AtomicInteger counter = new AtomicInteger(1);
        ThreadFactory threadFactory = runnable -> {
            String threadName = size > 1 ? name + "-" + counter.getAndIncrement() : name;
            Thread thread = new Thread(runnable, threadName);
            thread.setDaemon(true);
            return thread;
        };
        return Executors.newScheduledThreadPool(size, threadFactory);
    }
}
