package cz.jalsanex.spagetka.utils;

import com.bugsnag.Bugsnag;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import cz.jalsanex.spagetka.utils.appmetadata.AppMetadataUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Singleton wrapper for Bugsnag error tracking service.
 *
 * <p>Encapsulates Bugsnag initialization, callback registration, and error reporting.
 * Adds app metadata and custom tabs (app, location) to error reports.</p>
 *
 * <p>Singleton pattern: One global instance created with the supplied API key.</p>
 */
public class BugsnagSingleton {

    private static final Logger log = LoggerFactory.getLogger(BugsnagSingleton.class);
    /**
     * All reads and writes go through the static synchronized methods, which keeps creation and
     * replacement consistent across threads.
     */
    private static BugsnagSingleton single_instance = null;

    private final Bugsnag bugsnag;

    /**
     * Private constructor - initializes Bugsnag and adds callbacks.
     *
     * <p>Setup process:</p>
     * <ol>
     *   <li>Create Bugsnag instance with API key</li>
     *   <li>Extract app name/version from AppMetadataUtil</li>
     *   <li>Set release stage ("development" if name or version is unknown)</li>
     *   <li>Add "app" and "location" tabs to all reports</li>
     * </ol>
     *
     * @param apiKey Bugsnag API key for authentication
     */
    private BugsnagSingleton(String apiKey) {
        // The client must be assigned before the addToTab calls below, because addToTab does
        // nothing while the client is null.
        bugsnag = new Bugsnag(apiKey);
        // Reports and sessions go to the setting bugsnag.endpoint (a system property, else
        // application.properties) when it is set.
        String endpoint = System.getProperty("bugsnag.endpoint", readSetting("bugsnag.endpoint"));
        if (endpoint != null) {
            bugsnag.setEndpoints(endpoint, endpoint);
        }


        String appName = AppMetadataUtil.getAppName();
        String appVersion = AppMetadataUtil.getAppVersionFull();

        log.info("appName - " + appName);
        log.info("appVersion - " + appVersion);

        // The literal "unknown" is the value compared against. If either the name or the version
        // equals it, the stage is "development".
        if ("unknown".equals(appName) || "unknown".equals(appVersion)){
            bugsnag.setReleaseStage("development");
        } else {
            bugsnag.setReleaseStage("production");
        }

        addToTab("app", "version", appVersion);
        addToTab("app", "name", appName);
        // kioskId is fixed to "unknown" here. Every addToTab call registers one more callback, and
        // none is ever removed.
        addToTab("location", "kioskId", "unknown");

    }


    private static String readSetting(String name) {
        Properties settings = new Properties();
        try (InputStream in = BugsnagSingleton.class.getResourceAsStream("/application.properties")) {
            if (in != null) {
                settings.load(in);
            }
        } catch (IOException e) {
            log.warn("application.properties not readable", e);
        }
        return settings.getProperty(name);
    }

    /**
     * Reports exception to Bugsnag.
     *
     * <p>No-op if Bugsnag not initialized.</p>
     *
     * @param e Throwable to report
     */
    public void notify(Throwable e) {
        if (bugsnag != null) {
            bugsnag.notify(e);
        }
    }

    /**
     * Adds metadata to a Bugsnag tab (appears in report UI).
     *
     * <p>Uses callback API - called for every error report.</p>
     *
     * @param tabName Tab name (e.g., "app", "location")
     * @param key Metadata key
     * @param value Metadata value
     */
    public void addToTab(String tabName, String key, String value) {
        if (bugsnag != null) {
            // The arguments are captured when this runs. Later calls add more callbacks instead of
            // replacing this one.
            bugsnag.addCallback(report -> report.addToTab(tabName, key, value));
        }
    }

    /**
     * Creates new instance (replaces existing singleton).
     *
     * @param apiKey Bugsnag API key
     * @return New BugsnagSingleton instance
     */
    public static synchronized BugsnagSingleton createInstance(String apiKey) {
        // This always builds a new client. Code that kept the previous instance keeps using the
        // previous client.
        single_instance = new BugsnagSingleton(apiKey);
        return single_instance;
    }

    /**
     * Gets or creates singleton instance.
     *
     * @param apiKey Bugsnag API key (used only if instance doesn't exist)
     * @return Singleton instance
     */
    public static synchronized BugsnagSingleton getInstance(String apiKey) {
        // apiKey is ignored once an instance exists.
        if (single_instance == null)
            single_instance = new BugsnagSingleton(apiKey);
        return single_instance;
    }

    /**
     * Gets existing singleton instance.
     *
     * @return Instance or null if not initialized
     */
    public static synchronized BugsnagSingleton getInstance() {
        // Returns null until createInstance or getInstance(String) has run.
        return single_instance;
    }
}
