/*
 * CustomColor3DButton preset whose whole palette derives from one fixed base colour.
 */
package cz.jalsanex.spagetka.models.gui.buttons;

public class BoltButton extends CustomColor3DButton {

    public BoltButton() {
        this("");
    }

    public BoltButton(String text) {
        super(text,"#2B9C64");
    }
}
