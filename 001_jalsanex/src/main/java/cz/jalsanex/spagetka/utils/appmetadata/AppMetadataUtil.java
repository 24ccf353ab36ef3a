package cz.jalsanex.spagetka.utils.appmetadata;

/**
 * Application name and version read from the jar manifest (Implementation-Title and
 * Implementation-Version). Outside a packaged jar both are "unknown".
 */
public class AppMetadataUtil {

    public static final String UNKNOWN = "unknown";

    private AppMetadataUtil() {
    }

    public static String getAppName() {
        return orUnknown(AppMetadataUtil.class.getPackage().getImplementationTitle());
    }

    /**
     * The full version string, e.g. "1.4.2-SNAPSHOT".
     */
    public static String getAppVersionFull() {
        return orUnknown(AppMetadataUtil.class.getPackage().getImplementationVersion());
    }

    /**
     * Only the leading numeric part of the version, e.g. "1.4.2" for "1.4.2-SNAPSHOT", or
     * "unknown" when the version is unknown or does not start with a digit.
     */
    public static String getAppVersionNumber() {
        String full = getAppVersionFull();
        if (UNKNOWN.equals(full)) {
            return UNKNOWN;
        }
        int end = 0;
        while (end < full.length() && (Character.isDigit(full.charAt(end)) || full.charAt(end) == '.')) {
            end++;
        }
        String number = full.substring(0, end);
        while (number.endsWith(".")) {
            number = number.substring(0, number.length() - 1);
        }
        return number.isEmpty() ? UNKNOWN : number;
    }

    private static String orUnknown(String value) {
        return value == null || value.isBlank() ? UNKNOWN : value.trim();
    }
}
