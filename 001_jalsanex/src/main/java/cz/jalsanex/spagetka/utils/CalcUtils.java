package cz.jalsanex.spagetka.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Utility class for calculations related to pricing and VAT.
 */
public class CalcUtils {

    /**
     * Calculates VAT (Value Added Tax) based on a total amount (Cena s DPH).
     * <p>
     * Formula: Cena s DPH / (1 + (sazba / 100)) = Cena bez DPH, VAT = Celek - bez DPH
     *
     * @param total      Total price including VAT (Cena s DPH).
     * @param vatPercent VAT rate percentage (e.g., 21.0 for 21%).
     * @return Calculated VAT amount or null if vatPercent is null.
     */
    public static BigDecimal calculateVat(BigDecimal total, Double vatPercent) {
        // A null rate yields null, but a null total throws NullPointerException at the divide
        // below.
        if (vatPercent == null) return null;

        var percent = BigDecimal.valueOf(vatPercent);
        // Formula: VAT = total - (total / (1 + percent/100))
        var divisor = BigDecimal.ONE.add(percent.divide(BigDecimal.valueOf(100), 10, RoundingMode.HALF_UP));
        // Example: total 121, rate 21 gives divisor 1.21, a net price of 100.0000000000 and VAT
        // 21.00. Ten digits of scale keep the intermediate error far below the final two-place
        // rounding.
        var priceWithoutVat = total.divide(divisor, 10, RoundingMode.HALF_UP);

        return total.subtract(priceWithoutVat).setScale(2,RoundingMode.HALF_UP);
    }

    /**
     * Rounds a Double value to the specified number of decimal places using HALF_UP rounding.
     *
     * @param value The Double value to round.
     * @param places The number of decimal places to round to.
     * @return The rounded Double value.
     */
    public static Double roundNumber(Double value, int places) {
        // A null value throws NullPointerException on unboxing. Going through the decimal string
        // makes 2.675 round to 2.68.
        var ret = BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP);
        return ret.doubleValue();
    }
    /**
     * Negative places round to the left of the decimal point. A null value throws
     * NullPointerException.
     */
    public static BigDecimal roundNumber(BigDecimal value, int places) {
        return value.setScale(places, RoundingMode.HALF_UP);
    }

    /**
     * Converts a BigDecimal to a Double, rounded to 2 decimal places.
     *
     * @param bigDecimal The BigDecimal value to convert.
     * @return The Double value.
     */
    public static Double toDouble(BigDecimal bigDecimal) {
        var ret = roundNumber(bigDecimal, 2).doubleValue();

        return ret;
    }
}
