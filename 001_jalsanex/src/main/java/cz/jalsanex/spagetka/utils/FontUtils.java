package cz.jalsanex.spagetka.utils;

import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.text.Font;
import javafx.scene.text.Text;

/**
 * Utility for adaptive font sizing in JavaFX UI components.
 *
 * <p>Provides methods to scale fonts dynamically based on:</p>
 * <ul>
 *   <li>Text length (longer text = smaller font)</li>
 *   <li>Component dimensions (maxWidth / prefWidth)</li>
 *   <li>Configurable bounds (max font size, maxWidth constraint)</li>
 * </ul>
 *
 * <p><strong>Typical usage</strong> - In initialize() after UI filling:</p>
 * <pre>{@code
 * // Auto-scale based on text and component dimensions
 * FontUtils.setIdealFont(menuTitleLabel, 24, 40);   // maxSize=24, insets=40
 * FontUtils.setIdealFont(priceButton, 20, 30);
 * }</pre>
 *
 * <p>Parameters:</p>
 * <ul>
 *   <li><strong>maxSize</strong> - Upper bound (won't scale beyond this)</li>
 *   <li><strong>insets</strong> - Subtracted from width for padding</li>
 * </ul>
 *
 * <p><strong>Scaling algorithm:</strong></p>
 * <ol>
 *   <li>Get available width from component (maxWidth - insets or prefWidth - insets)</li>
 *   <li>Measure text width at current font size</li>
 *   <li>If text too wide, scale down proportionally</li>
 *   <li>Cap result at maxSize</li>
 * </ol>
 *
 * @see Label
 * @see Button
 */
public class FontUtils {

    /**
     * Auto-scale Label font with default insets (50).
     *
     * @param label Label component
     */
    public static void setIdealFont(Label label) {
        // The width is reduced by 50 and no maxSize applies, so the font can only shrink.
        setIdealFont(label, 50);
    }

    /**
     * Auto-scale Button font with default insets (50).
     *
     * @param button Button component
     */
    public static void setIdealFont(Button button) {
        setIdealFont(button, 50);
    }

    /**
     * Auto-scale Label font with custom max size and default insets (50).
     *
     * @param label Label component
     * @param maxSize maximum font size
     */
    public static void setIdealFont(Label label, double maxSize) {
        // Call with a double literal. setIdealFont(label, 24) resolves to the int overload and
        // treats 24 as insets, not as a maximum size.
        setIdealFont(label, maxSize, 50);
    }

    /**
     * Auto-scale Button font with custom max size and default insets (50).
     *
     * @param button Button component
     * @param maxSize maximum font size
     */
    public static void setIdealFont(Button button, double maxSize) {
        setIdealFont(button, maxSize, 50);
    }

    /**
     * Auto-scale Label font from original JavaFX font with default insets (50).
     *
     * @param label Label component
     * @param fontFrom original font from FXML/inspector
     */
    public static void setIdealFont(Label label, Font fontFrom) {
        setIdealFont(label, fontFrom, 50);
    }

    /**
     * Auto-scale Button font from original JavaFX font with default insets (50).
     *
     * @param button Button component
     * @param fontFrom original font from FXML/inspector
     */
    public static void setIdealFont(Button button, Font fontFrom) {
        setIdealFont(button, fontFrom, 50);
    }

    /**
     * Auto-scale Label font without max size, custom insets.
     *
     * @param label Label component
     * @param insets width to subtract for padding
     */
    public static void setIdealFont(Label label, int insets) {
        // The label's current font is the starting point, and it is only ever reduced.
        label.setFont(getFontThatCanFit(label, insets));
    }

    /**
     * Auto-scale Button font without max size, custom insets.
     *
     * @param button Button component
     * @param insets width to subtract for padding
     */
    public static void setIdealFont(Button button, int insets) {
        button.setFont(getFontThatCanFit(button, insets));
    }

    /**
     * Auto-scale Label font with custom max size and insets.
     *
     * @param label Label component
     * @param maxSize maximum font size
     * @param insets width to subtract for padding
     */
    public static void setIdealFont(Label label, double maxSize, int insets) {
        label.setFont(getFontThatCanFit(label, maxSize, insets));
    }

    /**
     * Auto-scale Button font with custom max size and insets.
     *
     * @param button Button component
     * @param maxSize maximum font size
     * @param insets width to subtract for padding
     */
    public static void setIdealFont(Button button, double maxSize, int insets) {
        button.setFont(getFontThatCanFit(button, maxSize, insets));
    }

    /**
     * Auto-scale Label font from original JavaFX font with custom insets.
     *
     * @param label Label component
     * @param fontFrom original font
     * @param insets width to subtract for padding
     */
    public static void setIdealFont(Label label, Font fontFrom, int insets) {
        label.setFont(getFontThatCanFit(label, fontFrom, insets));
    }

    /**
     * Auto-scale Button font from original JavaFX font with custom insets.
     *
     * @param button Button component
     * @param fontFrom original font
     * @param insets width to subtract for padding
     */
    public static void setIdealFont(Button button, Font fontFrom, int insets) {
        button.setFont(getFontThatCanFit(button, fontFrom, insets));
    }


