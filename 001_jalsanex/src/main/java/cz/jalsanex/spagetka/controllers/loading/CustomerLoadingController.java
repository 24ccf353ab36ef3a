/*
 * Drives the customer kiosk's startup screen. A background task runs a fixed series of setup
 * steps, and each step shows a row with an icon, a label and a result box. The steps fetch partner
 * data or images with retries and load the current offer. Depending on the customer config, they
 * can also bring up the cashless payment device and check the receipt printer. Any step that
 * throws sets a shared failure flag, which reveals a start button so the main scene can be
 * launched by hand. Otherwise the same stage switches to the main customer scene on its own after
 * a one-second pause.
 */
package cz.jalsanex.spagetka.controllers.loading;

import cz.jalsanex.spagetka.CustomerApp;
import cz.jalsanex.spagetka.MDBController;
import cz.jalsanex.spagetka.controllers.CustomerMainController;
import cz.jalsanex.spagetka.factory.ImageFactory;
import cz.jalsanex.spagetka.models.KioskInfo;
import cz.jalsanex.spagetka.models.config.CustomerConfig;
import cz.jalsanex.spagetka.models.config.MDBConfig;
import cz.jalsanex.spagetka.models.config.ScreenResolution;
import cz.jalsanex.spagetka.service.OfferRefreshService;
import cz.jalsanex.spagetka.service.internet.InternetConnectivityService;
import cz.jalsanex.spagetka.utils.ApplicationContextUtils;
import cz.jalsanex.spagetka.utils.BugsnagSingleton;
import cz.jalsanex.spagetka.utils.ExceptionHandler;
import cz.jalsanex.spagetka.utils.LayoutUtils;
import cz.jalsanex.spagetka.utils.ReceiptPrinter;
import cz.jalsanex.spagetka.utils.ResourceHelper;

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
import javax.print.PrintService;

import org.scenicview.ScenicView;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each lookup a fresh instance, with its own failure flag, start property
 * and loading rows.
 */
@Component
@Scope("prototype")
public class CustomerLoadingController extends BaseLoadingController implements Initializable {

    private static final Logger log = LoggerFactory.getLogger(CustomerLoadingController.class);

    /**
     * Filled in init from the customer section of the inherited config; every setup step reads its
     * switches and settings from here.
     */
    public CustomerConfig activeConfig;
    @FXML
    private Label titleLabel;
    @FXML
    private VBox mainVBox;
    @FXML
    private Button startButton;

    private CustomerMainController customerMainController;

    private ScreenResolution screenResolution;

    /**
     * Written by any failing section on the worker thread and read at the end of that same task;
     * nothing resets it, so one failed step keeps auto-start off for this instance.
     */
    private boolean failure = false;
    /**
     * Starts true, which keeps the start button hidden through the binding in initialize; setting
     * it to false is what makes the button appear.
     */
    private BooleanProperty start = new SimpleBooleanProperty(true);

    /**
     * Null when the stylesheet resource is absent; runApp checks for that before adding it to the
     * scene.
     */
    private URL cssFile = getClass().getResource("/cz/jalsanex/spagetka/main.css");

    /**
     * Default instance, replaced when setter injection supplies an ImageFactory.
     */
    private ImageFactory imageFactory = new ImageFactory(new ResourceHelper());

    private InternetConnectivityService internetConnectivityService;

    @Autowired
    private OfferRefreshService offerRefreshService;

    @Override
    @PostConstruct
    public void init() {
        // Runs after injection, so activeConfig is ready before initializeApp and runApp read it.
        activeConfig = config.getCustomer();
    }

    public void initialize(URL url, ResourceBundle resourceBundle) {

        bugsnag = BugsnagSingleton.getInstance("YOUR_BUGSNAG_API_KEY");
        ExceptionHandler globalExceptionHandler = new ExceptionHandler();
        // The default handler applies to every thread in the JVM, including the loading task's
        // thread, and is set again each time an instance is initialized.
        Thread.setDefaultUncaughtExceptionHandler(globalExceptionHandler);

        titleLabel.setText("Customer Loading");
        titleLabel.setStyle("-fx-font-size: 24px");
        mainVBox.setSpacing(20);
        startButton.visibleProperty().bind(start.not());
        // A tap on a touch screen yields a touch press plus a synthesized mouse click; skipping
        // synthesized clicks keeps one tap from calling runApp twice.
        startButton.setOnMouseClicked(event -> { if (!event.isSynthesized()) runApp(); });
        startButton.setOnTouchPressed(event -> runApp());

    }

    @Override
    public void setupScene() {
        // Initialization starts only once the scene is set up, and it depends on bugsnag having
        // been assigned in initialize beforehand.
        super.setupScene();
        // directly start execution steps
        initializeApp();
    }

