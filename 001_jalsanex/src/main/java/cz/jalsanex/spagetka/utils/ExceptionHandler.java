package cz.jalsanex.spagetka.utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Central place for reporting errors. Everything is written to the log and, once Bugsnag has been
 * initialised through BugsnagSingleton, also sent to Bugsnag. Installed as the default uncaught
 * exception handler by the loading controllers.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final Logger log = LoggerFactory.getLogger(ExceptionHandler.class);

    public ExceptionHandler() {
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        log.error("Uncaught exception in thread {}", t != null ? t.getName() : "unknown");
        logException(e);
    }

    /**
     * Logs the throwable with its stack trace and reports it to Bugsnag when an instance exists.
     * A null argument is ignored. Failures of the reporting itself are only logged.
     */
    public static void logException(Throwable e) {
        if (e == null) {
            return;
        }
        log.error(e.getMessage(), e);

        BugsnagSingleton bugsnag = BugsnagSingleton.getInstance();
        if (bugsnag != null) {
            try {
                bugsnag.notify(e);
            } catch (Exception reportingError) {
                log.warn("Failed to report exception to Bugsnag", reportingError);
            }
        }
    }
}
