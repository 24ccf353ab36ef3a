/*
 * CustomColor3DButton preset whose palette derives from a fixed gray base colour.
 */
package cz.jalsanex.spagetka.models.gui.buttons;

public class GrayButton extends CustomColor3DButton {

    public GrayButton() {
        this("");
    }

    public GrayButton(String text) {
        super(text,"#AEAEAE");
    }
}
