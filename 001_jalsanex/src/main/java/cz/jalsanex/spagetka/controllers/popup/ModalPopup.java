/*
 * Builds a fixed-size yes/no confirmation popup. The message wraps at the top, and a centered row
 * with a confirm and a cancel button sits at the bottom. Pressing either button hides the popup
 * first and then passes true (confirm) or false (cancel) to the supplied consumer. The consumer is
 * the only way the caller learns the answer.
 */
package cz.jalsanex.spagetka.controllers.popup;

import cz.jalsanex.spagetka.models.gui.buttons.CancelButton;
import cz.jalsanex.spagetka.models.gui.buttons.ConfirmButton;

import java.util.function.Consumer;

import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.text.Font;
import javafx.stage.Popup;

public class ModalPopup extends Popup {
    /**
     * Preferred, minimum and maximum sizes are all set to the same width and height, so the pane
     * keeps that exact size however long the text is. A long message wraps inside the label
     * instead of enlarging the popup.
     */
    public ModalPopup(String text, Font textFont,
                      String yesText, String noText, Font buttonsFont,
                      double width, double height,
                      Consumer<Boolean> consumer) {
        AnchorPane mainAnchorPane = new AnchorPane();
        mainAnchorPane.getStyleClass().add("login_anchor_pane");
        mainAnchorPane.setPrefSize(width, height);
        mainAnchorPane.setMinSize(width, height);
        mainAnchorPane.setMaxSize(width, height);

        Label textLabel = new Label(text);
        textLabel.setWrapText(true);
        textLabel.setFont(textFont);

        ConfirmButton yesButton = new ConfirmButton(yesText);

        CancelButton noButton = new CancelButton(noText);

        yesButton.setFont(buttonsFont);
        noButton.setFont(buttonsFont);

        FlowPane buttonsFlowPane = new FlowPane();
        buttonsFlowPane.setHgap(20);
        buttonsFlowPane.setAlignment(Pos.CENTER);
        buttonsFlowPane.getChildren().addAll(yesButton, noButton);


        // The popup is already hidden when the consumer runs. Each press calls the consumer
        // exactly once with that button's value.
        yesButton.setOnAction(evt -> {
            hide();
            consumer.accept(true);
        });
        noButton.setOnAction(evt -> {
            hide();
            consumer.accept(false);
        });

        AnchorPane.setTopAnchor(textLabel, 10.0);
        AnchorPane.setLeftAnchor(textLabel, 5.0);
        AnchorPane.setRightAnchor(textLabel, 5.0);

        AnchorPane.setBottomAnchor(buttonsFlowPane, 10.0);
        AnchorPane.setLeftAnchor(buttonsFlowPane, 5.0);
        AnchorPane.setRightAnchor(buttonsFlowPane, 5.0);

        mainAnchorPane.getChildren().addAll(textLabel, buttonsFlowPane);
        getContent().add(mainAnchorPane);
    }
}
