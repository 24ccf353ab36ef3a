/*
 * JavaFX application for the cashier kiosk that is also the Spring Boot application class, with
 * the kioskCashier* hostname condition, scheduling, async, transactions and JPA scanning enabled.
 * JavaFX calls init, which starts the Spring context, then start, which reads the cashier config
 * and shows a 600 by 400 loading window whose FXML controller comes from Spring; stop closes the
 * context. The window is centred on the configured screen.
 */
package cz.jalsanex.spagetka;

import cz.jalsanex.spagetka.controllers.loading.CashierLoadingController;
import cz.jalsanex.spagetka.models.config.CashierConfig;
import cz.jalsanex.spagetka.models.config.Config;
import cz.jalsanex.spagetka.models.config.ScreenResolution;
import cz.jalsanex.spagetka.service.monitoring.MonitoringRunner;
import cz.jalsanex.spagetka.utils.ConditionalOnHostname;

import java.awt.AWTException;
import java.io.IOException;
import java.util.ResourceBundle;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Rectangle2D;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Screen;
import javafx.stage.Stage;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.transaction.annotation.EnableTransactionManagement;

@SpringBootApplication
@ConditionalOnHostname(anyOf = "kioskCashier*")
@EnableScheduling
@EnableAsync
@EnableTransactionManagement
@EnableJpaRepositories({"cz.jalsanex.spagetka.repository", "cz.jalsanex.spagetka.service"})
@EntityScan({"cz.jalsanex.spagetka.models", "cz.jalsanex.spagetka.service"})
public class CashierApp extends Application {
    private ConfigurableApplicationContext springContext;
    private CashierLoadingController cashierLoadingController;
    private Config config;
    private CashierConfig activeConfig;
    private ScreenResolution screenResolution;
    private MonitoringRunner monitoringRunner;
    // Resolved when the instance is constructed; if the stylesheet is missing, getResource returns
    // null and construction fails with NullPointerException.
    String css = this.getClass().getResource("/cz/jalsanex/spagetka/cashier.css").toExternalForm();
    @Override
    public void start(Stage stage) throws Exception {
        config = springContext.getBean(Config.class);
        activeConfig = config.getCashier();
        checkoutDisplay(stage);
    }

    @Override
    public void stop() {
        // The Spring context is closed before the JavaFX runtime is told to exit.
        springContext.close();
        Platform.exit();
    }

    // JavaFX runs init on the launcher thread before start, so the context exists when start
    // fetches beans from it.
    @Override
    public void init() {
        springContext = SpringApplication.run(CashierApp.class);
    }

    public void checkoutDisplay(Stage stage) throws IOException, AWTException {
        int sceneWidth = 600;
        int sceneHeight = 400;

        // Strings come from the resources.strings.cashier bundle for the configured locale and are
        // passed to both the FXML loader and the controller.
        ResourceBundle strings = ResourceBundle.getBundle("resources.strings.cashier", activeConfig.getSelectedLocale());
        FXMLLoader loader = new FXMLLoader(CashierApp.class.getResource("loadingCashier.fxml"), strings);
        // Every controller the FXML asks for is fetched from the Spring context, so it must be a
        // bean there.
        loader.setControllerFactory(springContext::getBean);
        Parent root = loader.load();
        cashierLoadingController = loader.getController();
        cashierLoadingController.setupStage(stage, strings);
        Scene scene = new Scene(root, sceneWidth, sceneHeight);
        scene.getStylesheets().add(css);
        stage.setScene(scene);
        stage.setResizable(false);
        stage.setFullScreen(false);
        stage.setTitle("Spagetka BranchCheckout loader v0.0.1");

        Rectangle2D bounds;
        // Any failure choosing the configured screen, such as an index past the end of the screen
        // list, falls back to the first screen.
        try {
            bounds = Screen.getScreens()
                    .get(activeConfig.getDisplayConfig().getScreenId())
                    .getVisualBounds();
        } catch (Exception e) {
            bounds = Screen.getScreens().get(0).getVisualBounds();
        }
        // Centres the window in the visual bounds: on a 1920-wide screen starting at x 0, x =
        // (1920 - 600) / 2 + 0 = 660.
        stage.setX((bounds.getWidth() - sceneWidth) / 2 + bounds.getMinX());
        stage.setY((bounds.getHeight() - sceneHeight) / 2 + bounds.getMinY());
        stage.show();

    }

    public static void main(String[] args) {
        launch(CashierApp.class, args);
    }
}
