package cz.jalsanex.spagetka.utils;

import java.util.List;

public class ValidationUtils {

    private ValidationUtils() {
    }

    public static boolean isStringNotNullOrEmpty(String value) {
        return value != null && !value.isEmpty();
    }

    public static boolean isDoubleNotNull(Double value) {
        return value != null;
    }

    public static boolean isListNotNullOrEmpty(List<?> list) {
        return list != null && !list.isEmpty();
    }

    /**
     * True when the text is a finite number; a decimal comma is accepted as well as a point.
     */
    public static boolean isNumeric(String value) {
        return tryParseDouble(value) != null;
    }

    /**
     * Parses the trimmed text as a double, accepting "2,5" like "2.5". Returns null for null,
     * blank, non-numeric, NaN or infinite input.
     */
    public static Double tryParseDouble(String value) {
        if (value == null || value.isBlank()) {
            return null;
        }
        try {
            double parsed = Double.parseDouble(value.trim().replace(',', '.'));
            return Double.isFinite(parsed) ? parsed : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
