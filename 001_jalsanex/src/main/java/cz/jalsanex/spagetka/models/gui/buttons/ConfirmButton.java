/*
 * Green button drawn to look raised, holding three inline styles that mouse events swap. The
 * constructor builds base, hover and pressed CSS from a local palette, applies the base style,
 * then initializeEventListeners maps enter to hover, press to pressed, and exit or release back to
 * base.
 */
package cz.jalsanex.spagetka.models.gui.buttons;

import javafx.scene.control.Button;

public class ConfirmButton extends Button {
    private final String baseStyle;
    private final String hoverStyle;
    private final String pressedStyle;

    public ConfirmButton() {
        this("");
    }

    /**
     * The no-argument constructor delegates here with an empty label.
     */
    public ConfirmButton(final String text) {
        super(text);

        // Definice konzistentní barevné palety pro CONFIRM
        final String baseGreen = "#4CAF50";
        final String gradientStartGreen = "#43A047";
        final String gradientEndGreen = "#388E3C";
        final String lightGreen = "#66BB6A";
        final String lighterGreen = "#81C784";
        final String hoverLightGreen = "#A5D6A7";

        // bf is the alpha byte, keeping the shadow partly transparent. The full-size linear
        // gradient is the first layer and shows only as a 5px bottom edge beneath the base, light
        // and radial layers inset 5, 6 and 7px from the bottom.
        final String shadowColor = "#000000bf";

        // Inicializace stylů využívající předdefinované barvy
        this.baseStyle = "-fx-padding: 8 15 15 15; " +
                "-fx-background-insets: 0,0 0 5 0, 0 0 6 0, 0 0 7 0; " +
                "-fx-background-radius: 8; " +
                "-fx-background-color: linear-gradient(from 0% 93% to 0% 100%, " +
                gradientStartGreen + " 0%, " + gradientEndGreen + " 100%), " +
                baseGreen + ", " + lightGreen + ", " + "radial-gradient(center 50% 50%, radius 100%, " +
                lightGreen + ", " + lighterGreen + "); " +
                "-fx-effect: dropshadow( gaussian , " + shadowColor + " , 4,0,0,1 );";

        // Same layers as base except the radial gradient starts from hoverLightGreen, brightening
        // the face's centre.
        this.hoverStyle = "-fx-padding: 8 15 15 15; " +
                "-fx-background-insets: 0,0 0 5 0, 0 0 6 0, 0 0 7 0; " +
                "-fx-background-radius: 8; " +
                "-fx-background-color: linear-gradient(from 0% 93% to 0% 100%, " +
                gradientStartGreen + " 0%, " + gradientEndGreen + " 100%), " +
                baseGreen + ", " + lightGreen + ", " + "radial-gradient(center 50% 50%, radius 100%, " +
                hoverLightGreen + ", " + lighterGreen + "); " +
                "-fx-effect: dropshadow( gaussian , " + shadowColor + " , 4,0,0,1 );";

        // All layers move 2px down and the bottom edge shrinks from 5 to 3px; padding 10/13
        // instead of 8/15 keeps the total height and lowers the label by 2px.
        this.pressedStyle = "-fx-padding: 10 15 13 15; " +
                "-fx-background-insets: 2 0 0 0,2 0 3 0, 2 0 4 0, 2 0 5 0; " +
                "-fx-background-radius: 8; " +
                "-fx-background-color: linear-gradient(from 0% 93% to 0% 100%, " +
                gradientStartGreen + " 0%, " + gradientEndGreen + " 100%), " +
                baseGreen + ", " + lightGreen + ", " + "radial-gradient(center 50% 50%, radius 100%, " +
                lightGreen + ", " + lighterGreen + "); " +
                "-fx-effect: dropshadow( gaussian , " + shadowColor + " , 4,0,0,1 );";

        // Nastavení počátečního stylu a listenerů
        setStyle(baseStyle);
        initializeEventListeners();
    }

    /**
     * Release resets to base, not hover, even if the pointer stays over the button; hover
     * reappears only on the next enter.
     */
    private void initializeEventListeners() {
        setOnMouseEntered(e -> setStyle(hoverStyle));
        setOnMouseExited(e -> setStyle(baseStyle));
        setOnMousePressed(e -> setStyle(pressedStyle));
        setOnMouseReleased(e -> setStyle(baseStyle));
    }
}
