package cz.jalsanex.spagetka.guiElements;

import javafx.scene.control.ToggleButton;

/**
 * A toggle button that behaves like a radio button: when it belongs to a toggle group, clicking
 * it while selected keeps it selected, so the group always has one selection once chosen.
 */
public class RadioToggleButton extends ToggleButton {

    public RadioToggleButton() {
        super();
    }

    public RadioToggleButton(String text) {
        super(text);
    }

    @Override
    public void fire() {
        if (getToggleGroup() == null || !isSelected()) {
            super.fire();
        }
    }
}