    public void initializeApp() {

        // Tags error reports with the configured kiosk name before any kiosk info is downloaded.
        bugsnag.addToTab("location", "kioskName", activeConfig.getKioskName());

        // The steps below run one after another on a separate thread, so the loading screen stays
        // responsive. Each runTaskSection call finishes its logic before the next step starts.
        Task<Void> task = new Task<Void>() {
            @Override
            protected Void call() throws Exception {

                if (activeConfig.isDownloadPartnerData()) {
                    runTaskSection("partnerServerData", "Downloading data from partner server",
                            "/resources/images/server-transfer_64.png", () -> {
                                boolean success = false;
                                // Makes up to three availability checks. A failed check sleeps 30
                                // seconds, including the third, so if the partner web stays down
                                // the step blocks for about 90 seconds before falling back. An
                                // interrupted sleep becomes a RuntimeException, which
                                // runTaskSection records as a failure.
                                for (int i = 0; i < 3; i++) {
                                    if (!internetConnectivityService.isPartnerWebAvailable()) {
                                        int durationSec = 30;
                                        log.warn("[PARTNER WEB DATA] - no connection to Partner Web. Will repeat in {} sec", durationSec);
                                        try {
                                            Thread.sleep(durationSec * 1000);
                                        } catch (InterruptedException e) {
                                            throw new RuntimeException(e);
                                        }
                                    } else {
                                        // download data from partner server
                                        downloadDataFromPartnerServer();
                                        // download kioskInfo
                                        KioskInfo kioskInfo = downloadKioskInfo();
                                        setKioskInfo(kioskInfo);
                                        configureBugsnag();
                                        success = true;
                                        break;
                                    }
                                }
                                // Reached only when all three checks failed; an exception thrown
                                // by a download leaves the section instead and skips this
                                // fallback.
                                if (!success) {
                                    // use latest data
                                    setKioskInfo(kioskInfoService.findLatest());
                                }
                            });
                } else {

                    // download kiosk information from PartnerServer
                    runTaskSection("partnerServerImages", "Downloading images from partner server",
                            "/resources/images/server-transfer_64.png", () -> {
                                // Same retry scheme as the partner-data branch. Here kiosk info is
                                // stored and bugsnag configured before the images are fetched.
                                boolean success = false;
                                for (int i = 0; i < 3; i++) {
                                    if (!internetConnectivityService.isPartnerWebAvailable()) {
                                        int durationSec = 30;
                                        log.warn("[PARTNER WEB DATA] - no connection to Partner Web. Will repeat in {} sec", durationSec);
                                        try {
                                            Thread.sleep(durationSec * 1000);
                                        } catch (InterruptedException e) {
                                            throw new RuntimeException(e);
                                        }
                                    } else {
                                        // download kioskInfo
                                        KioskInfo kioskInfo = downloadKioskInfo();
                                        setKioskInfo(kioskInfo);
                                        configureBugsnag();
                                        // related images
                                        downloadImages();
                                        success = true;
                                        break;
                                    }
                                }
                                if (!success) {
                                    // use latest data
                                    setKioskInfo(kioskInfoService.findLatest());
                                }
                            });
                }

                // load data from the database
                runTaskSection("loadDB", "Loading data from DB",
                        "/resources/images/db_64.png",
                        CustomerLoadingController.this::loadDataFromDB);
                // init communication with MDB cashless device
                if (activeConfig.getMdbConfig().isEnabled()) {
                    // Skipped entirely when MDB is disabled in the config, so its row never
                    // appears.
                    runTaskSection("initMDB", "Init MDB",
                            "/resources/images/card_payment_64.png",
                            CustomerLoadingController.this::initMDB);
                }
                // check the connection to the printer and its parameters
                if (activeConfig.getPrinterConfig().isEnabled()) {
                    runTaskSection("checkPrinter", "Check Printer",
                            "/resources/images/printer_64.png",
                            () -> {
                                // Runnable cannot throw checked exceptions, so the printer check's
                                // exception is wrapped in a RuntimeException for runTaskSection to
                                // catch.
                                try {
                                    CustomerLoadingController.this.preparePrinter();
                                } catch (Exception e) {
                                    throw new RuntimeException(e);
                                }
                            });
                }

                if (failure) {
                    // Revealing the start button is a UI change, so it is posted to the FX thread.
                    Platform.runLater(() -> start.set(false));
                }

                // auto start after sucessful initialization?
                if (!failure) {
                    // waiting for some time just to recognize that something has happened
                    Thread.sleep(1000);
                    // Auto-start happens only when no section failed; runApp touches the stage, so
                    // it runs on the FX thread.
                    Platform.runLater(() -> runApp());
                }

                return null;
            }
        };
        // execute task in new thread
        new Thread(task).start();
    }

