package cz.jalsanex.spagetka.utils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * Utility class for formatting numbers, dates, and text across the application.
 * <p>
 * Provides formatting methods for currency, decimals, dates, times and quantities.
 * Number values are rounded with {@link CalcUtils#roundNumber(Double, int)} or
 * {@link CalcUtils#roundNumber(BigDecimal, int)} before formatting.
 * Separators follow the default locale.
 */
public class FormatUtils {

    // ==================== DECIMAL FORMATTING ====================

    /**
     * Formats a double value to exactly one decimal place.
     *
     * @param number the value to format
     * @return formatted string with one decimal place (e.g., "5.2")
     */
    public static String formatOneDecimalForce(double number) {
        // Pre-rounding uses the double's decimal string and HALF_UP. The "," flag adds grouping,
        // and both separators come from the default locale.
        return String.format("%,.1f", CalcUtils.roundNumber(number, 1));
    }

    // ==================== CURRENCY FORMATTING ====================

    /**
     * Formats a double value to currency format (always 2 decimal places).
     *
     * @param number the currency value to format
     * @return formatted currency string (e.g., "1.234,56")
     */
    public static String formatCurrencyForceDecimal(double number) {
        return String.format("%,.2f", CalcUtils.roundNumber(number, 2));
    }

    /**
     * Formats a double value to currency format with custom currency symbol (always 2 decimal places).
     *
     * @param number the currency value to format
     * @param currency the currency symbol or code (e.g., "Kč", "EUR")
     * @return formatted currency string with symbol (e.g., "1.234,56 Kč")
     */
    public static String formatCurrencyForceDecimal(double number, String currency) {
        // currency becomes part of the format pattern, so it must not contain '%'.
        return String.format("%,.2f " + currency, CalcUtils.roundNumber(number, 2));
    }

    /**
     * Formats a double value to currency format (shows decimals only if needed).
     *
     * @param number the currency value to format
     * @return formatted currency string without grouping (e.g., "1234,5" or "1234")
     */
    public static String formatCurrency(double number) {
        // "0.##" has no grouping and drops trailing zeros. With a comma-decimal locale, 10.50
        // gives "10,5" and 10.0 gives "10". The value is already at two places, so DecimalFormat's
        // own rounding mode has nothing left to round.
        DecimalFormat dfd = new DecimalFormat("0.##");
        return dfd.format(CalcUtils.roundNumber(number, 2));
    }

    /**
     * Formats a double value to currency format with custom currency symbol.
     *
     * @param number the currency value to format
     * @param currency the currency symbol or code (e.g., "Kč", "EUR")
     * @return formatted currency string with symbol (e.g., "1234,5 Kč" or "1234 Kč")
     */
    public static String formatCurrency(double number, String currency) {
        DecimalFormat dfd = new DecimalFormat("0.##");
        return dfd.format(CalcUtils.roundNumber(number, 2))+" "+currency;
    }

    // ==================== BIGDECIMAL FORMATTING ====================

    /**
     * Formats BigDecimal to exactly one decimal place.
     *
     * @param number the BigDecimal value to format
     * @return formatted string with one decimal place (e.g., "5.2")
     */
    public static String formatOneDecimalForce(BigDecimal number) {
        // A BigDecimal is formatted from its exact decimal value. A null number throws
        // NullPointerException.
        return String.format("%,.1f", CalcUtils.roundNumber(number, 1));
    }

    /**
     * Formats BigDecimal to currency format (always 2 decimal places).
     *
     * @param number the BigDecimal value to format
     * @return formatted currency string (e.g., "1.234,56")
     */
    public static String formatCurrencyForceDecimal(BigDecimal number) {
        return String.format("%,.2f", CalcUtils.roundNumber(number, 2));
    }

    /**
     * Formats BigDecimal to currency format with custom symbol (always 2 decimal places).
     *
     * @param number the BigDecimal value to format
     * @param currency the currency symbol or code (e.g., "Kč", "EUR")
     * @return formatted currency string with symbol (e.g., "1.234,56 Kč")
     */
    public static String formatCurrencyForceDecimal(BigDecimal number, String currency) {
        // currency becomes part of the format pattern, so it must not contain '%'.
        return String.format("%,.2f " + currency, CalcUtils.roundNumber(number, 2));
    }

    /**
     * Formats BigDecimal to currency format (shows decimals only if needed).
     *
     * @param number the BigDecimal value to format
     * @return formatted currency string without grouping (10.59 = 10,59 | 10.0 = 10)
     */
    public static String formatCurrency(BigDecimal number) {
        DecimalFormat dfd = new DecimalFormat("0.##");
        return dfd.format(CalcUtils.roundNumber(number, 2));
    }

    /**
     * Formats BigDecimal to currency format with custom symbol.
     *
     * @param number the BigDecimal value to format
     * @param currency the currency symbol or code (e.g., "Kč", "EUR")
     * @return formatted currency string with symbol (e.g., "1234,5 Kč" or "1234 Kč")
     */
    public static String formatCurrency(BigDecimal number, String currency) {
        DecimalFormat dfd = new DecimalFormat("0.##");
        return dfd.format(CalcUtils.roundNumber(number, 2))+" "+currency;
    }

    // ==================== QUANTITY FORMATTING ====================

    /**
     * Formats a number as quantity with multiplication symbol (for example {@code 3 x}).
     *
     * @param number the quantity
     * @return formatted quantity string (e.g., "3 x")
     */
    public static String getQuantityLabel(int number) {
        return String.valueOf(number) + " x";
    }

    // ==================== DATE/TIME FORMATTING ====================

    /**
     * Formats LocalDateTime to display format (dd.MM.yyyy HH:mm).
     *
     * @param localDateTime the date-time to format
     * @return formatted string (e.g., "13.11.2025 22:16")
     */
    public static String formatDateTime(LocalDateTime localDateTime) {
        // A null argument throws NullPointerException. HH is the 24-hour clock.
        return localDateTime.format(DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm"));
    }

    /**
     * Formats LocalDateTime to display format with seconds (dd.MM.yyyy HH:mm:ss).
     *
     * @param localDateTime the date-time to format
     * @return formatted string (e.g., "13.11.2025 22:16:30")
     */
    public static String formatDateTimeWithSeconds(LocalDateTime localDateTime) {
        return localDateTime.format(DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm:ss"));
    }

    /**
     * Formats LocalDateTime to time only (HH:mm).
     *
     * @param localDateTime the date-time to format
     * @return formatted time string (e.g., "22:16")
     */
    public static String formatTime(LocalDateTime localDateTime) {
        return localDateTime.format(DateTimeFormatter.ofPattern("HH:mm"));
    }

    /**
     * Formats LocalDateTime to date only (dd.MM.yyyy).
     *
     * @param localDateTime the date-time to format
     * @return formatted date string (e.g., "13.11.2025")
     */
    public static String formatDate(LocalDateTime localDateTime) {
        return localDateTime.format(DateTimeFormatter.ofPattern("dd.MM.yyyy"));
    }

    /**
     * Parses a date-time string in ISO-8601 format back to LocalDateTime.
     * Returns null if the string is null, empty, or invalid.
     *
     * @param dateTimeString the ISO-8601 formatted date-time string
     * @return parsed LocalDateTime or null if parsing fails or string is null/empty
     */
    public static LocalDateTime parseDateTime(String dateTimeString) {
        // Only the emptiness check trims. parse receives the string as given, so surrounding
        // spaces make it fail and return null.
        if( dateTimeString != null && !dateTimeString.trim().isEmpty() ){
            try {
                // Expects ISO local date-time, yyyy-MM-ddTHH:mm with optional seconds and
                // fraction. Text with an offset or zone is rejected.
                return LocalDateTime.parse(dateTimeString);
            } catch (Exception e){
                // Parse failures are logged and end in null. Callers never see the exception.
                ExceptionHandler.logException(e);
            }
        }
        return null;
    }
}