    /**
     * Get adjusted font for Label from original font with custom insets.
     *
     * @param fontFrom original font
     * @param label Label component
     * @param insets width to subtract for padding
     * @return scaled font
     */
    public static Font getFontThatCanFit(Font fontFrom, Label label, int insets) {
        // A maxWidth of -1 (computed size) or 0 falls back to prefWidth. Example: maxWidth 300
        // with insets 50 leaves 250 px for the text.
        var labelWidth = label.getMaxWidth() != -1 && label.getMaxWidth() != 0 ? label.getMaxWidth() - insets : label.getPrefWidth() - insets;
        // This path returns the starting font unchanged when the text already fits.
        return getFontThatCanFit(fontFrom, label.getText(), labelWidth);
    }

    /**
     * Get adjusted font for Label from Label's current font with custom insets.
     *
     * @param label Label component
     * @param insets width to subtract for padding
     * @return scaled font
     */
    public static Font getFontThatCanFit(Label label, int insets) {
        var labelWidth = label.getMaxWidth() != -1 && label.getMaxWidth() != 0 ? label.getMaxWidth() - insets : label.getPrefWidth() - insets;
        return getFontThatCanFit(label.getFont(), label.getText(), labelWidth);
    }

    /**
     * Get adjusted font for Button from original font with custom insets.
     *
     * @param fontFrom original font
     * @param label Button component
     * @param insets width to subtract for padding
     * @return scaled font
     */
    public static Font getFontThatCanFit(Font fontFrom, Button label, int insets) {
        var labelWidth = label.getMaxWidth() != -1 && label.getMaxWidth() != 0 ? label.getMaxWidth() - insets : label.getPrefWidth() - insets;
        return getFontThatCanFit(fontFrom, label.getText(), labelWidth);
    }

    /**
     * Get adjusted font for Button from Button's current font with custom insets.
     *
     * @param label Button component
     * @param insets width to subtract for padding
     * @return scaled font
     */
    public static Font getFontThatCanFit(Button label, int insets) {
        var labelWidth = label.getMaxWidth() != -1 && label.getMaxWidth() != 0 ? label.getMaxWidth() - insets : label.getPrefWidth() - insets;
        return getFontThatCanFit(label.getFont(), label.getText(), labelWidth);
    }

    /**
     * Get adjusted font for Label with custom max size and insets (font from component).
     *
     * @param label Label component
     * @param maxSize maximum font size
     * @param insets width to subtract for padding
     * @return scaled font
     */
    public static Font getFontThatCanFit(Label label, double maxSize, int insets) {
        var labelWidth = label.getMaxWidth() != -1 && label.getMaxWidth() != 0 ? label.getMaxWidth() - insets : label.getPrefWidth() - insets;
        // When the text fits, this path can also enlarge the font up to maxSize.
        return getFontThatCanFit(label.getFont(), label.getText(), labelWidth, maxSize);
    }

    /**
     * Get adjusted font for Button with custom max size and insets (font from component).
     *
     * @param label Button component
     * @param maxSize maximum font size
     * @param insets width to subtract for padding
     * @return scaled font
     */
    public static Font getFontThatCanFit(Button label, double maxSize, int insets) {
        var labelWidth = label.getMaxWidth() != -1 && label.getMaxWidth() != 0 ? label.getMaxWidth() - insets : label.getPrefWidth() - insets;
        return getFontThatCanFit(label.getFont(), label.getText(), labelWidth, maxSize);
    }

    /**
     * Get adjusted font for Label from original font with custom insets.
     *
     * @param label Label component
     * @param fontFrom original font
     * @param insets width to subtract for padding
     * @return scaled font
     */
    public static Font getFontThatCanFit(Label label, Font fontFrom, int insets) {
        var labelWidth = label.getMaxWidth() != -1 && label.getMaxWidth() != 0 ? label.getMaxWidth() - insets : label.getPrefWidth() - insets;
        // This path can return a new Font even when the text fits, at the starting size.
        return getFontThatCanFit(label.getText(), labelWidth, fontFrom);
    }

    /**
     * Get adjusted font for Button from original font with custom insets.
     *
     * @param label Button component
     * @param fontFrom original font
     * @param insets width to subtract for padding
     * @return scaled font
     */
    public static Font getFontThatCanFit(Button label, Font fontFrom, int insets) {
        var labelWidth = label.getMaxWidth() != -1 && label.getMaxWidth() != 0 ? label.getMaxWidth() - insets : label.getPrefWidth() - insets;
        return getFontThatCanFit(label.getText(), labelWidth, fontFrom);
    }


    /**
     * Calculate font size that fits text within width (double maxSize variant).
     *
     * @param startFrom initial font to scale
     * @param text text to fit
     * @param maxWidth available width
     * @param maxSize maximum font size
     * @return scaled font
     */
    public static Font getFontThatCanFit(Font startFrom, String text, double maxWidth, double maxSize) {
        // The cast truncates the width, e.g. 249.7 becomes 249.
        return getFontThatCanFit(startFrom, text, (int) maxWidth, maxSize);
    }

