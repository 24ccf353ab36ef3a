/*
 * Runs the cashier loading screen: once the scene is set up, a background thread fetches kiosk
 * data from the partner server, falling back to the latest saved kiosk info, and shows one status
 * row per step in mainVBox. Each step goes through runTaskSection, which posts its UI updates to
 * the FX thread and records any exception in the shared failure flag. When the steps pass and
 * start is still true, the main scene from cashier.fxml replaces the loading scene on the same
 * stage. After a failure the start button appears so the user can launch it by hand.
 */
package cz.jalsanex.spagetka.controllers.loading;

import cz.jalsanex.spagetka.CashierApp;
import cz.jalsanex.spagetka.controllers.CashierController;
import cz.jalsanex.spagetka.models.KioskInfo;
import cz.jalsanex.spagetka.models.config.CashierConfig;
import cz.jalsanex.spagetka.models.config.ScreenResolution;
import cz.jalsanex.spagetka.service.internet.InternetConnectivityService;
import cz.jalsanex.spagetka.utils.ApplicationContextUtils;
import cz.jalsanex.spagetka.utils.BugsnagSingleton;
import cz.jalsanex.spagetka.utils.ExceptionHandler;
import cz.jalsanex.spagetka.utils.LayoutUtils;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.concurrent.atomic.AtomicReference;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.concurrent.Task;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
import javafx.geometry.Rectangle2D;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCombination;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Screen;
import javafx.util.Pair;

import javax.annotation.PostConstruct;

