/*
 * Raised-looking button whose three inline styles come from any one base colour via
 * ButtonColorPalette, so preset subclasses only pass a hex string. The two-argument constructor
 * builds the palette, fills base, hover and pressed CSS with its shades, applies base, then wires
 * mouse events to swap styles; the strings never change afterwards.
 */
package cz.jalsanex.spagetka.models.gui.buttons;

import javafx.scene.control.Button;

public class CustomColor3DButton extends Button {
    /**
     * The initial value is always overwritten by the constructor; the styles are fixed from the
     * value passed at construction, so this field does not drive restyling.
     */
    private String baseColorHex = "#000000";
    private final String baseStyle;
    private final String hoverStyle;
    private final String pressedStyle;

    /**
     * Default black base: the darker shades clamp to #000000, and the lighter one, 0.3×255 = 76.5
     * truncated to 76, gives #4C4C4C.
     */
    public CustomColor3DButton() {
        this("", "#000000");
    }

    /**
     * An unparsable colour string makes the palette's Color.web call throw, so no button is built.
     * The shadow comes from the palette as an rgba string.
     */
    public CustomColor3DButton(final String text, final String baseColorHex) {
        super(text);
        this.baseColorHex = baseColorHex;
        final ButtonColorPalette colorPalette = new ButtonColorPalette(this.baseColorHex);

        // Layer order matches the insets: the full-size gradient shows only as a 5px bottom edge
        // under the base, light and radial layers inset 5, 6 and 7px from the bottom.
        this.baseStyle = "-fx-padding: 8 15 15 15; " +
                "-fx-background-insets: 0,0 0 5 0, 0 0 6 0, 0 0 7 0; " +
                "-fx-background-radius: 8; " +
                "-fx-background-color: linear-gradient(from 0% 93% to 0% 100%, " +
                colorPalette.getGradientStart() + " 0%, " + colorPalette.getGradientEnd() + " 100%), " +
                colorPalette.getBase() + ", " + colorPalette.getLight() + ", " + "radial-gradient(center 50% 50%, radius 100%, " +
                colorPalette.getLight() + ", " + colorPalette.getLighter() + "); " +
                "-fx-effect: dropshadow( gaussian , " + colorPalette.getShadow() + " , 4,0,0,1 );";

        // Only the radial gradient's inner colour changes, to hoverLight (+0.45 per channel), so
        // hovering brightens the face's centre.
        this.hoverStyle = "-fx-padding: 8 15 15 15; " +
                "-fx-background-insets: 0,0 0 5 0, 0 0 6 0, 0 0 7 0; " +
                "-fx-background-radius: 8; " +
                "-fx-background-color: linear-gradient(from 0% 93% to 0% 100%, " +
                colorPalette.getGradientStart() + " 0%, " + colorPalette.getGradientEnd() + " 100%), " +
                colorPalette.getBase() + ", " + colorPalette.getLight() + ", " + "radial-gradient(center 50% 50%, radius 100%, " +
                colorPalette.getHoverLight() + ", " + colorPalette.getLighter() + "); " +
                "-fx-effect: dropshadow( gaussian , " + colorPalette.getShadow() + " , 4,0,0,1 );";

        // Shifts every layer 2px down and shortens the bottom edge by 2px; padding 10/13 instead
        // of 8/15 keeps the height and drops the label 2px.
        this.pressedStyle = "-fx-padding: 10 15 13 15; " +
                "-fx-background-insets: 2 0 0 0,2 0 3 0, 2 0 4 0, 2 0 5 0; " +
                "-fx-background-radius: 8; " +
                "-fx-background-color: linear-gradient(from 0% 93% to 0% 100%, " +
                colorPalette.getGradientStart() + " 0%, " + colorPalette.getGradientEnd() + " 100%), " +
                colorPalette.getBase() + ", " + colorPalette.getLight() + ", " + "radial-gradient(center 50% 50%, radius 100%, " +
                colorPalette.getLight() + ", " + colorPalette.getLighter() + "); " +
                "-fx-effect: dropshadow( gaussian , " + colorPalette.getShadow() + " , 4,0,0,1 );";

        setStyle(baseStyle);
        initializeEventListeners();
    }

    /**
     * Release resets to base, not hover, even while the pointer remains over the button.
     */
    private void initializeEventListeners() {
        setOnMouseEntered(e -> setStyle(hoverStyle));
        setOnMouseExited(e -> setStyle(baseStyle));
        setOnMousePressed(e -> setStyle(pressedStyle));
        setOnMouseReleased(e -> setStyle(baseStyle));
    }
}
