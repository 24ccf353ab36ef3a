package cz.jalsanex.spagetka;

import javafx.stage.Stage;

import org.springframework.context.ApplicationEvent;

/**
 * Published by the JavaFX applications once their primary stage exists.
 */
public class StageReadyEvent extends ApplicationEvent {

    public StageReadyEvent(final Stage stage) {
        super(stage);
    }

    public Stage getStage() {
        return (Stage) getSource();
    }
}
