/*
 * Parses scanned QR strings into stock items with expiration dates and shortens inventory location
 * codes. The Spring-built bean copies its injected IngredientService into a static field, so the
 * static parsing methods work only after the container has created this component.
 */
package cz.jalsanex.spagetka.utils;

import cz.jalsanex.spagetka.models.Ingredient;
import cz.jalsanex.spagetka.models.StockItem;
import cz.jalsanex.spagetka.service.IngredientService;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class InventoryUtils {

    private static IngredientService ingredientService;

    @Autowired
    public InventoryUtils(IngredientService ingredientService) {
        InventoryUtils.ingredientService = ingredientService;
    }

    /**
     * Keeps the last three dash-separated parts, so "a-b-c-d" becomes "b-c-d". String.split drops
     * trailing empty parts, so "a-b-c-" comes back as "a-b-c"; input with two or fewer parts is
     * returned unchanged.
     */
    public static @NotNull String trimInventoryLocation(@NotNull String input) {
        String[] split = input.split("-");

        if (split.length > 2) {
            return String.join("-", Arrays.copyOfRange(split, split.length - 3, split.length));
        }

        return input;
    }

    /**
     * The code must hold underscore-separated parts: the second is the ingredient id and an
     * optional third is the date. Fewer than two parts or an unknown id throws
     * IllegalArgumentException.
     */
    public static @NotNull StockItem parseQrCodeToStockItem(@NotNull String qrCode) {
        String[] splitCode = qrCode.split("_");

        if (splitCode.length < 2) {
            throw new IllegalArgumentException("Invalid QR Code: " + qrCode);
        }

        String ingredientId = splitCode[1];
        Ingredient ingredient = ingredientService.findById(ingredientId);

        if (ingredient == null) {
            throw new IllegalArgumentException("Ingredient not found: " + ingredientId);
        }

        LocalDate expirationDate = parseQrCodeToExpirationDate(qrCode);

        StockItem stockItem = new StockItem();
        stockItem.setQrcode(qrCode);
        stockItem.setIngredient(ingredient);
        stockItem.setExpirationDate(expirationDate);

        return stockItem;
    }

    /**
     * Tries ISO year-month-day first, then day.month.year with a two-digit month, then with a
     * one-digit month; the day always needs two digits. A missing date part and an unparseable one
     * return different far-future sentinel dates.
     */
    public static @NotNull LocalDate parseQrCodeToExpirationDate(@NotNull String qrCode) {
        String[] splitCode = qrCode.split("_");

        if (splitCode.length < 3) {
            return LocalDate.of(2099, 12, 31);
        }

        String dateString = splitCode[2];

        try {
            // yyyy-mm-dd
            return LocalDate.parse(dateString, DateTimeFormatter.ofPattern("yyyy-MM-dd"));
        } catch (DateTimeParseException e) {
            try {
                // dd.mm.yyyy
                return LocalDate.parse(dateString, DateTimeFormatter.ofPattern("dd.MM.yyyy"));
            } catch (DateTimeParseException e2) {
                try {
                    // dd.m.yyyy
                    return LocalDate.parse(dateString, DateTimeFormatter.ofPattern("dd.M.yyyy"));
                } catch (DateTimeParseException e3) {
                    ExceptionHandler.logException(e);
                    ExceptionHandler.logException(e2);
                    ExceptionHandler.logException(e3);

                    return LocalDate.of(2098, 12, 31);
                }
            }
        }
    }
}
