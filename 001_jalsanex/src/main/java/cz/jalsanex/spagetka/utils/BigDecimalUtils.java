package cz.jalsanex.spagetka.utils;

import java.math.BigDecimal;

/**
 * Utility class for BigDecimal operations and comparisons.
 * <p>
 * Provides null-safe helper methods for common BigDecimal checks like
 * zero, positive, negative, and comparison operations.
 */
public class BigDecimalUtils {

    // ==================== ZERO CHECKS ====================

    /**
     * Checks if BigDecimal is zero.
     *
     * @param value BigDecimal to check
     * @return true if not null and equals zero
     */
    public static boolean isZero(BigDecimal value) {
        // compareTo ignores scale, so "0.00" counts as zero here, which BigDecimal.equals would
        // reject. A null value gives false instead of throwing.
        return value != null && value.compareTo(BigDecimal.ZERO) == 0;
    }

    /**
     * Checks if BigDecimal is positive (greater than zero).
     *
     * @param value BigDecimal to check
     * @return true if not null and greater than zero
     */
    public static boolean isPositive(BigDecimal value) {
        // A null value is neither positive nor negative, so !isPositive(x) does not mean x <= 0.
        return value != null && value.compareTo(BigDecimal.ZERO) > 0;
    }

    /**
     * Checks if BigDecimal is negative (less than zero).
     *
     * @param value BigDecimal to check
     * @return true if not null and less than zero
     */
    public static boolean isNegative(BigDecimal value) {
        // A null value gives false, the same as for zero.
        return value != null && value.compareTo(BigDecimal.ZERO) < 0;
    }

    // ==================== COMPARISONS ====================

    /**
     * Checks if value is equal to another value.
     *
     * @param value BigDecimal to check
     * @param other another BigDecimal
     * @return true if both are not null and equal
     */
    public static boolean isEqualTo(BigDecimal value, BigDecimal other) {
        // The comparison ignores scale, so 2.0 and 2.00 are equal. If either side is null the
        // result is false, even when both are null.
        return value != null && other != null && value.compareTo(other) == 0;
    }

    /**
     * Checks if value is greater than another value.
     *
     * @param value BigDecimal to check
     * @param other another BigDecimal
     * @return true if both are not null and value > other
     */
    public static boolean isGreaterThan(BigDecimal value, BigDecimal other) {
        // A null on either side makes every comparison false. So isGreaterThan and
        // isLessThanOrEqualTo are not each other's negation for null input.
        return value != null && other != null && value.compareTo(other) > 0;
    }

    /**
     * Checks if value is greater than or equal to another value.
     *
     * @param value BigDecimal to check
     * @param other another BigDecimal
     * @return true if both are not null and value >= other
     */
    public static boolean isGreaterThanOrEqualTo(BigDecimal value, BigDecimal other) {
        return value != null && other != null && value.compareTo(other) >= 0;
    }

    /**
     * Checks if value is less than another value.
     *
     * @param value BigDecimal to check
     * @param other another BigDecimal
     * @return true if both are not null and value < other
     */
    public static boolean isLessThan(BigDecimal value, BigDecimal other) {
        return value != null && other != null && value.compareTo(other) < 0;
    }

    /**
     * Checks if value is less than or equal to another value.
     *
     * @param value BigDecimal to check
     * @param other another BigDecimal
     * @return true if both are not null and value <= other
     */
    public static boolean isLessThanOrEqualTo(BigDecimal value, BigDecimal other) {
        return value != null && other != null && value.compareTo(other) <= 0;
    }

    // ==================== COMPARISONS WITH NUMBERS ====================

    /**
     * Checks if value is equal to a double number.
     *
     * @param value BigDecimal to check
     * @param other double number
     * @return true if not null and equal
     */
    public static boolean isEqualTo(BigDecimal value, double other) {
        // BigDecimal.valueOf(double) goes through the double's shortest decimal string. So 0.1
        // compares as 0.1, not as its binary expansion. NaN or infinite arguments throw
        // NumberFormatException.
        return isEqualTo(value, BigDecimal.valueOf(other));
    }

