/*
 * Red button drawn to look raised, with three fixed inline styles swapped by mouse events. The
 * text constructor builds base, hover and pressed CSS from a local palette and applies the base
 * one; initializeEventListeners then maps enter to hover, press to pressed, and exit or release
 * back to base.
 */
package cz.jalsanex.spagetka.models.gui.buttons;

import javafx.scene.control.Button;

public class CancelButton extends Button {
    /**
     * Final and built once per instance; the listeners only read them when events fire.
     */
    private final String baseStyle;
    private final String hoverStyle;
    private final String pressedStyle;

    public CancelButton() {
        this("");
    }

    public CancelButton(final String text) {
        super(text);

        // Definice konzistentní barevné palety
        final String baseRed = "#e53935";
        final String gradientStartRed = "#d32f2f";
        final String gradientEndRed = "#c62828";
        final String lightRed = "#ef5350";
        final String lighterRed = "#e57373";
        final String hoverLightRed = "#ff6b6b";

        // Eight-digit hex whose last byte bf is alpha, so the shadow is partly transparent. In
        // each style the four background layers pair with the four insets: the full-size linear
        // gradient shows only as a 5px bottom edge, because the next layers stop 5, 6 and 7px
        // above the bottom.
        final String shadowColor = "#000000bf";

        // Inicializace stylů využívající předdefinované barvy
        this.baseStyle = "-fx-padding: 8 15 15 15; " +
                "-fx-background-insets: 0,0 0 5 0, 0 0 6 0, 0 0 7 0; " +
                "-fx-background-radius: 8; " +
                "-fx-background-color: linear-gradient(from 0% 93% to 0% 100%, " +
                gradientStartRed + " 0%, " + gradientEndRed + " 100%), " +
                baseRed + ", " + lightRed + ", " + "radial-gradient(center 50% 50%, radius 100%, " +
                lightRed + ", " + lighterRed + "); " +
                "-fx-effect: dropshadow( gaussian , " + shadowColor + " , 4,0,0,1 );";

        // Differs from base only in the radial gradient's centre colour, hoverLightRed instead of
        // lightRed.
        this.hoverStyle = "-fx-padding: 8 15 15 15; " +
                "-fx-background-insets: 0,0 0 5 0, 0 0 6 0, 0 0 7 0; " +
                "-fx-background-radius: 8; " +
                "-fx-background-color: linear-gradient(from 0% 93% to 0% 100%, " +
                gradientStartRed + " 0%, " + gradientEndRed + " 100%), " +
                baseRed + ", " + lightRed + ", " + "radial-gradient(center 50% 50%, radius 100%, " +
                hoverLightRed + ", " + lighterRed + "); " +
                "-fx-effect: dropshadow( gaussian , " + shadowColor + " , 4,0,0,1 );";

        // Looks pushed in: top insets become 2, bottom insets shrink by 2 (5 to 3, 7 to 5), and
        // padding 8/15 becomes 10/13, so the label drops 2px while the height stays the same.
        this.pressedStyle = "-fx-padding: 10 15 13 15; " +
                "-fx-background-insets: 2 0 0 0,2 0 3 0, 2 0 4 0, 2 0 5 0; " +
                "-fx-background-radius: 8; " +
                "-fx-background-color: linear-gradient(from 0% 93% to 0% 100%, " +
                gradientStartRed + " 0%, " + gradientEndRed + " 100%), " +
                baseRed + ", " + lightRed + ", " + "radial-gradient(center 50% 50%, radius 100%, " +
                lightRed + ", " + lighterRed + "); " +
                "-fx-effect: dropshadow( gaussian , " + shadowColor + " , 4,0,0,1 );";

        // Nastavení počátečního stylu a listenerů
        setStyle(baseStyle);
        // The base style is set before handlers exist, so the button shows its resting look before
        // any mouse event.
        initializeEventListeners();
    }

        /**
         * Release returns to base even while the pointer is still over the button; hover returns
         * only on the next enter. Each setOnMouse setter holds one handler, so setting one
         * elsewhere would replace these style switches.
         */
        private void initializeEventListeners() {
        setOnMouseEntered(e -> setStyle(hoverStyle));
        setOnMouseExited(e -> setStyle(baseStyle));
        setOnMousePressed(e -> setStyle(pressedStyle));
        setOnMouseReleased(e -> setStyle(baseStyle));
    }

    /**
     * Takes ready-made style strings and no text; Button's no-argument constructor leaves the
     * label empty, and the caller's strings decide every look.
     */
    public CancelButton(final String baseStyle, final String hoverStyle, final String pressedStyle) {
        this.baseStyle = baseStyle;
        this.hoverStyle = hoverStyle;
        this.pressedStyle = pressedStyle;
        setStyle(baseStyle);
        initializeEventListeners();
    }
}
