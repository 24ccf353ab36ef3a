/*
 * Yellow button drawn to look raised, holding three inline styles that mouse events swap. The
 * constructor builds base, hover and pressed CSS from a local palette, applies the base style,
 * then initializeEventListeners maps enter to hover, press to pressed, and exit or release back to
 * base.
 */
package cz.jalsanex.spagetka.models.gui.buttons;

import javafx.scene.control.Button;

public class YellowButton extends Button {
    private final String baseStyle;
    private final String hoverStyle;
    private final String pressedStyle;

    public YellowButton() {
        this("");
    }

    /**
     * Reached with an empty label from the no-argument constructor.
     */
    public YellowButton(final String text) {
        super(text);

        // Definice konzistentní barevné palety pro Yellow
        final String baseYellow = "#fdd835";
        final String gradientStartYellow = "#fbc02d";
        final String gradientEndYellow = "#f9a825";
        final String lightYellow = "#ffee58";
        final String lighterYellow = "#fff176";
        final String hoverLightYellow = "#fff59d";

        // Its bf alpha byte keeps the shadow partly transparent. The first background layer, the
        // linear gradient, covers the full button but shows only as a 5px bottom edge, because the
        // later layers stop 5, 6 and 7px above the bottom.
        final String shadowColor = "#000000bf";

        // Inicializace stylů využívající předdefinované barvy
        this.baseStyle = "-fx-padding: 8 15 15 15; " +
                "-fx-background-insets: 0,0 0 5 0, 0 0 6 0, 0 0 7 0; " +
                "-fx-background-radius: 8; " +
                "-fx-background-color: linear-gradient(from 0% 93% to 0% 100%, " +
                gradientStartYellow + " 0%, " + gradientEndYellow + " 100%), " +
                baseYellow + ", " + lightYellow + ", " + "radial-gradient(center 50% 50%, radius 100%, " +
                lightYellow + ", " + lighterYellow + "); " +
                "-fx-effect: dropshadow( gaussian , " + shadowColor + " , 4,0,0,1 );";

        // Identical to base apart from the radial gradient's centre colour, hoverLightYellow
        // instead of lightYellow.
        this.hoverStyle = "-fx-padding: 8 15 15 15; " +
                "-fx-background-insets: 0,0 0 5 0, 0 0 6 0, 0 0 7 0; " +
                "-fx-background-radius: 8; " +
                "-fx-background-color: linear-gradient(from 0% 93% to 0% 100%, " +
                gradientStartYellow + " 0%, " + gradientEndYellow + " 100%), " +
                baseYellow + ", " + lightYellow + ", " + "radial-gradient(center 50% 50%, radius 100%, " +
                hoverLightYellow + ", " + lighterYellow + "); " +
                "-fx-effect: dropshadow( gaussian , " + shadowColor + " , 4,0,0,1 );";

        // Pushed look: every layer starts 2px lower and the bottom edge shrinks from 5 to 3px,
        // while padding 10/13 replaces 8/15, so the height is unchanged and the label sits 2px
        // lower.
        this.pressedStyle = "-fx-padding: 10 15 13 15; " +
                "-fx-background-insets: 2 0 0 0,2 0 3 0, 2 0 4 0, 2 0 5 0; " +
                "-fx-background-radius: 8; " +
                "-fx-background-color: linear-gradient(from 0% 93% to 0% 100%, " +
                gradientStartYellow + " 0%, " + gradientEndYellow + " 100%), " +
                baseYellow + ", " + lightYellow + ", " + "radial-gradient(center 50% 50%, radius 100%, " +
                lightYellow + ", " + lighterYellow + "); " +
                "-fx-effect: dropshadow( gaussian , " + shadowColor + " , 4,0,0,1 );";

        // Nastavení počátečního stylu a listenerů
        setStyle(baseStyle);
        initializeEventListeners();
    }

    /**
     * Release goes back to base rather than hover, even with the pointer still over the button;
     * hover returns only on the next enter.
     */
    private void initializeEventListeners() {
        setOnMouseEntered(e -> setStyle(hoverStyle));
        setOnMouseExited(e -> setStyle(baseStyle));
        setOnMousePressed(e -> setStyle(pressedStyle));
        setOnMouseReleased(e -> setStyle(baseStyle));
    }
}