    /**
     * Stores the same KioskInfo in both the common and the customer config.
     */
    protected void setKioskInfo(KioskInfo kioskInfo) {
        config.getCommon().setKioskInfo(kioskInfo);
        config.getCustomer().setKioskInfo(kioskInfo);
    }

    /**
     * Called from the worker thread. The row is created with runLater, and the confirm or fail
     * update is queued after it with runLater too. Because the FX thread runs runLater tasks in
     * submission order, taskRow is already set when the update reads it. An exception from
     * taskLogic never propagates; it is logged, sets failure and shows its message in the row.
     */
    private void runTaskSection(String key, String message, String imagePath, Runnable taskLogic) {

        AtomicReference<Pair<HBox, TextArea>> taskRow = new AtomicReference<>();
        Platform.runLater(() -> taskRow.set(createLoadingEntry(key, message, imagePath)));

        try {
            taskLogic.run();
            Platform.runLater(() -> confirmItemSection(taskRow.get()));
        } catch (Exception e) {
            ExceptionHandler.logException(e);
            failure = true;
            Platform.runLater(() -> {
                failItemSection(taskRow.get(), e.getMessage());
                ExceptionHandler.logException(e);
            });
        }
    }

    /**
     * Must run on the FX thread; it marks a step as done by writing "Done" into the row's result
     * box.
     */
    private void confirmItemSection(Pair<HBox, TextArea> pair) {

        HBox hbox = pair.getKey();
        TextArea textArea = pair.getValue();
        textArea.setText("Done");
    }

    /**
     * Puts the exception's message into the row's result box so the failing step shows its cause
     * on screen.
     */
    private void failItemSection(Pair<HBox, TextArea> pair, String message) {
        HBox hbox = pair.getKey();
        TextArea textArea = pair.getValue();
        textArea.setText(message);
    }

    /**
     * The offer stored here is what the main scene later reads from activeConfig.
     */
    private void loadDataFromDB() {

        // load the current offer via OfferRefreshService, providing it to the application
        activeConfig.setCurrentOffer(offerRefreshService.loadFreshOffer());
    }

    /**
     * Opens the cashless device with the configured serial settings. The sequence is: check that
     * it is inited, check that it is active, and if not active try to enable it. Not inited, or
     * inited but unable to enable, throws IllegalStateException, which fails the section.
     */
    private void initMDB() {
        // Extracting MdbConfig from the activeConfig
        MDBConfig mdbConfig = activeConfig.getMdbConfig();

        // Initializing the MDBController with the configuration settings
        MDBController mdbController = new MDBController(mdbConfig.getPort(), mdbConfig.getBaudRate(), mdbConfig.getBitLength(), mdbConfig.getStopBits());

        // Add the `mdbController` to `activeConfig`
        activeConfig.setMdbController(mdbController);

        // Check if the cashless device is inited and active
        boolean inited = mdbController.checkCashlessInited();
        System.out.println("A: " + inited);

        if (inited) {
            boolean active = mdbController.checkCashlessActive();
            System.out.println("B: " + active);
            if (!active) {
                active = mdbController.enableCashless(true);
                System.out.println("C: " + active);
                if (active) {
                    Pair<Boolean, String> something = mdbController.getCashlessStatus();
                    System.out.println("I: " + something);
                } else {
                    System.out.println("Cashless device is inited, but cannot be enabled.");
                    throw new IllegalStateException("Cashless device is inited, but cannot be enabled.");
                }
            } else {
                Pair<Boolean, String> something = mdbController.getCashlessStatus();
                System.out.println("H: " + something);
            }
        } else {
            System.out.println("Cashless device not Inited. Check if it's connected and powered on.");
            throw new IllegalStateException("Cashless device not Inited. Check if it's connected and powered on.");
        }
    }

    /**
     * Looks up the configured printer first and throws if none matches that name, so no setting is
     * sent to a missing printer. Otherwise it applies the paper-end alarm flag and then the
     * codepage.
     */
    private void preparePrinter() throws Exception {

        String printerName = activeConfig.getPrinterConfig().getPrinterName();
        String encoding = activeConfig.getPrinterConfig().getCodepage();
        boolean alarmEnabled = activeConfig.getPrinterConfig().isPaperEndAlarmEnabled();

        PrintService printService = ReceiptPrinter.findPrintService(printerName);

        if (printService == null) {
            throw new Exception("Printer with the name " + printerName + " not found. Make sure it's connected and the name is configured correctly.");
        }

        ReceiptPrinter.setPaperEndAlarm(printerName, alarmEnabled);

        ReceiptPrinter.setPrinterEncoding(printerName, encoding);

    }

