/*
 * Turns one web colour string into the CSS colour strings the 3D button styles need: the base as
 * given, two darker and three lighter hex shades, and a fixed rgba shadow. Every shade is computed
 * once in the constructor by shifting all RGB channels by a fixed amount; after that the object
 * only holds strings.
 */
package cz.jalsanex.spagetka.models.gui.buttons;

import javafx.scene.paint.Color;

// Třída pro generování barevné palety
public class ButtonColorPalette {
    private String base;
    private String gradientStart;
    private String gradientEnd;
    private String light;
    private String lighter;
    private String hoverLight;
    private String shadow;

    /**
     * Color.web throws IllegalArgumentException for a string it cannot parse; base keeps the
     * caller's text as given rather than the reformatted hex.
     */
    public ButtonColorPalette(String baseHex) {
        this.base = baseHex;
        Color baseColor = Color.web(baseHex);

        // Generování odvozených barev
        this.gradientStart = toHex(adjustBrightness(baseColor, -0.15));
        this.gradientEnd = toHex(adjustBrightness(baseColor, -0.25));
        this.light = toHex(adjustBrightness(baseColor, 0.15));
        this.lighter = toHex(adjustBrightness(baseColor, 0.3));
        this.hoverLight = toHex(adjustBrightness(baseColor, 0.45));
        this.shadow = "rgba(0,0,0,0.75)";
    }

    /**
     * Adds the factor to each channel instead of scaling it, so a channel at 0.1 with factor -0.15
     * clamps to 0; opacity is carried over unchanged.
     */
    private Color adjustBrightness(Color color, double factor) {
        double r = clamp(color.getRed() + factor);
        double g = clamp(color.getGreen() + factor);
        double b = clamp(color.getBlue() + factor);
        return new Color(r, g, b, color.getOpacity());
    }

    /**
     * Keeps channels inside 0..1, which the Color constructor requires.
     */
    private double clamp(double value) {
        return Math.max(0, Math.min(1, value));
    }

    /**
     * Truncates instead of rounding: a channel of 0.5 gives 127.5, cast to 127 (7F), not 128;
     * opacity is dropped.
     */
    private String toHex(Color color) {
        int r = (int) (color.getRed() * 255);
        int g = (int) (color.getGreen() * 255);
        int b = (int) (color.getBlue() * 255);
        return String.format("#%02X%02X%02X", r, g, b);
    }

    // Gettery
    public String getBase() { return base; }
    public String getGradientStart() { return gradientStart; }
    public String getGradientEnd() { return gradientEnd; }
    public String getLight() { return light; }
    public String getLighter() { return lighter; }
    public String getHoverLight() { return hoverLight; }
    public String getShadow() { return shadow; }

    // Settery
    public void setBase(final String base) { this.base = base; }
    /**
     * None of the setters recomputes the other shades, so a new base leaves the derived strings as
     * they were.
     */
    public void setGradientStart(final String gradientStart) { this.gradientStart = gradientStart; }
    public void setGradientEnd(final String gradientEnd) { this.gradientEnd = gradientEnd; }
    public void setLight(final String light) { this.light = light; }
    public void setLighter(final String lighter) { this.lighter = lighter; }
    public void setHoverLight(final String hoverLight) { this.hoverLight = hoverLight; }
    public void setShadow(final String shadow) { this.shadow = shadow; }
}
