/*
 * Resolves this machine's hostname, letting a system property or environment variable replace the
 * OS name, and checks names case-insensitively against a fixed list of known hosts.
 */
package cz.jalsanex.spagetka.utils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

public class HostUtils {

    /** System property override. */
    private static final String OVERRIDE_PROPERTY = "hostname.override";
    /** Environment variable override. */
    private static final String OVERRIDE_ENV = "HOSTNAME_OVERRIDE";

    /**
     * List.of makes this list unmodifiable, so callers of getHostnameList cannot change it.
     */
    private static final List<String> hostnameList = List.of(
            "kioskOrder1",
            "kioskOrder2",
            "kioskCashier",
            "kioskCook",
            "kioskCook2")
            ;



    /**
     * Resolve the current hostname following override precedence:
     * <ol>
     *   <li>System property {@code hostname.override}</li>
     *   <li>Environment variable {@code HOSTNAME_OVERRIDE}</li>
     *   <li>Actual OS hostname</li>
     * </ol>
     *
     * @return resolved hostname
     */
    public static String getHostname() {
        String override = System.getProperty(OVERRIDE_PROPERTY);
        // A blank override falls through to the next source; a non-blank one is returned trimmed.
        if (override != null && !override.isBlank()) return override.trim();
        override = System.getenv(OVERRIDE_ENV);
        if (override != null && !override.isBlank()) return override.trim();
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            // A resolution failure yields this fixed name instead of an exception.
            return "UnknownHost";
        }
    }

    public static String getHostnameShort() {
        // Keeps the part before the first dot, e.g. "kioskCook.local" becomes "kioskCook"; a name
        // without dots comes back whole.
        return getHostname().split("\\.")[0];
    }

    public static boolean isHostnameExist(String hostname) {
        for(String h : hostnameList) {
            // Case is ignored, so "KIOSKCOOK2" matches; hostname must be non-null.
            if(hostname.equalsIgnoreCase(h)) return true;
        }
        return false;
    }


    public static String getOVERRIDE_ENV() {
        return OVERRIDE_ENV;
    }

    public static List<String> getHostnameList() {
        return hostnameList;
    }
}
