package cz.jalsanex.spagetka;

import org.springframework.context.ApplicationListener;

public class StageInitializer implements ApplicationListener<StageReadyEvent> {

    @Override
    public void onApplicationEvent(StageReadyEvent event) {
        event.getStage();
    }
}
