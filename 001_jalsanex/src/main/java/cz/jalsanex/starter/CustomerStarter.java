/*
 * Starts the customer desktop client. It registers error reporting and a process-wide uncaught
 * exception handler, then launches the JavaFX application inside a retry template. The annotations
 * on the class switch on Spring scheduling, async execution, JPA repositories, entity and
 * component scanning, and retry support for the packages listed.
 */
package cz.jalsanex.starter;

import cz.jalsanex.spagetka.CustomerApp;

import cz.jalsanex.spagetka.utils.BugsnagSingleton;
import cz.jalsanex.spagetka.utils.ExceptionHandler;

import javafx.application.Application;

import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.retry.annotation.EnableRetry;
import org.springframework.retry.support.RetryTemplate;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.annotation.EnableScheduling;

@SpringBootApplication
@EnableScheduling
@EnableAsync
@EnableJpaRepositories({"cz.jalsanex.spagetka.repository", "cz.jalsanex.spagetka.service"})
@EntityScan({"cz.jalsanex.spagetka.models", "cz.jalsanex.spagetka.service"})
@ComponentScan({"cz.jalsanex.spagetka", "cz.jalsanex.spagetka.models"})
@EnableRetry
public class CustomerStarter {
    private static BugsnagSingleton bugsnag;

    public static void main(String[] args) {
        // Initialize Bugsnag
        bugsnag = BugsnagSingleton.getInstance("YOUR_BUGSNAG_API_KEY");
        // Set the default uncaught exception handler
        ExceptionHandler globalExceptionHandler = new ExceptionHandler();
        // The handler is installed before launch, so uncaught exceptions on any thread during
        // startup already reach it.
        Thread.setDefaultUncaughtExceptionHandler(globalExceptionHandler);

        // This allows three attempts in total, with a fixed 2-second wait after each failure; if
        // the third attempt also fails, the exception propagates out of main.
        RetryTemplate retryTemplate = RetryTemplate.builder()
                .maxAttempts(3)
                .fixedBackoff(2000L) // 2 seconds backoff
                .build();

        retryTemplate.execute(context -> {
            try {
                // Launch blocks until the JavaFX application exits, so the callback only returns
                // null after a normal shutdown.
                Application.launch(CustomerApp.class, args);
            } catch (Exception e) {
                // The retry count is the number of failed attempts so far, so the first attempt
                // prints 0.
                System.out.println("Failed to start application, attempt " + context.getRetryCount());
                ExceptionHandler.logException(e);
                // The exception is rethrown so the retry template sees the failure and schedules
                // the next attempt.
                throw e;
            }
            return null;
        });
    }
}