    /**
     * Mutates mainVBox, so it must run on the FX thread. Each row is appended at the bottom, so
     * rows appear in the order the sections start. The result box gets the id key plus "_result",
     * for example "loadDB_result".
     */
    private Pair<HBox, TextArea> createLoadingEntry(String id, String text, String imagePath) {

        // Icons are fitted into a 50x50 box with the aspect ratio kept.
        Image image = imageFactory.create(imagePath).get();
        ImageView imageView = new ImageView(image);
        imageView.setPreserveRatio(true);
        imageView.setFitHeight(50D);
        imageView.setFitWidth(50D);

        Label label = new Label(text);
        label.setStyle("-fx-font-size: 16px");
        label.setAlignment(Pos.CENTER_LEFT);
        label.setMaxWidth(330);
        label.setMinWidth(330);
        label.setPadding(LayoutUtils.getInsets(0, 10, 0, 10));

        TextArea result = new TextArea();
        result.setId(id + "_result");
        result.setWrapText(true);
        result.setEditable(false);
        result.setMaxWidth(200);
        result.setMinHeight(50);
        result.setMaxHeight(50);

        HBox hbox = new HBox();
        hbox.getChildren().addAll(imageView, label, result);
        hbox.setAlignment(Pos.CENTER);
        mainVBox.getChildren().add(hbox);

        Pair<HBox, TextArea> pair = new Pair(hbox, result);

        return pair;
    }

    /**
     * Closes the loading stage and reuses the same stage for the main scene. Any exception is
     * logged, and if no window is left showing, the loading scene is shown again with the start button.
     */
    private void runApp() {
        // The loading scene is kept so the catch block can put it back if building the main scene
        // fails.
        Scene loadingScene = stage.getScene();
        try {

            // The stage is closed first and then reused for the main scene, so no second window is
            // opened.
            stage.close();

            // get the resource bundle
            ResourceBundle strings = ResourceBundle.getBundle("resources.strings.customer", activeConfig.getSelectedLocale());

            // now load the stage
            FXMLLoader loader = new FXMLLoader(CustomerApp.class.getResource("main.fxml"), strings);

            // Controllers for the main FXML come from the Spring context, so
            // CustomerMainController receives its injected dependencies.
            loader.setControllerFactory(ApplicationContextUtils.getApplicationContext()::getBean);
            Parent root = loader.load();

            customerMainController = loader.getController();
            // setup the stage
            customerMainController.setupStage(stage, strings);

            screenResolution = activeConfig.getDisplayConfig().getResolution();

            // Scene size comes from the display config rather than from the screen's actual size.
            Scene scene = new Scene(root, screenResolution.getWidth(), screenResolution.getHeight());

            if (cssFile != null) {
                scene.getStylesheets().add(cssFile.toExternalForm());
            }

            stage.setScene(scene);
            stage.setResizable(false);
            stage.setTitle("Spagetka BranchClient v0.0.1");

            if (activeConfig.getDisplayConfig().isFullscreen()) {
                stage.setFullScreen(true);
                // NO_MATCH means no key combination can leave fullscreen mode.
                stage.setFullScreenExitKeyCombination(KeyCombination.NO_MATCH);
            }

            Rectangle2D bounds;

            try {
                // Any failure picking the configured screen falls back to the first screen in the
                // list. For example, screenId 1 on a single-monitor kiosk throws an index
                // exception and uses screen 0.
                bounds = Screen.getScreens().get(activeConfig.getDisplayConfig().getScreenId()).getVisualBounds();
            } catch (Exception ex) {
                bounds = Screen.getScreens().get(0).getVisualBounds();
            }

            // Places the window at the top-left corner of the chosen screen's usable area.
            stage.setX(bounds.getMinX());
            stage.setY(bounds.getMinY());

            stage.show();

            if (activeConfig.isOpenScenicView()) {
                ScenicView.show(scene);
            }

        } catch (Exception ex) {
            ExceptionHandler.logException(ex);
            // Only when nothing is left showing does it restore the loading scene and set start to
            // false, which reveals the start button for a manual retry.
            if (!stage.isShowing()) {
                stage.setScene(loadingScene);
                start.set(false);
                stage.show();
            }
        }
    }

    /**
     * Setter injection provides the service used by the partner-availability checks in
     * initializeApp.
     */
    @Autowired
    public void setInternetConnectivityService(InternetConnectivityService internetConnectivityService) {
        this.internetConnectivityService = internetConnectivityService;
    }

    @Autowired
    public void setImageFactory(ImageFactory imageFactory) {
        this.imageFactory = imageFactory;
    }
}
