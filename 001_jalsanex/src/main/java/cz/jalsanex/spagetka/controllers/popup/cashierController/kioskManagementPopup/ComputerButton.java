/*
 * A JavaFX button that carries a fixed computer and management action. A shared click handler can
 * therefore read the chosen machine and action from the button itself through the two getters.
 */
package cz.jalsanex.spagetka.controllers.popup.cashierController.kioskManagementPopup;

import cz.jalsanex.spagetka.models.enums.COMPUTER;
import cz.jalsanex.spagetka.models.enums.COMPUTER_MANAGEMENT_ACTION;

import javafx.scene.control.Button;

public class ComputerButton extends Button {
    private final COMPUTER computer;
    private final COMPUTER_MANAGEMENT_ACTION action;

    public ComputerButton(COMPUTER computer, COMPUTER_MANAGEMENT_ACTION action) {
        super();
        this.computer = computer;
        this.action = action;
    }

    public COMPUTER getComputer() {
        return computer;
    }

    public COMPUTER_MANAGEMENT_ACTION getAction() {
        return action;
    }


}
