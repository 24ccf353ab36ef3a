/*
 * CustomColor3DButton preset; the no-argument form gives an empty label with the same base colour.
 */
package cz.jalsanex.spagetka.models.gui.buttons;

public class FoodoraButton extends CustomColor3DButton {

    public FoodoraButton() {
        this("");
    }

    public FoodoraButton(String text) {
        super(text,"#DF1068");
    }
}
