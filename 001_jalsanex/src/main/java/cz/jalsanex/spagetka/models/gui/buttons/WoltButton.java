/*
 * CustomColor3DButton preset with a fixed base colour; text defaults to empty.
 */
package cz.jalsanex.spagetka.models.gui.buttons;

public class WoltButton extends CustomColor3DButton {

    public WoltButton() {
        this("");
    }

    public WoltButton(String text) {
        super(text,"#009de0");
    }
}
