/*
 * CustomColor3DButton preset; both constructors end in the same fixed base colour.
 */
package cz.jalsanex.spagetka.models.gui.buttons;

public class JidloPodNosButton extends CustomColor3DButton {

    public JidloPodNosButton() {
        this("");
    }

    public JidloPodNosButton(String text) {
        super(text,"#FF761A");
    }
}