import org.scenicview.ScenicView;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class CashierLoadingController extends BaseLoadingController implements Initializable {
    private static final Logger log = LoggerFactory.getLogger(CashierLoadingController.class);

    @FXML
    private Label titleLabel;
    @FXML
    private VBox mainVBox;
    @FXML
    private Button startButton;
    private CashierController cashierController;

    private ScreenResolution screenResolution;
    /**
     * Written by the loader thread in runTaskSection and read at the end of the task to choose
     * between launching automatically and showing the start button.
     */
    private boolean failure = false;

    /**
     * True means the app launches by itself once loading ends. Because the button binds to its
     * negation, it starts out hidden and appears only after a failure sets this to false.
     */
    private BooleanProperty start = new SimpleBooleanProperty(true);

    String css = this.getClass().getResource("/cz/jalsanex/spagetka/cashier.css").toExternalForm();

    public CashierConfig activeConfig;
    private InternetConnectivityService internetConnectivityService;

    @PostConstruct
    @Override
    public void init() {
        this.activeConfig = config.getCashier();
    }

    @Override
    public void initialize(URL url, ResourceBundle resourceBundle) {
        bugsnag = BugsnagSingleton.getInstance("YOUR_BUGSNAG_API_KEY");
        ExceptionHandler globalExceptionHandler = new ExceptionHandler();
        // This handler is process-wide and applies to every thread that has no handler of its own,
        // not just this screen.
        Thread.setDefaultUncaughtExceptionHandler(globalExceptionHandler);

        titleLabel.setText("Cashier Loading");

        titleLabel.setStyle("-fx-font-size: 24px");

        mainVBox.setSpacing(20);

        startButton.visibleProperty().bind(start.not());
        startButton.setOnMouseClicked(event -> {
            // A touch also produces synthesized mouse events, so skipping those keeps a single tap
            // from reaching runApp through both this handler and the touch handler.
            if (!event.isSynthesized()) {
                runApp();
            }
        });
        startButton.setOnTouchPressed(touchEvent -> {
            runApp();
        });
    }

    @Override
    public void setupScene() {
        // The base scene setup must finish first, because initializeApp adds rows to mainVBox and
        // runApp reuses stage.
        super.setupScene();
        initializeApp();
    }

    public void initializeApp() {
        bugsnag.addToTab("location", "kioskName", activeConfig.getKioskName());

        // call runs on the plain thread started below, so the network checks and sleeps never
        // block the FX thread; every UI change inside it goes through Platform.runLater.
        Task<Void> task = new Task<Void>() {
            @Override
            protected Void call() throws Exception {

                // Only one of the two branches runs: a full partner data download, or just kiosk
                // info plus images.
                if (activeConfig.isDownloadPartnerData()) {
                    runTaskSection("partnerServerData", "Downloading data from partner server",
                            "/resources/images/server-transfer_64.png", () -> {
                                boolean success = false;
                                int i = 0;
                                // At most two availability checks. Each failed check is followed
                                // by a 30 s wait, including the last, so two misses cost 60 s
                                // before the fallback runs.
                                while (i < 2) {
                                    if (internetConnectivityService.isPartnerWebAvailable()) {
                                        downloadDataFromPartnerServer();

                                        var kioskInfo = downloadKioskInfo();
                                        setKioskInfo(kioskInfo);
                                        configureBugsnag();
                                        syncImagesToOrder();
                                        success = true;
                                        break;
                                    }

                                    int durationSec = 30;
                                    log.warn("[PARTNER WEB DATA] - no connection to Partner Web. Will repeat in {} sec", durationSec);
                                    try {
                                        // 30 * 1000 = 30000 ms, the value logged above in seconds.
                                        Thread.sleep(durationSec * 1000);
                                    } catch (InterruptedException e) {
                                        // Wrapping lets the interruption leave the lambda, so
                                        // runTaskSection's catch marks this section as failed.
                                        throw new RuntimeException(e);
                                    }
                                    i++;
                                }
                                // The saved kiosk info is used only when neither check reached the
                                // partner web.
                                if (!success) {
                                    // use latest working saved
                                    var kioskInfo = kioskInfoService.findLatest();
                                    setKioskInfo(kioskInfo);
                                }

                                try {
                                    // Reads the whole logo resource into the printer config. An
                                    // IOException here is only logged and does not set failure.
                                    activeConfig.getLabelPrinterConfig().setLogoImageBytes(resourceHelper.getImageAsStream("/resources/images/" + activeConfig.getLabelPrinterConfig().getLogoImageName()).readAllBytes());
                                } catch (IOException e) {
                                    ExceptionHandler.logException(e);
                                }
                            });
                } else {
                    runTaskSection("partnerServerImages", "Downloading images from partner server",
                            "/resources/images/server-transfer_64.png", () -> {

                                boolean success = false;
                                int i = 0;
                                while (i < 2) {
                                    if (internetConnectivityService.isPartnerWebAvailable()) {
                                        var kioskInfo = downloadKioskInfo();
                                        setKioskInfo(kioskInfo);
                                        configureBugsnag();
                                        downloadImages();

                                        success = true;
                                        break;
                                    }

                                    int durationSec = 30;
                                    log.warn("[PARTNER WEB DATA] - no connection to Partner Web. Will repeat in {} sec", durationSec);
                                    try {
                                        Thread.sleep(durationSec * 1000);
                                    } catch (InterruptedException e) {
                                        throw new RuntimeException(e);
                                    }
                                    i++;
                                }

                                if (!success) {
                                    // use latest working saved
                                    var kioskInfo = kioskInfoService.findLatest();
                                    setKioskInfo(kioskInfo);
                                }
                                // Unlike the download branch, image sync here runs even when the
                                // kiosk info came from the saved fallback.
                                syncImagesToOrder();

                                try {
                                    activeConfig.getLabelPrinterConfig().setLogoImageBytes(resourceHelper.getImageAsStream("/resources/images/" + activeConfig.getLabelPrinterConfig().getLogoImageName()).readAllBytes());
                                } catch (IOException e) {
                                    ExceptionHandler.logException(e);
                                }
                            });
                }

                // failure is checked after the section has run, so a failed step reveals the start
                // button instead of launching the app.
                if (failure) {
                    Platform.runLater(() -> start.set(false));
                }

                if (!failure && start.get()) {
                    // Keeps the loading screen with its final statuses up for one second before
                    // runApp closes it.
                    Thread.sleep(1000);

                    Platform.runLater(() -> {
                        runApp();
                    });
                }

                return null;
            }
        };
        new Thread(task).start();
    }

    /**
     * Both the common and cashier configs receive the same KioskInfo, so code reading either sees
     * the same kiosk.
     */
    protected void setKioskInfo(KioskInfo kioskInfo) {
        config.getCommon().setKioskInfo(kioskInfo);
        config.getCashier().setKioskInfo(kioskInfo);
    }

    /**
     * Platform.runLater runs runnables in the order they were posted, so the row created in the
     * first runnable exists before the confirm or fail runnable reads taskRow. taskLogic itself
     * runs on the calling thread.
     */
    private void runTaskSection(String key, String message, String imagePath, Runnable taskLogic) {
        AtomicReference<Pair<HBox, TextArea>> taskRow = new AtomicReference<>();
        Platform.runLater(() -> {
            taskRow.set(createLoadingEntry(key, message, imagePath));
        });

        try {
            taskLogic.run();
            Platform.runLater(() -> {
                confirmItemSection(taskRow.get());
            });
        } catch (Exception e) {
            ExceptionHandler.logException(e);
            failure = true;
            Platform.runLater(() -> {
                failItemSection(taskRow.get(), e.getMessage());
                ExceptionHandler.logException(e);
            });
        }
    }

    private void confirmItemSection(Pair<HBox, TextArea> pair) {
        HBox hbox = pair.getKey();
        TextArea textArea = pair.getValue();
        textArea.setText("Done");
    }

    private void failItemSection(Pair<HBox, TextArea> pair, String message) {
        HBox hbox = pair.getKey();
        TextArea textArea = pair.getValue();
        textArea.setText(message);
    }

    /**
     * Builds one row of icon, label and read-only status area and appends it to mainVBox. It must
     * run on the FX thread, which runTaskSection ensures. The returned TextArea is where the row's
     * status is written later.
     */
    private Pair<HBox, TextArea> createLoadingEntry(String id, String text, String imagePath) {
        // Load and configure the ImageView
        Image image = imageFactory.create(imagePath).get();
        ImageView imageView = new ImageView(image);
        imageView.setPreserveRatio(true);
        imageView.setFitHeight(50);
        imageView.setFitWidth(50);

        // Create and style the Label
        Label label = new Label(text);
        label.setStyle("-fx-font-size: 16px");
        label.setAlignment(Pos.CENTER_LEFT);
        // Equal min and max width keep the labels aligned across rows whatever the message length.
        label.setMaxWidth(330);
        label.setMinWidth(330);
        label.setPadding(LayoutUtils.getInsets(0, 10, 0, 10));

        // Configure the status TextArea
        TextArea result = new TextArea();
        // The id is the section key plus "_result", for example partnerServerData_result.
        result.setId(id + "_result");
        result.setWrapText(true);
        result.setEditable(false);
        result.setMaxWidth(200);
        result.setMinHeight(50);
        result.setMaxHeight(50);

        // Combine all elements into an HBox
        HBox hbox = new HBox();
        hbox.getChildren().addAll(imageView, label, result);
        hbox.setAlignment(Pos.CENTER);
        mainVBox.getChildren().add(hbox);

        Pair<HBox, TextArea> pair = new Pair<>(hbox, result);
        return pair;
    }

    /**
     * Called from the FX thread, either by the task after a clean load or by the start button.
     */
    private void runApp() {
        try {
            // The same stage is closed, given the cashier scene and shown again, so no second
            // window is created.
            stage.close();
            ResourceBundle strings = ResourceBundle.getBundle("resources.strings.cashier", activeConfig.getSelectedLocale());
            // load main fxml
            FXMLLoader loader = new FXMLLoader(CashierApp.class.getResource("cashier.fxml"), strings);

            ApplicationContext applicationContext = ApplicationContextUtils.getApplicationContext();
            // Getting controllers from the Spring context gives CashierController its injected
            // dependencies.
            loader.setControllerFactory(applicationContext::getBean);

            Parent root = loader.load();
            cashierController = loader.getController();
            cashierController.setupStage(stage, strings);

            screenResolution = activeConfig.getDisplayConfig().getResolution();
            // The scene size comes from the configured resolution, and the stage is then made
            // non-resizable.
            Scene scene = new Scene(root, screenResolution.getWidth(), screenResolution.getHeight());

            scene.getStylesheets().add(css);
            stage.setScene(scene);

            stage.setResizable(false);
            stage.setTitle("Spagetka BranchCheckout v0.0.1");

            if (activeConfig.getDisplayConfig().isFullscreen()) {
                stage.setFullScreen(true);
                // NO_MATCH means no key combination leaves full-screen mode.
                stage.setFullScreenExitKeyCombination(KeyCombination.NO_MATCH);
            }

            // screenId is an index into the list of attached screens; the stage is placed at that
            // screen's top-left visual corner.
            Rectangle2D screenBounds = Screen.getScreens().get(activeConfig.getDisplayConfig().getScreenId()).getVisualBounds();

            stage.setX(screenBounds.getMinX());
            stage.setY(screenBounds.getMinY());

            stage.show();

            if (activeConfig.isOpenScenicView()) {
                ScenicView.show(scene);
            }
        } catch (Exception e) {
            ExceptionHandler.logException(e);
        }
    }

    /**
     * Spring calls this setter during injection, so the service is set before initializeApp uses
     * it.
     */
    @Autowired
    public void setInternetConnectivityService(InternetConnectivityService internetConnectivityService) {
        this.internetConnectivityService = internetConnectivityService;
    }
}
