package cz.jalsanex.spagetka.utils;

import javafx.scene.paint.Color;

/**
 * Colour maths helpers for UI styling.
 */
public class ColorUtils {

    private static final Color DARK = Color.web("#111111");
    private static final Color LIGHT = Color.WHITE;
    private static final Color FALLBACK_BACKGROUND = Color.web("#aaa7ad");

    private ColorUtils() {
        // Utility class
    }

    /**
     * Returns dark grey or white depending on which has a better contrast ratio against the supplied background colour.
     *
     * @param backgroundColor hex colour string (e.g. "#ff0000").
     * @return best contrast hex colour string.
     */
    public static String getContrastColor(String backgroundColor) {
        Color background = parse(backgroundColor);
        // On an exact tie the light colour wins, because the test is >=.
        Color chosen = contrastRatio(background, LIGHT) >= contrastRatio(background, DARK) ? LIGHT : DARK;
        return toWebString(chosen);
    }


    /**
     * Returns the best contrast ratio available (against the dark and light text colours).
     *
     * @param backgroundColor hex colour string.
     * @return contrast ratio between the background and the chosen text colour.
     */
    public static double getContrastRatio(String backgroundColor) {
        Color background = parse(backgroundColor);
        return Math.max(contrastRatio(background, LIGHT), contrastRatio(background, DARK));
    }


    /**
     * Null, blank and unparseable input all fall back to the grey background, so the public
     * methods never throw on bad colour strings.
     */
    private static Color parse(String color) {
        if (color == null || color.isBlank()) {
            return FALLBACK_BACKGROUND;
        }
        try {
            return Color.web(color.trim());
        } catch (IllegalArgumentException e) {
            return FALLBACK_BACKGROUND;
        }
    }

    private static double contrastRatio(Color first, Color second) {
        double firstLuminance = relativeLuminance(first);
        double secondLuminance = relativeLuminance(second);
        double lighter = Math.max(firstLuminance, secondLuminance);
        double darker = Math.min(firstLuminance, secondLuminance);
        // The 0.05 offset keeps the divisor above zero. The ratio runs from 1 for identical
        // colours to 21 for black against white, (1.0 + 0.05) / (0 + 0.05).
        return (lighter + 0.05) / (darker + 0.05);
    }

    private static double relativeLuminance(Color color) {
        // Weighted sum of the linearised sRGB channels, with green counted most and blue least.
        return 0.2126 * linearise(color.getRed()) +
                0.7152 * linearise(color.getGreen()) +
                0.0722 * linearise(color.getBlue());
    }

    private static double linearise(double channel) {
        // Channels at or below 0.03928 lie on the linear part of the sRGB curve. Above it the
        // gamma curve applies.
        return channel <= 0.03928 ? channel / 12.92 : Math.pow((channel + 0.055) / 1.055, 2.4);
    }

    private static String toWebString(Color color) {
        // Alpha is dropped and hex digits are lower-case, e.g. white gives "#ffffff".
        return String.format(
                "#%02x%02x%02x",
                Math.round(color.getRed() * 255),
                Math.round(color.getGreen() * 255),
                Math.round(color.getBlue() * 255)
        );
    }
}
