/*
 * A Spring component that listens for StageReadyEvent; its handler reads the event's stage and
 * does nothing with it.
 */
package cz.jalsanex.spagetka;

import org.springframework.context.ApplicationListener;
import org.springframework.stereotype.Component;

@Component
public class StageInitializer implements ApplicationListener<StageReadyEvent> {

    @Override
    public void onApplicationEvent(StageReadyEvent event) {
        event.getStage();
    }
}
