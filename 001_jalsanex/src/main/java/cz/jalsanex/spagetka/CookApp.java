/*
 * JavaFX application for the cook display. init builds the Spring context from CookStarter; start
 * announces the stage with a StageReadyEvent, reads the cook config and loads cook.fxml with
 * Spring-supplied controllers, then sizes the window to the configured resolution at the top-left
 * of the configured screen, optionally full screen and optionally with ScenicView attached; stop
 * closes the context.
 */
package cz.jalsanex.spagetka;

import cz.jalsanex.spagetka.controllers.CookController;
import cz.jalsanex.spagetka.models.config.Config;
import cz.jalsanex.spagetka.models.config.CookConfig;
import cz.jalsanex.spagetka.models.config.ScreenResolution;

import java.io.IOException;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Rectangle2D;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.input.KeyCombination;
import javafx.stage.Screen;
import javafx.stage.Stage;

import org.scenicview.ScenicView;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;

public class CookApp extends Application {
    private ConfigurableApplicationContext springContext;
    private CookController cookController;
    private Config config;
    private CookConfig activeConfig;
    private ScreenResolution screenResolution;

    @Override
    public void start(Stage stage) throws Exception {
        // The event is published before any scene is set, so listeners receive a stage that is not
        // yet shown.
        springContext.publishEvent(new StageReadyEvent(stage));
        config = springContext.getBean(Config.class);

        activeConfig = config.getCook();
        loadScene(stage);

    }
    @Override
    public void stop() {
        springContext.close();
        Platform.exit();
    }

    @Override
    public void init() {
        // The context is built from CookStarter, so its scanning, JPA and hostname settings apply
        // rather than annotations on this class.
        springContext = new SpringApplicationBuilder(CookStarter.class).run();
    }

    public void loadScene(Stage stage) throws IOException {
        FXMLLoader loader=new FXMLLoader(CookApp.class.getResource("cook.fxml"));
        loader.setControllerFactory(springContext::getBean);

        Parent root = loader.load();
        cookController=loader.getController();
        cookController.setupStage(stage);
        screenResolution = activeConfig.getDisplayConfig().getResolution();
        Scene scene = new Scene(root);
        stage.setScene(scene);
        stage.setResizable(false);
        if (activeConfig.getDisplayConfig().isFullscreen()) {
            stage.setFullScreen(true);
            // NO_MATCH means no key combination exits full screen, so the user cannot leave it
            // from the keyboard.
            stage.setFullScreenExitKeyCombination(KeyCombination.NO_MATCH);
        }
        stage.setTitle("Spagetka cook master v0.0.1");

        Rectangle2D bounds;
        try {
            bounds = Screen.getScreens()
                    .get(activeConfig.getDisplayConfig().getScreenId())
                    .getVisualBounds();
        } catch (Exception e) {
            bounds = Screen.getScreens().get(0).getVisualBounds();
        }
        // Size comes from the configured resolution, not the screen; position is the screen's
        // top-left, e.g. a second screen whose bounds start at x 1920 puts the window at x 1920.
        stage.setWidth(activeConfig.getDisplayConfig().getResolution().getWidth());
        stage.setHeight(activeConfig.getDisplayConfig().getResolution().getHeight());
        stage.setX(bounds.getMinX());
        stage.setY(bounds.getMinY());

        stage.show();
        if (activeConfig.isOpenScenicView()) {
            ScenicView.show(scene);
        }
    }

    public static void main(String[] args) {
        launch(CookApp.class, args);
    }
}
