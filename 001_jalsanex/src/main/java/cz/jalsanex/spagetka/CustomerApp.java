/*
 * Starts a Spring context inside the JavaFX lifecycle and shows a centered, undecorated loading
 * window. JavaFX calls init first, which runs the context from CustomerStarter. start then
 * publishes a StageReadyEvent carrying the primary stage, reads the customer section of Config,
 * and builds the loading scene, whose FXML controllers come from that context. stop closes the
 * context before the JavaFX platform exits. loadScene reads activeConfig, so it can only run after
 * start has set that field.
 */
package cz.jalsanex.spagetka;

import cz.jalsanex.spagetka.controllers.loading.CustomerLoadingController;
import cz.jalsanex.spagetka.models.config.Config;
import cz.jalsanex.spagetka.models.config.CustomerConfig;
import cz.jalsanex.spagetka.service.CategoryService;
import cz.jalsanex.spagetka.service.DiscountCouponService;
import cz.jalsanex.spagetka.service.OrderItemService;
import cz.jalsanex.spagetka.service.OrderService;
import cz.jalsanex.spagetka.service.ProductService;
import cz.jalsanex.spagetka.service.RecipeStepService;
import cz.jalsanex.spagetka.service.StockItemService;
import cz.jalsanex.spagetka.service.UserService;
import cz.jalsanex.starter.CustomerStarter;

import java.io.IOException;
import java.util.ResourceBundle;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Rectangle2D;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.text.Font;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;

public class CustomerApp extends Application {

    /**
     * Created in init, which JavaFX runs before start, so start and loadScene can rely on it;
     * closed in stop.
     */
    private ConfigurableApplicationContext springContext;
    private CustomerLoadingController customerLoadingController;
    private Config config;
    /**
     * Customer section of Config; supplies the locale and display settings that loadScene reads.
     */
    private CustomerConfig activeConfig;

    @Autowired
    public CategoryService categoryService;
    @Autowired
    public DiscountCouponService discountCouponService;
    @Autowired
    public OrderItemService orderItemService;
    @Autowired
    public OrderService orderService;
    @Autowired
    public ProductService productService;
    @Autowired
    public RecipeStepService recipeStepService;
    @Autowired
    public StockItemService stockItemService;
    @Autowired
    public UserService userService;
    private Font font;

    public void start(Stage stage) throws IOException {
        // Published before the config is read, so listeners of StageReadyEvent get the stage
        // before the loading scene is built.
        springContext.publishEvent(new StageReadyEvent(stage));
        config = springContext.getBean(Config.class);
        activeConfig = config.getCustomer();
        loadScene(stage);
    }

    @Override
    public void stop() {
        // Closes the Spring context, destroying its beans, before the JavaFX toolkit exits.
        springContext.close();
        Platform.exit();
    }

    @Override
    public void init() {
        // JavaFX runs init before start, so the context is fully started by the time start
        // publishes to it.
        springContext = new SpringApplicationBuilder(CustomerStarter.class).run();
    }

    public void loadScene(Stage stage) throws IOException {

        int sceneWidth = 600;
        int sceneHeight = 600;

        // Localized texts for the configured locale, handed both to the FXML loader as its
        // resources and to the loading controller.
        ResourceBundle strings = ResourceBundle.getBundle("resources.strings.cashier", activeConfig.getSelectedLocale());
        FXMLLoader loader = new FXMLLoader(CustomerApp.class.getResource("loadingCustomer.fxml"), strings);

        // Must be set before load so the FXML controller is taken from the Spring context with its
        // dependencies, not created by reflection.
        loader.setControllerFactory(springContext::getBean);
        Parent root = loader.load();

        // initStyle has to be called before the stage is first shown; JavaFX throws
        // IllegalStateException otherwise.
        stage.initStyle(StageStyle.TRANSPARENT);
        System.setProperty("prism.lcdtext", "false");
        // The controller exists only after load has run.
        customerLoadingController = loader.getController();

        customerLoadingController.setupStage(stage, strings);

        Scene scene = new Scene(root, sceneWidth, sceneHeight);

        stage.setScene(scene);
        stage.setResizable(true);
        stage.setFullScreen(false);
        stage.setTitle("Spagetka BranchClient loader v0.0.1");
        Rectangle2D screenBounds;

        // Fall back to the primary screen when the configured one is not available
        try {
            screenBounds = Screen.getScreens().get(activeConfig.getDisplayConfig().getScreenId()).getVisualBounds();
        } catch (Exception e) {
            // Any exception lands here, including an out-of-range screen index or a missing
            // display config.
            screenBounds = Screen.getScreens().get(0).getVisualBounds();
        }

        // Centers the window in the chosen screen's visual bounds, for example minX 1920, width
        // 1920 and scene width 600 give x = (1920 - 600) / 2 + 1920 = 2580.
        stage.setX((screenBounds.getWidth() - sceneWidth) / 2 + screenBounds.getMinX());
        stage.setY((screenBounds.getHeight() - sceneHeight) / 2 + screenBounds.getMinY());

        stage.show();
    }

    public static void main(String[] args) {
        launch(CustomerApp.class, args);
    }
}