    /**
     * Calculate font size that fits text within width, starting from originalFont.
     *
     * <p><strong>Algorithm:</strong></p>
     * <ol>
     *   <li>Measure text width at originalFont size</li>
     *   <li>If too wide: scale down to fit maxWidth</li>
     *   <li>If fits: scale up proportionally (up to originalFont.getSize())</li>
     * </ol>
     *
     * @param text text to fit
     * @param maxWidth available width in pixels
     * @param originalFont starting font
     * @return scaled font
     */
    public static Font getFontThatCanFit(String text, double maxWidth, Font originalFont) {
        return getFontThatCanFit(text, (int) maxWidth, originalFont);
    }

    /**
     * Calculate font size that fits text within width (double maxWidth variant).
     *
     * @param startFrom initial font to scale
     * @param text text to fit
     * @param maxWidth available width in pixels
     * @return scaled font
     */
    public static Font getFontThatCanFit(Font startFrom, String text, double maxWidth) {
        return getFontThatCanFit(startFrom, text, (int) maxWidth);
    }

    /**
     * Calculate font size that fits text within width.
     *
     * @param startFrom initial font to scale
     * @param text text to fit
     * @param maxWidth available width in pixels (int)
     * @return scaled font
     */
    public static Font getFontThatCanFit(Font startFrom, String text, int maxWidth) {
        double size = startFrom.getSize();
        double newSize;
        double width = textWidth(startFrom, text);
        if (width > maxWidth) {
            // Example: size 20, text measured at 400 px, 250 px available gives 20 * 250 / 400 =
            // 12.5.
            newSize = size * maxWidth / width;
            // The new font is built from the full font name and size, keeping its weight and posture.
            return new Font(startFrom.getName(), newSize);

        }
        // When the text fits, the same Font instance is returned and never enlarged.
        return startFrom;
    }
    /**
     * Calculate font size that fits text within width (cast to int, scale to maxSize).
     *
     * @param startFrom initial font to scale
     * @param text text to fit
     * @param maxWidth available width in pixels (int)
     * @return scaled font
     */
    public static Font getFontThatCanFit(Font startFrom, String text, int maxWidth, double maxSize) {
        double newSize;
        double width = textWidth(startFrom, text);
        // In this branch the new size is derived from the smaller of the starting font's size and maxSize.
        if (width > maxWidth) {
            newSize = Math.min(startFrom.getSize(), maxSize) * maxWidth / width;
            return new Font(startFrom.getName(), newSize);

        }
        // This grows the text to fill the width. Example: size 20, text 200 px, 250 px available
        // gives 25, capped to 24 if maxSize is 24. Empty text measures 0 wide, giving infinity, so
        // it ends up at maxSize.
        newSize = startFrom.getSize() * maxWidth / width;

        newSize = Math.min(newSize, maxSize);

        return new Font(startFrom.getName(), newSize);
    }

    /**
     * Calculate font size that fits text within width, starting from originalFont.
     *
     * <p>Similar to {@link #getFontThatCanFit(String, double, Font)} but accepts int maxWidth.</p>
     *
     * @param text text to fit
     * @param maxWidth available width in pixels
     * @param originalFont starting font
     * @return scaled font
     */
    public static Font getFontThatCanFit(String text, int maxWidth, Font originalFont) {
        double newSize;
        double width = textWidth(originalFont, text);
        // The cap is the original size, so this variant never enlarges. Empty text ends up at the
        // original size.
        double maxSize = originalFont.getSize();
        if (width > maxWidth) {
            newSize = maxSize * maxWidth / width;
            return new Font(originalFont.getName(), newSize);

        }
        newSize = originalFont.getSize() * maxWidth / width;
        newSize = Math.min(newSize, maxSize);

        return new Font(originalFont.getName(), newSize);
    }


    /**
     * Calculate ideal font size that fits text within width (returns size only, not Font object).
     *
     * @param startFrom initial font to scale
     * @param text text to fit
     * @param maxWidth available width in pixels
     * @return optimal font size
     */
    public static double findFontSizeThatCanFit(Font startFrom, String text, int maxWidth) {
        // Same rule as getFontThatCanFit(Font, String, int), returning only the size. If the text
        // fits, the starting size is returned.
        double size = startFrom.getSize();
        double newSize;
        double width = textWidth(startFrom, text);
        if (width > maxWidth) {
            newSize = size * maxWidth / width;
            return newSize;
        }
        return size;
    }

    /**
     * Measure text width at given font size using temporary Text node.
     *
     * @param font font to use for measurement
     * @param text text to measure
     * @return text width in pixels
     */
    private static double textWidth(Font font, String text) {
        // The node is never added to a scene, so no control CSS applies. Width depends only on the
        // given font and text.
        Text textNode = new Text(text);
        textNode.setFont(font);
        return textNode.getBoundsInLocal().getWidth();
    }
}