    /**
     * Checks if value is greater than a double number.
     *
     * @param value BigDecimal to check
     * @param other double number
     * @return true if not null and value > other
     */
    public static boolean isGreaterThan(BigDecimal value, double other) {
        return isGreaterThan(value, BigDecimal.valueOf(other));
    }

    /**
     * Checks if value is greater than or equal to a double number.
     *
     * @param value BigDecimal to check
     * @param other double number
     * @return true if not null and value >= other
     */
    public static boolean isGreaterThanOrEqualTo(BigDecimal value, double other) {
        return isGreaterThanOrEqualTo(value, BigDecimal.valueOf(other));
    }

    /**
     * Checks if value is less than a double number.
     *
     * @param value BigDecimal to check
     * @param other double number
     * @return true if not null and value < other
     */
    public static boolean isLessThan(BigDecimal value, double other) {
        return isLessThan(value, BigDecimal.valueOf(other));
    }

    /**
     * Checks if value is less than or equal to a double number.
     *
     * @param value BigDecimal to check
     * @param other double number
     * @return true if not null and value <= other
     */
    public static boolean isLessThanOrEqualTo(BigDecimal value, double other) {
        return isLessThanOrEqualTo(value, BigDecimal.valueOf(other));
    }

    // ==================== COMPARISONS WITH INTEGERS ====================

    /**
     * Checks if value is equal to an integer.
     *
     * @param value BigDecimal to check
     * @param other integer
     * @return true if not null and equal
     */
    public static boolean isEqualTo(BigDecimal value, int other) {
        // int values convert exactly at scale 0, so no rounding enters these comparisons.
        return isEqualTo(value, BigDecimal.valueOf(other));
    }

    /**
     * Checks if value is greater than an integer.
     *
     * @param value BigDecimal to check
     * @param other integer
     * @return true if not null and value > other
     */
    public static boolean isGreaterThan(BigDecimal value, int other) {
        return isGreaterThan(value, BigDecimal.valueOf(other));
    }

    /**
     * Checks if value is greater than or equal to an integer.
     *
     * @param value BigDecimal to check
     * @param other integer
     * @return true if not null and value >= other
     */
    public static boolean isGreaterThanOrEqualTo(BigDecimal value, int other) {
        return isGreaterThanOrEqualTo(value, BigDecimal.valueOf(other));
    }

    /**
     * Checks if value is less than an integer.
     *
     * @param value BigDecimal to check
     * @param other integer
     * @return true if not null and value < other
     */
    public static boolean isLessThan(BigDecimal value, int other) {
        return isLessThan(value, BigDecimal.valueOf(other));
    }

    /**
     * Checks if value is less than or equal to an integer.
     *
     * @param value BigDecimal to check
     * @param other integer
     * @return true if not null and value <= other
     */
    public static boolean isLessThanOrEqualTo(BigDecimal value, int other) {
        return isLessThanOrEqualTo(value, BigDecimal.valueOf(other));
    }

    // ==================== NULL-SAFE FALLBACKS ====================

    /**
     * Returns the value or a default if null.
     *
     * @param value BigDecimal to check
     * @param defaultValue default value
     * @return value or defaultValue
     */
    public static BigDecimal defaultIfNull(BigDecimal value, BigDecimal defaultValue) {
        // defaultValue is returned as given and may itself be null.
        return value != null ? value : defaultValue;
    }

    /**
     * Returns the value or ZERO if null.
     *
     * @param value BigDecimal to check
     * @return value or BigDecimal.ZERO
     */
    public static BigDecimal defaultZeroIfNull(BigDecimal value) {
        // The fallback is BigDecimal.ZERO at scale 0, not a two-place "0.00".
        return defaultIfNull(value, BigDecimal.ZERO);
    }
}
