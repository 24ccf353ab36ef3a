/*
 * Shows a logout confirmation popup with a message and two buttons on the cashier stage. Cancel
 * only hides it, while the logout button hides it and then calls the controller's userLogOut.
 * Callers open it with loadPopup, which shows it and focuses its root pane.
 */
package cz.jalsanex.spagetka.controllers.popup.cashierController;

import cz.jalsanex.spagetka.controllers.CashierController;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.paint.Color;
import javafx.stage.Popup;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class LogOutPopup extends Popup {

    /**
     * Provides the localized texts and owner stage and performs the logout.
     */
    private CashierController cashierController;

    public LogOutPopup(CashierController cashierController){
        this.cashierController=cashierController;


        AnchorPane popupAnchor=new AnchorPane();
        popupAnchor.getStyleClass().add("logout_anchor_pane");

        Label label = new Label(cashierController.strings.getString("logoutMessage"));
        label.setTextFill(Color.web("#75d2f4"));
        label.setStyle("-fx-font-size: 24px;");
        AnchorPane.setTopAnchor(label, 50d);
        AnchorPane.setLeftAnchor(label, 150d);
        AnchorPane.setRightAnchor(label, 150d);

        Button cancelButton=new Button(cashierController.strings.getString("cancel"));
        cancelButton.setMinSize(70,40);
        AnchorPane.setBottomAnchor(cancelButton,40d);
        AnchorPane.setLeftAnchor(cancelButton,100d);
        cancelButton.getStyleClass().add("logout_button");

        Button okButton=new Button(cashierController.strings.getString("logout"));
        okButton.setMinSize(70,40);
        AnchorPane.setBottomAnchor(okButton,40d);
        AnchorPane.setRightAnchor(okButton,100d);
        // Synthesized mouse clicks are skipped because the touch handler already reacts to the
        // same tap.
        okButton.setOnMouseClicked(event -> { if (!event.isSynthesized()) logoutAction(); });
        okButton.setOnTouchPressed(event -> logoutAction());
        okButton.getStyleClass().add("logout_button");




        popupAnchor.setMinWidth(400);
        popupAnchor.setMinHeight(400);
        popupAnchor.getChildren().addAll(label,cancelButton,okButton);
        getContent().add(popupAnchor);


        // Cancel only hides the popup; the user stays logged in.
        cancelButton.setOnMouseClicked(event -> { if (!event.isSynthesized()) hide(); });
        cancelButton.setOnTouchPressed(event -> hide());
    }

    /**
     * Shows the popup over the controller's stage and focuses the single root pane.
     */
    public void loadPopup(){
        show(cashierController.stage);
        getContent().get(0).requestFocus();
    }

    /**
     * Hides the popup before handing control to the controller's logout.
     */
    public void logoutAction(){
        hide();
        cashierController.userLogOut();
    }
}
