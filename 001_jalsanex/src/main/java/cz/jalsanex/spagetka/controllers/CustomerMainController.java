/*
 * Runs the customer-facing kiosk main screen. It shows a welcome overlay for picking the order
 * type and language, a category menu with product tiles, a live cart list at the bottom, a
 * screensaver overlay and a cart animation. A product tap flows through handleProductSelection
 * into one of the popups or into addOrderItemToOrder, then putIntoCart, which writes to the
 * current order held in activeConfig; refreshOrderOverview then rebuilds the cart rows from that
 * order. The catalog comes either from the database services or from the cached CurrentOffer,
 * depending on isAlwaysFetchFromDB. A daemon thread ticks every two seconds and posts work to the
 * FX thread for the inactivity reset, the screensaver and the periodic offer refresh. setupScene
 * must run before the screen is used.
 */
package cz.jalsanex.spagetka.controllers;

import cz.jalsanex.spagetka.controllers.popup.customerMainController.AddonPopup;
import cz.jalsanex.spagetka.controllers.popup.customerMainController.AddonSelection;
import cz.jalsanex.spagetka.controllers.popup.customerMainController.CancelConfirmationPopup;
import cz.jalsanex.spagetka.controllers.popup.customerMainController.IceCreamPopup;
import cz.jalsanex.spagetka.controllers.popup.customerMainController.MenuOptionPopup;
import cz.jalsanex.spagetka.controllers.popup.customerMainController.ProductDetailPopup;
import cz.jalsanex.spagetka.controllers.popup.customerMainController.VariantSelectionPopup;
import cz.jalsanex.spagetka.factory.ImageFactory;
import cz.jalsanex.spagetka.models.AddonCategory;
import cz.jalsanex.spagetka.models.Category;
import cz.jalsanex.spagetka.models.MenuOption;
import cz.jalsanex.spagetka.models.Order;
import cz.jalsanex.spagetka.models.OrderItem;
import cz.jalsanex.spagetka.models.Product;
import cz.jalsanex.spagetka.models.ProductFreeVariant;
import cz.jalsanex.spagetka.models.ProductVariant;
import cz.jalsanex.spagetka.models.config.CurrentOffer;
import cz.jalsanex.spagetka.models.enums.ORDER_TYPE;
import cz.jalsanex.spagetka.models.gui.buttons.CancelButton;
import cz.jalsanex.spagetka.models.gui.buttons.ConfirmButton;
import cz.jalsanex.spagetka.models.gui.panes.ScreensaverPaneComponents;
import cz.jalsanex.spagetka.models.gui.panes.TouchScrollPane;
import cz.jalsanex.spagetka.service.AddonService;
import cz.jalsanex.spagetka.service.AllergenService;
import cz.jalsanex.spagetka.service.CategoryService;
import cz.jalsanex.spagetka.service.MenuOptionService;
import cz.jalsanex.spagetka.service.OfferRefreshService;
import cz.jalsanex.spagetka.service.ProductFreeVariantService;
import cz.jalsanex.spagetka.service.ProductService;
import cz.jalsanex.spagetka.service.ProductVariantService;
import cz.jalsanex.spagetka.service.ProductsGroupService;
import cz.jalsanex.spagetka.service.StockItemService;
import cz.jalsanex.spagetka.service.screensaver.ScreensaverService;
import cz.jalsanex.spagetka.utils.ExceptionHandler;
import cz.jalsanex.spagetka.utils.FontUtils;
import cz.jalsanex.spagetka.utils.FormatUtils;
import cz.jalsanex.spagetka.utils.ImageUtils;
import cz.jalsanex.spagetka.utils.LayoutUtils;
import cz.jalsanex.spagetka.utils.MockDataHandler;
import cz.jalsanex.spagetka.utils.ResourceHelper;
import cz.jalsanex.spagetka.utils.ThreadUtils;
import cz.jalsanex.spagetka.utils.ValidationUtils;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import javafx.animation.Interpolator;
import javafx.animation.ParallelTransition;
import javafx.animation.PauseTransition;
import javafx.animation.ScaleTransition;
import javafx.animation.SequentialTransition;
import javafx.animation.TranslateTransition;
import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.effect.BlurType;
import javafx.scene.effect.InnerShadow;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.TilePane;
import javafx.scene.layout.VBox;
import javafx.scene.media.MediaView;
import javafx.scene.paint.Color;
import javafx.scene.shape.ArcTo;
import javafx.scene.shape.HLineTo;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;
import javafx.scene.shape.VLineTo;
import javafx.scene.text.TextAlignment;
import javafx.util.Duration;

import org.jetbrains.annotations.NotNull;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope makes Spring build a new controller each time one is requested, so each loaded
 * scene has its own popups, buttons, bindings and cart overlay.
 */
@Component
@Scope("prototype")
public class CustomerMainController extends CustomerBaseController implements Initializable {

    /**
     * Bound in setupScene to be disabled while any bound popup is showing or the override property
     * is true.
     */
    @FXML
    private BorderPane mainPane;
    @FXML
    private AnchorPane leftAnchorPane;
    @FXML
    private TouchScrollPane rightScrollPane;
    @FXML
    private TouchScrollPane bottomScrollPane;
    @FXML
    private VBox bottomAnchorPane;
    @FXML
    private ConfirmButton finishOrder_button;
    @FXML
    private CancelButton cancelOrder_button;
    /**
     * Cleared and refilled with product tiles on every category switch.
     */
    @FXML
    private TilePane products_tilePane;
    /**
     * Holds the cart rows; refreshOrderOverview empties and rebuilds it from the current order
     * each time the cart changes.
     */
    @FXML
    private VBox orderOverview_vBox;
    /**
     * Receives one button per visible category from setupMainMenuButton; setupButtons clears it
     * first.
     */
    @FXML
    private VBox menuButtonsVBox;

    //----------- screensaver pane
    @FXML
    private ImageView imageView1;
    @FXML
    private ImageView imageView2;
    @FXML
    private MediaView mediaView;
    @FXML
    private AnchorPane screensaverAnchorPane;
    @FXML
    private Button goToWelcomePageButton;

    //----------- welcome pane
    @FXML
    AnchorPane welcomeMainAnchorPane;

    @FXML
    Label welcomeMainTitle;

    @FXML
    ImageView welcomeLogoImageView;

    @FXML
    Label welcomeLogoTitle;

    @FXML
    AnchorPane welcomeOrderTypeAnchorPane;

    @FXML
    Label welcomeOrderTypeTitle;

    @FXML
    FlowPane welcomeOrderTypeFlowPane;

    @FXML
    Button welcomeHereButton;

    @FXML
    Button welcomeTakeAwayButton;

    @FXML
    AnchorPane welcomeLanguageAnchorPane;

    @FXML
    Label welcomeLanguageTitle;

    @FXML
    FlowPane welcomeLanguageFlowPane;

    @FXML
    Label categoryTitle;

    @FXML
    HBox topHBox;

    /**
     * The cart animation box is added here as the top layer.
     */
    @FXML
    StackPane outerStackPane;

    @Autowired
    public ProductService productService;

    @Autowired
    CategoryService categoryService;

    @Autowired
    public MockDataHandler mockDataHandler;

    @Autowired
    public MenuOptionService menuOptionService;

    @Autowired
    public AllergenService allergenService;

    @Autowired
    public ProductVariantService productVariantService;

    @Autowired
    public StockItemService stockItemService;

    @Autowired
    public ProductFreeVariantService productFreeVariantService;

    @Autowired
    public ProductsGroupService productsGroupService;

    @Autowired
    private OfferRefreshService offerRefreshService;

    @Autowired public AddonService addonService;
    @Autowired private ScreensaverService screensaverService;

    // Guards periodic offer refresh so two refresh threads cannot run at once.
    private final AtomicBoolean isRefreshingOffer = new AtomicBoolean(false);
    /**
     * Starts at construction time, so the first periodic offer refresh waits one full interval
     * after the screen is built.
     */
    private long lastOfferRefreshTime = System.currentTimeMillis();

    /**
     * Maps category id to its menu button so switchToCategoryView can highlight the chosen one and
     * restyle the rest; cleared by setupButtons.
     */
    private HashMap<Integer, Button> mainMenuButtons = new HashMap<>();

    /**
     * Each popup below is created with this controller. The refresh methods replace them with new
     * instances.
     */
    private MenuOptionPopup menuOptionPopup;
    /**
     * Created anew on every info-button tap in createProductTile. It is not part of the
     * isPopupOpen binding.
     */
    private ProductDetailPopup productDetailPopup;
    private VariantSelectionPopup variantSelectionPopup;
    private IceCreamPopup iceCreamPopup;
    private CancelConfirmationPopup cancelConfirmationPopup;
    private AddonPopup addonPopup;
    /**
     * OR of the showing properties of five popups. It drives mainPane's disable state and is
     * rebuilt by bindIsPopupOpen whenever one of those popups is replaced.
     */
    private BooleanProperty isPopupOpen = new SimpleBooleanProperty(false);

    private InnerShadow innerShadow;
    private BooleanBinding orderOverviewVbox_hasChildren;

    /**
     * Exposed through its getter so other code can disable the main pane independently of the
     * popups.
     */
    private BooleanProperty overrideMainDisableProperty = new SimpleBooleanProperty(false);

    /**
     * The overlay played by runCartAnimation; createCartAnimation assigns it and puts it into
     * outerStackPane.
     */
    private VBox cartAnimationVBox;

    /**
     * Default factory; setImageFactory replaces it when Spring injects one.
     */
    private ImageFactory imageFactory = new ImageFactory(new ResourceHelper());

    /**
     * Left empty; all screen setup happens in setupScene.
     */
    @Override
    public void initialize(URL url, ResourceBundle resourceBundle) {
    }

    @Override
    public void setupScene() {
        // The base class setup runs first because the code below relies on what it prepares, such
        // as fonts, strings, colors and the popups list.
        super.setupScene();
        bindStrings();
        // The popups must exist before bindIsPopupOpen, because the binding reads each instance's
        // showing property at bind time.
        menuOptionPopup = new MenuOptionPopup(this);
        variantSelectionPopup = new VariantSelectionPopup(this);
        iceCreamPopup = new IceCreamPopup(this);
        cancelConfirmationPopup = new CancelConfirmationPopup(this);
        addonPopup = new AddonPopup(this);
        popups.add(menuOptionPopup);
        popups.add(productDetailPopup);
        popups.add(variantSelectionPopup);
        popups.add(iceCreamPopup);
        popups.add(cancelConfirmationPopup);
        popups.add(addonPopup);

        bindIsPopupOpen();

        //------Layout
        mainPane.disableProperty().bind(isPopupOpen.or(overrideMainDisableProperty));
        products_tilePane.setPadding(LayoutUtils.getInsets(10, 0,0,0));
        mainPane.setStyle("-fx-background-color: " + mainBackgroundColor + ";");
        products_tilePane.setStyle("-fx-background-color: " + mainBackgroundColor + ";");
        leftAnchorPane.setStyle("-fx-background-color: " + mainBackgroundColor + ";");
        bottomAnchorPane.setStyle("-fx-background-color: " + mainBackgroundColor + ";");
        rightScrollPane.setStyle("-fx-background-color: " + mainBackgroundColor + ";");
        bottomScrollPane.setStyle("-fx-background-color: " + mainBackgroundColor + ";");


        innerShadow = new InnerShadow();
        innerShadow.setBlurType(BlurType.GAUSSIAN);
        innerShadow.setColor(Color.GRAY);
        innerShadow.setChoke(0.5);
        innerShadow.setOffsetX(0.0);
        innerShadow.setOffsetY(0.0);
        innerShadow.setRadius(10);

        categoryTitle.setFont(titleFont);
        categoryTitle.setAlignment(Pos.CENTER);
        categoryTitle.setPadding(new Insets(10,10,10,10));

        //------Order overview VBox
        orderOverview_vBox.setSpacing(10);
        orderOverview_vBox.setPadding(LayoutUtils.getInsets(10, 0, 0, 0));
        orderOverview_vBox.setStyle("-fx-background-color: " + mainBackgroundColor + ";");

        // Once the cart list grows past its max height, the scroll pane's min height is pinned to
        // that max, so the pane keeps its full height and scrolls instead of shrinking.
        orderOverview_vBox.heightProperty().addListener((obs, oldHeight, newHeight) -> {
            double maxHeight = orderOverview_vBox.getMaxHeight();
            if (newHeight.doubleValue() > maxHeight) {
                bottomScrollPane.setMinHeight(maxHeight);
            }
        });

        // Recomputed whenever the cart VBox's children list changes.
        orderOverviewVbox_hasChildren = Bindings.createBooleanBinding(() -> !orderOverview_vBox.getChildren().isEmpty(),
                orderOverview_vBox.getChildren());
        bottomScrollPane.setMaxHeight(orderOverview_vBox.getMaxHeight());
        bottomScrollPane.setFitToHeight(false);

        bottomScrollPane.effectProperty().bind(Bindings.when(orderOverviewVbox_hasChildren).then(innerShadow).otherwise(innerShadow));

        // Starts the scroll pane one pixel below the cart VBox's max height.
        bottomScrollPane.setMinHeight(orderOverview_vBox.getMaxHeight() - 1);

        // A vertical value of 1.0 scrolls the cart pane to its bottom end.
        bottomScrollPane.setVvalue(1.0);

        // Builds the cart rows now, so items already in the current order show as soon as the
        // scene opens.
        refreshOrderOverview();

        //----------------------------------Setup Data
        setupButtons();
        // Category id 1 is the category shown first; switchToCategoryView looks it up through
        // categoryService in both catalog modes.
        switchToCategoryView(1);
        setupWelcomePane();

        // Builds the hidden cart overlay and adds it to outerStackPane; runCartAnimation animates
        // whichever box the field holds.
        createCartAnimation();

        createCartAnimation();

        // run cycle that after some time returns the app into starting state
        startResetThread();

        setupScreensaver();
    }

    // Sets up the screensaver overlay and registers it with the ScreensaverService.
    private void setupScreensaver() {
        screensaverAnchorPane.setStyle("-fx-background-color: " + mainBackgroundColor + ";");

        goToWelcomePageButton.setAlignment(Pos.CENTER);
        goToWelcomePageButton.setPrefHeight(200);
        // The button is as wide as the configured display resolution, so it spans the screen.
        goToWelcomePageButton.setPrefWidth(activeConfig.getDisplayConfig().getResolution().getWidth());
        goToWelcomePageButton.setPadding(new Insets(0, 0, 0, 0));

        // Hands the overlay's controls to the screensaver service, which run drives through
        // execute on each tick while the welcome pane is visible.
        ScreensaverPaneComponents components = ScreensaverPaneComponents.builder()
                .anchorPane(screensaverAnchorPane)
                .imageView1(imageView1)
                .imageView2(imageView2)
                .mediaView(mediaView)
                .goToWelcomePageButton(goToWelcomePageButton)
                .build();
        screensaverService.registerScreensaverPane(components);
    }

    /**
     * Each call ties a control's text to a key in the strings bundle, with a font, through the
     * base class helper.
     */
    private void bindStrings() {
        bindStringToLocale(finishOrder_button, "main.button.confirmOrder", titleFont);
        bindStringToLocale(cancelOrder_button, "main.button.cancelOrder", titleFont);
        bindStringToLocale(welcomeMainTitle, "welcome.title", welcomeMainTitleFont);
        bindStringToLocale(welcomeLanguageTitle, "welcome.language.title", welcomeSubtitleFont);
        bindStringToLocale(welcomeOrderTypeTitle, "welcome.orderType.title", welcomeSubtitleFont);
        bindStringToLocale(welcomeHereButton, "welcome.orderType.button.here", subtitleFont);
        bindStringToLocale(welcomeTakeAwayButton, "welcome.orderType.button.takeAway", subtitleFont);
        bindStringToLocale(goToWelcomePageButton, "screensaver.orderType.button.placeOrder", welcomeMainTitleFont);
    }

    /**
     * Builds a centered 600-wide box holding a label and a 300x300 cart image, hidden and placed
     * at x 700, y 240. The label text is read from strings once here, so it keeps the language
     * that was active when it was built.
     */
    private void createCartAnimation() {
        this.cartAnimationVBox = new VBox();
        cartAnimationVBox.setStyle("-fx-background-color: " + mainBackgroundColor + "; -fx-background-radius : 10 10 10 10;");
        Label label = new Label();
        label.setFont(subtitleFont);
        label.setText(strings.getString("main.label.cartAnimation"));
        label.setPrefWidth(500);
        label.setAlignment(Pos.CENTER);
        ImageView imageView = new ImageView(imageFactory.create("/resources/images/shopping-cart_black_512.png").get());
        imageView.setFitHeight(300);
        imageView.setFitWidth(300);
        cartAnimationVBox.setPadding(new Insets(50, 50, 50, 50));
        cartAnimationVBox.setAlignment(Pos.CENTER);
        cartAnimationVBox.setPrefWidth(600);
        cartAnimationVBox.setMaxWidth(600);
        cartAnimationVBox.setPrefHeight(400);
        cartAnimationVBox.setMaxHeight(450);
        cartAnimationVBox.getChildren().addAll(label, imageView);

        cartAnimationVBox.setVisible(false);
        cartAnimationVBox.setLayoutX(700);
        cartAnimationVBox.setLayoutY(240);

        // Added as the last child, so the StackPane draws it above everything else.
        outerStackPane.getChildren().add(cartAnimationVBox);
    }

    private void setupWelcomePane() {
        // Shows the welcome overlay only when the current order has no order type yet; a scene
        // opened mid-order goes straight to the menu.
        welcomeMainAnchorPane.setVisible(this.activeConfig.getCurrentOrder().getOrderType() == null);
        welcomeMainAnchorPane.setStyle("-fx-background-color: " + mainBackgroundColor + ";");
        FontUtils.setIdealFont(welcomeMainTitle, welcomeMainTitleFont);
        FontUtils.setIdealFont(welcomeOrderTypeTitle, welcomeSubtitleFont);
        FontUtils.setIdealFont(welcomeLanguageTitle, welcomeSubtitleFont);

        welcomeLogoTitle.setFont(welcomeLogoTitleFont);
        // Shows the kiosk name from the configuration under the logo.
        welcomeLogoTitle.setText(activeConfig.getKioskName());

        setupWelcomeLogo();
        setupWelcomeOrderTypeButtons();
        setupWelcomeLanguagesButtons();
    }

    private void setupWelcomeLogo(){
        String imagePath = "/resources/images/spagetka-logo.png";
        welcomeLogoImageView.setPreserveRatio(true);
        welcomeLogoImageView.setImage(imageFactory.create(imagePath).get());
        ImageUtils.centerImage(welcomeLogoImageView);
    }

    private void setupWelcomeLanguagesButtons(){
        // Each entry is a language and country pair; the country part selects the flag image, and
        // the whole tag becomes the locale on click.
        String[] languages = {"cs_CZ", "en_GB", "de_DE", "ua_UA", "pl_PL", "sk_SK", "es_ES"};

        for (String language : languages) {
            setupWelcomeLanguageButton(language);
        }

        //Calculate space between the buttons
        int perRow = 4;
        int rowSize = Math.min(languages.length, perRow);
        int emptySpace = activeConfig.getDisplayConfig().getResolution().getWidth() - rowSize * 200;
        int gapSize = emptySpace / (rowSize + 1);
        this.welcomeLanguageFlowPane.setHgap(gapSize);
        this.welcomeLanguageFlowPane.setVgap(30);

        this.welcomeLanguageFlowPane.setMinHeight(100);
    }

    private void setupWelcomeLanguageButton(String language) {
        int buttonWidth = 200;
        // 200 * 0.67 gives a height of 134.0, the flag aspect used for the graphic.
        double buttonHeight = buttonWidth * 0.67;
        if (language.contains("_")) {
            // For "cs_CZ" the split yields "CZ" and the path
            // "/resources/images/flags/CZ_W250.png".
            String country = language.split("_")[1];
            String imagePath = "/resources/images/flags/" + country + "_W250.png";
            Button button = new Button();
            button.setId("languageButton-" + language);
            button.setPrefWidth(buttonWidth);
            button.setPrefHeight(buttonHeight);
            // The button's id and click action both use the full tag, such as "cs_CZ".
            button.setOnMouseClicked(event ->  switchLanguage(language));
            if (!imagePath.trim().isEmpty()) {
                ImageView imageView = new ImageView(imageFactory.create(imagePath).get());
                imageView.setPreserveRatio(true);
                imageView.setFitWidth(buttonWidth);
                imageView.setFitHeight(buttonHeight);
                button.setGraphic(imageView);
            } else {
                button.setText(language);
                button.setFont(productTitleFont);
            }
            welcomeLanguageFlowPane.getChildren().add(button);
        }
    }

    private void switchLanguage(String newLang){
        // "de_DE" becomes the tag "de-DE" for Locale.forLanguageTag.
        Locale newLocale = Locale.forLanguageTag(newLang.replace("_", "-"));
        // Load the new resource bundle
        strings = ResourceBundle.getBundle("resources/strings/customer", newLocale);
        // Update the UI elements Locale
        this.activeConfig.setSelectedLocale(newLocale);
    }

    private void setupWelcomeOrderTypeButtons() {
        // Pairs each order-type button with its icon path; each button is configured
        // independently, so iteration order does not affect the result.
        Map<Button, String> buttons = new WeakHashMap<>();
        buttons.put(welcomeHereButton, "/resources/images/dine_in_256.png");
        buttons.put(welcomeTakeAwayButton, "/resources/images/take_away_256.png");

        for (Button button : buttons.keySet()) {
            setupWelcomeOrderTypeButton(button, buttons.get(button));
        }

        //Calculate space between the buttons
        double emptySpace = this.activeConfig.getDisplayConfig().getResolution().getWidth() - (welcomeHereButton.getPrefWidth() + welcomeTakeAwayButton.getPrefWidth());
        double gapSize = emptySpace / (buttons.size() + 1);
        this.welcomeOrderTypeFlowPane.setHgap(gapSize);

        this.welcomeOrderTypeFlowPane.setMinHeight(500);
    }

    private void setupWelcomeOrderTypeButton(Button button, String imagePath) {
        // 300x300 button with a 200x200 icon. ContentDisplay.BOTTOM places the icon below the
        // text, separated by a 10-pixel gap.
        button.setPrefWidth(300);
        button.setPrefHeight(300);
        FontUtils.setIdealFont(button, subtitleFont);
        button.getStyleClass().add("glass");

        if (imagePath != null && !imagePath.trim().isEmpty()) {
            ImageView imageView = new ImageView(imageFactory.create(imagePath).get());
            imageView.setPreserveRatio(true);
            imageView.setFitWidth(200);
            imageView.setFitHeight(200);
            button.setGraphic(imageView);
        }

        button.setGraphicTextGap(10);
        button.setContentDisplay(ContentDisplay.BOTTOM);
    }

    /**
     * Choosing an order type hides the welcome overlay. From then on run counts down to the
     * inactivity reset, and maybeRefreshOffer returns early.
     */
    @FXML
    private void welcomeHereButtonAction() {
        this.activeConfig.getCurrentOrder().setOrderType(ORDER_TYPE.PERSONAL_HERE);
        welcomeMainAnchorPane.setVisible(false);

    }

    @FXML
    private void welcomeTakeAwayButtonAction() {
        this.activeConfig.getCurrentOrder().setOrderType(ORDER_TYPE.PERSONAL_TAKE_AWAY);
        welcomeMainAnchorPane.setVisible(false);
    }

    /**
     * The box is made visible here and not hidden again. The sequence ends with it scaled to
     * 0.001, so it is effectively invisible until the next play.
     */
    private void runCartAnimation() {
        cartAnimationVBox.setVisible(true);

        //Zoom into a small point
        ScaleTransition initShrink = new ScaleTransition(Duration.millis(10), cartAnimationVBox);
        initShrink.setFromX(1);
        initShrink.setToX(0.001);
        initShrink.setFromY(1);
        initShrink.setToY(0.001);

        initShrink.setInterpolator(Interpolator.LINEAR);

        // Zoom in
        ScaleTransition grow = new ScaleTransition(Duration.seconds(0.5), cartAnimationVBox);
        grow.setFromX(0.5);
        grow.setToX(1.75);
        grow.setFromY(0.5);
        grow.setToY(1.75);

        grow.setInterpolator(Interpolator.LINEAR);

        SequentialTransition animation = getSequentialTransition(initShrink, grow);

        // Play the animation

        animation.play();
    }

    @NotNull
    private SequentialTransition getSequentialTransition(ScaleTransition initShrink, ScaleTransition grow) {
        PauseTransition pause = new PauseTransition(Duration.seconds(0.5));

        // Shrink and move down

        ScaleTransition shrink = new ScaleTransition(Duration.seconds(0.25), cartAnimationVBox);
        shrink.setToX(0.001);
        shrink.setToY(0.001);

        TranslateTransition translate = new TranslateTransition(Duration.seconds(0.25), cartAnimationVBox);
        translate.setToX(0);
        translate.setToY(600);

        ParallelTransition second = new ParallelTransition(shrink, translate);

        // Puts the translation back to 0,0 so the next play starts at the original position; the
        // scale stays at 0.001.
        TranslateTransition resetTranslate = new TranslateTransition(Duration.millis(10), cartAnimationVBox);
        resetTranslate.setToX(0);
        resetTranslate.setToY(0);



        // Combine all transitions in sequence

        SequentialTransition animation = new SequentialTransition(
                initShrink,
                grow,
                pause,
                second,
                resetTranslate
        );
        return animation;
    }

    /**
     * Only one thread named "ResetThreadCustomerMain" is meant to run. If one is alive it is
     * interrupted, and the method calls itself, repeating the check until that thread has ended
     * before starting a new one.
     */
    private void startResetThread() {
        Thread existingThread = ThreadUtils.getThreadByName("ResetThreadCustomerMain");
        if (existingThread != null && existingThread.isAlive()) {
            existingThread.interrupt();
            startResetThread();
        } else {
            Thread taskThread = new Thread(this::run);
            taskThread.setName("ResetThreadCustomerMain");
            // A daemon thread does not keep the JVM running on exit.
            taskThread.setDaemon(true);
            taskThread.start();
        }
    }

    /**
     * Rebuilds the category menu. A category gets a button only if it has at least one product
     * (enabled products from the database, or products in the cached offer) and is not marked
     * hidden in the configuration.
     */
    private void setupButtons() {
        mainMenuButtons.clear();
        menuButtonsVBox.getChildren().clear();


        if(activeConfig.isAlwaysFetchFromDB()) {

            List<Category> categories = categoryService.findAll();

            for(Category category : categories) {
                if(  !productService.findEnabledByCategory(category.getId()).isEmpty()
                        && !activeConfig.isCategoryHidden(category.getId())) {
                    setupMainMenuButton(category.getImageFilePath(), category.getName(), category.getId());
                }
            }

        } else {

            // In offer mode the categories and products come from the CurrentOffer cached in
            // activeConfig.
            List<Category> categories = activeConfig.getCurrentOffer().getCategories();

            for(Category category : categories) {
                if( !(activeConfig.getCurrentOffer().getProducts().stream().filter(e -> e.getCategory() == category.getId()).toList()).isEmpty()
                        && !activeConfig.isCategoryHidden(category.getId()) ) {
                    setupMainMenuButton(category.getImageFilePath(), category.getName(), category.getId());
                }
            }

        }

        // Called after the menu rebuild as well, so the confirm and cancel buttons get their
        // fitted title font.
        FontUtils.setIdealFont(finishOrder_button, titleFont);
        FontUtils.setIdealFont(cancelOrder_button, titleFont);
    }

    private void setupMainMenuButton(String imageFileName, String text, int category) {
        Button button = new Button();
        button.setMnemonicParsing(false);
        button.setPrefHeight(100);
        button.setPrefWidth(296);
        // Top and side margins of 10 space the stacked category buttons inside the VBox.
        VBox.setMargin(button, new Insets(10, 10, 0, 10));

        if(imageFileName != null && !imageFileName.trim().isEmpty()) {
            ImageView imageView = new ImageView(imageFactory.create(imageFileName).get());
            imageView.setPreserveRatio(true);
            imageView.setFitWidth(60);
            button.setGraphic(imageView);
        }

        button.setText(text);
        button.setFont(titleFont);
        button.setGraphicTextGap(10);
        button.setPadding(new Insets(5, 5, 5, 5));

        button.getStyleClass().add("mainMenuButton");
        button.setStyle("-fx-background-color: " + activeConfig.getColors().getPrimary());

        // Mouse clicks synthesized from touch are ignored; the touch handler below already fires
        // for a tap, so one tap triggers one switch.
        button.setOnMouseClicked(event -> { if (!event.isSynthesized()) switchToCategoryView(category); });
        button.setOnTouchPressed(event -> switchToCategoryView(category));

        // A category id that appears twice replaces the earlier map entry, but both buttons stay
        // in the VBox.
        mainMenuButtons.put(category, button);
        menuButtonsVBox.getChildren().add(button);
        menuButtonsVBox.setStyle("-fx-background-color: " + mainBackgroundColor + ";");
    }

    /**
     * Sets the title and clears the tiles. The chosen category's button gets the primary color and
     * the "selected" style class, and every other button gets the hover color with "selected"
     * removed.
     */
    private void switchToCategoryView(int categoryId) {
        Category category = categoryService.findById(categoryId);
        categoryTitle.setText(category.getName());

        removeAllChildren(products_tilePane);
        for(int cat: mainMenuButtons.keySet()) {
            if(cat == categoryId) {
                mainMenuButtons.get(cat).setStyle("-fx-background-color: " + activeConfig.getColors().getPrimary());
                mainMenuButtons.get(cat).getStyleClass().add("selected");
            } else {
                mainMenuButtons.get(cat).setStyle("-fx-background-color: " + activeConfig.getColors().getPrimaryHover());
                mainMenuButtons.get(cat).getStyleClass().remove("selected");
            }
        }

        List<Product> products;

        if(this.activeConfig.isAlwaysFetchFromDB()) {
            // The database query already returns enabled products; the isEnabled check below also
            // filters products from the cached offer.
            products = productService.findEnabledByCategory(categoryId);
        } else {
            products = activeConfig.getCurrentOffer().getProducts().stream().filter(e ->e.getCategory() == categoryId).toList();
        }

        for(Product product : products) {
            if(!product.isEnabled()) continue;
            products_tilePane.getChildren().add(createProductTile(product));
        }
    }

    /**
     * Builds a path with rounded top-left and top-right corners. Each radius is the image's fit
     * height times the given fraction, so a fit height of 195 and a fraction of 0.25 give a radius
     * of 48.75.
     */
    private Node getProductImageViewClip(ImageView imageView, double radiusTopLeft, double radiusTopRight) {
        double height = imageView.getFitHeight();
        double width = imageView.getFitWidth();

        double radius1 = height * radiusTopLeft;
        double radius2 = height * radiusTopRight;
        double radius3 = height;
        double radius4 = height;

        Path clip = new Path(
                new MoveTo(0, radius1),
                new ArcTo(radius1, radius1, 0, radius1, 0, false , true),
                new HLineTo(width - radius2),
                new ArcTo(radius2, radius2, 0, width, radius2, false, true),
                new VLineTo(radius4),
                new HLineTo(radius3)
        );
        clip.setFill(Color.ALICEBLUE);
        return clip;
    }

    /**
     * Builds one clickable 325x325 tile. With a zero border the inner size is also 325, the image
     * area is 325 wide and 0.6*325 = 195 high, and the name label starts 200 from the top and
     * stops 39 from the bottom, above the price row.
     */
    public VBox createProductTile(Product product) {

        int tileWidth = 325;
        int tileHeight = 325;
        int tileCornerRadius = 50;
        int borderWidth = 0;
        int nameLabelHeight = 30;
        int buttonHeight = 30;

        int internalTileWidth = tileWidth - 2 * borderWidth;
        int internalTileHeight = tileHeight - 2 * borderWidth;

        double imageViewFitHeight = internalTileHeight * 0.6;
        double imageViewFitWidth = internalTileWidth * 1.0;

        double nameLabelTopAnchor = imageViewFitHeight + 5;

        double imageBottomAnchor = internalTileHeight - imageViewFitHeight;

        int buttonWidth = tileWidth / 3;

        VBox vBox = new VBox(5);
        vBox.setMinSize(tileWidth, tileHeight);
        vBox.setMaxSize(tileWidth, tileHeight);
        vBox.setStyle(
                "-fx-border-color:  lightgray;\n" +
                        "  -fx-border-width: " + borderWidth + "px;\n" +
                        "  -fx-border-style: solid;\n" +
                        "  -fx-border-radius: " + tileCornerRadius + "px;\n" +
                        "  -fx-background-radius: " + tileCornerRadius + "px;"
        );

        vBox.getStyleClass().add("product-vbox");

        AnchorPane anchorPane = new AnchorPane();
        anchorPane.setMaxSize(internalTileWidth, internalTileHeight);
        anchorPane.setMinSize(internalTileWidth, internalTileHeight);

        // The image is cropped to 325x195 and clipped by ImageUtils.round, with the tile's
        // 50-pixel corner radius passed for the first two corners and 0 for the other two.
        Image fullImage = imageFactory.create(product.getImageFilePath()).get();
        ImageView productImageView = ImageUtils.getCroppedImageView(fullImage, imageViewFitWidth, imageViewFitHeight);
        productImageView.setPreserveRatio(true);
        productImageView.setFitWidth(imageViewFitWidth);
        productImageView.setFitHeight(imageViewFitHeight);
        productImageView.setClip(ImageUtils.round(productImageView, tileCornerRadius, tileCornerRadius, 0, 0));

        StackPane stackPane = new StackPane();
        stackPane.setAlignment(Pos.CENTER);

        AnchorPane.setTopAnchor(stackPane, 0d);
        AnchorPane.setLeftAnchor(stackPane, 0d);
        AnchorPane.setRightAnchor(stackPane, 0d);

        stackPane.getChildren().add(productImageView);

        // Vegetarian icon (bottom-right corner)
        if(product.isVegetarian()) {
            ImageView vegetarianIconImageView = new ImageView(imageFactory.create("/resources/images/vegetarian_128.png").get());
            vegetarianIconImageView.setFitWidth(80);
            vegetarianIconImageView.setFitHeight(80);
            stackPane.getChildren().add(vegetarianIconImageView);
            // The vegetarian icon overlays the image's bottom-right corner, inset 10 pixels from
            // the right and 2 from the bottom.
            StackPane.setAlignment(vegetarianIconImageView, Pos.BOTTOM_RIGHT);
            StackPane.setMargin(vegetarianIconImageView, LayoutUtils.getInsets(0,10,2,0));
        }

        // Product name label
        Label nameLabel = new Label(product.getShortName());
        nameLabel.setFont(productTitleFont);
        nameLabel.setWrapText(true);
        nameLabel.setAlignment(Pos.TOP_CENTER);
        nameLabel.setTextAlignment(TextAlignment.CENTER); // Ensures multi-line text is centered
        AnchorPane.setTopAnchor(nameLabel, nameLabelTopAnchor);
        AnchorPane.setLeftAnchor(nameLabel, 2d);
        AnchorPane.setRightAnchor(nameLabel, 2d);
        AnchorPane.setBottomAnchor(nameLabel, 39d);

        // Info button
        Button infoButton = LayoutUtils.createCircleButton(20, "/resources/images/info_32.png");
        infoButton.setAlignment(Pos.CENTER);
        // Consuming the click keeps it from bubbling up to the tile's handler, so opening details
        // does not also select the product.
        infoButton.setOnMouseClicked(e -> {
            if (e.isSynthesized()) return;
            // A fresh detail popup is built on each tap and loaded with this tile's product.
            productDetailPopup = new ProductDetailPopup(this);
            productDetailPopup.loadPopup(product);
            e.consume();
        });
        infoButton.setOnTouchPressed(e -> {
            productDetailPopup = new ProductDetailPopup(this);
            productDetailPopup.loadPopup(product);
            e.consume();
        });

        Label amountLabel = new Label();
        // The amount label stays empty unless both a value and a non-empty unit exist; its text is
        // the formatted value, a space and the unit.
        if(product.getAmountValue() != null && product.getAmountUnit() != null && !product.getAmountUnit().isEmpty()) {
            amountLabel.setText(
                    FormatUtils.formatCurrency(product.getAmountValue().doubleValue()) + " " + product.getAmountUnit()
            );
            amountLabel.setFont(priceLabelFont);
            AnchorPane.setLeftAnchor(amountLabel, 80d);
            AnchorPane.setRightAnchor(amountLabel, 80d);
            AnchorPane.setBottomAnchor(amountLabel, 10d);
        }

        // Price label
        Label priceLabel = new Label();
        // The price uses the product's actual price and the currency symbol for the currently
        // selected locale.
        priceLabel.setText(
                FormatUtils.formatCurrency(
                        product.getActualPrice().doubleValue(),
                        this.activeConfig.getKioskInfo().getCurrency().getSymbol(this.activeConfig.getSelectedLocale()
                )));
        priceLabel.setFont(priceLabelFont);
        priceLabel.setAlignment(Pos.CENTER_RIGHT);

        // Amount on the left, price on the right, info button centered above them
        StackPane layeredPane = new StackPane();
        layeredPane.setPadding(LayoutUtils.getInsets(0,25,10,25));
        layeredPane.setPrefWidth(tileWidth);
        layeredPane.setAlignment(Pos.CENTER);

        // Create the HBox to hold the amount and price labels
        HBox labelRow = new HBox();
        labelRow.setAlignment(Pos.CENTER);
        labelRow.setSpacing(0);
        labelRow.prefWidthProperty().bind(layeredPane.widthProperty());

        Region spacer = new Region();
        HBox.setHgrow(spacer, Priority.ALWAYS);

        labelRow.getChildren().addAll(amountLabel, spacer, priceLabel);

        StackPane buttonWrapper = new StackPane(infoButton);
        buttonWrapper.setAlignment(Pos.CENTER);

        layeredPane.getChildren().addAll(labelRow, buttonWrapper);

        AnchorPane.setBottomAnchor(layeredPane, 0d);

        anchorPane.getChildren().addAll(stackPane, nameLabel, layeredPane); // Add layeredPane at the end
        vBox.getChildren().add(anchorPane);
        vBox.setAlignment(Pos.CENTER);
        // A click anywhere else on the tile starts product selection.
        vBox.setOnMouseClicked(e -> handleProductSelection(product));

        return vBox;
    }

    /**
     * Background loop: every two seconds it posts one tick to the FX thread. Example with
     * resetInterval 60: 59 s after the last press, timeToTimeout is 1000 ms. At 61 s it is -1000,
     * so the screen resets unless the welcome overlay is already up, and lastPressTime restarts
     * the countdown.
     */
    private void run() {
        try {
            while (!Thread.currentThread().isInterrupted()) {
                Platform.runLater(() -> {
                    long timeSinceLastPress = System.currentTimeMillis() - lastPressTime;
                    timeToTimeout.set(resetInterval * 1000L - timeSinceLastPress);
                    // The reset is skipped on the welcome screen, so an idle welcome overlay is
                    // not reset again on every tick.
                    if(timeToTimeout.get() < 1 && !welcomeMainAnchorPane.isVisible()) {
                        //Return the app to starting position
                        resetToMainScene();
                        lastPressTime = System.currentTimeMillis();
                    }
                    // Checked after any reset on the same tick, so the screensaver receives the
                    // idle time measured at the start of the tick.
                    if (welcomeMainAnchorPane.isVisible()) {
                        // Welcome screen: run the screensaver and the periodic offer
                        // refresh on this same tick.
                        screensaverService.execute(timeSinceLastPress);
                        maybeRefreshOffer();
                    }
                });
                //Run this every 2 seconds
                TimeUnit.SECONDS.sleep(2);
            }
        } catch (InterruptedException e) {
            // The catch is outside the loop, so an interrupt during sleep ends the thread; the
            // flag is restored for any code that checks it.
            Thread.currentThread().interrupt(); // Exit the loop if the thread is interrupted
        }
    }

    /**
     * Periodically refreshes the offer. Runs on the 2s reset tick but only does real
     * work when an interval is configured, no order is in progress, and the interval
     * has elapsed since the last refresh.
     */
    private void maybeRefreshOffer() {
        if (activeConfig.isAlwaysFetchFromDB()) {
            return; // DB mode reads the live catalog directly
        }
        int intervalSeconds = activeConfig.getOfferRefreshIntervalSeconds();
        if (intervalSeconds <= 0) {
            return; // periodic refresh disabled
        }
        if (isRefreshingOffer.get()) {
            return; // a refresh is already loading/applying
        }
        if (activeConfig.getCurrentOrder().getOrderType() != null) {
            return; // user is mid-order - never swap the offer
        }
        // The long multiplier keeps large intervals from overflowing int. For example, 300 seconds
        // becomes 300000 ms.
        if (System.currentTimeMillis() - lastOfferRefreshTime < intervalSeconds * 1000L) {
            return; // not due yet
        }
        refreshOfferFromDB();
    }

    /**
     * compareAndSet lets only one worker start. The flag is cleared only on the FX thread, after
     * the new offer is applied or the load fails. Both paths restamp lastOfferRefreshTime, so a
     * failed load also waits a full interval before the next try.
     */
    private void refreshOfferFromDB() {
        if (!isRefreshingOffer.compareAndSet(false, true)) return;

        Thread worker = new Thread(() -> {
            try {
                // Loading and validation run on the worker thread, keeping the FX thread free. If
                // assertUsable throws, control goes to the catch and the current offer stays in
                // place.
                CurrentOffer freshOffer = offerRefreshService.loadFreshOffer();
                offerRefreshService.assertUsable(freshOffer);
                Platform.runLater(() -> {
                    try {
                        // Re-check after the load: the user may have picked an order type
                        // in the meantime; if so, discard this result.
                        if (welcomeMainAnchorPane.isVisible()
                                && activeConfig.getCurrentOrder().getOrderType() == null) {
                            // Applies the new offer, rebuilds the category buttons from it and
                            // shows category 1 again.
                            activeConfig.setCurrentOffer(freshOffer);
                            setupButtons();
                            switchToCategoryView(1);
                        }
                    } finally {
                        lastOfferRefreshTime = System.currentTimeMillis();
                        isRefreshingOffer.set(false);
                    }
                });
            } catch (Exception e) {
                ExceptionHandler.logException(e);
                Platform.runLater(() -> {
                    // Keep the current offer
                    lastOfferRefreshTime = System.currentTimeMillis();
                    isRefreshingOffer.set(false);
                });
            }
        });
        worker.setName("OfferRefreshCustomerMain");
        worker.setDaemon(true);
        worker.start();
    }

    /**
     * Products in the configured ice-cream category open the ice-cream popup when they have
     * free-variant categories, and otherwise go straight to the order. For other products,
     * selectable variants take precedence over menu options, and with neither the product is added
     * directly.
     */
    private void handleProductSelection(Product product) {
        if(activeConfig.getIceCreamCategoryId() == product.getCategory()) {
            if (ValidationUtils.isListNotNullOrEmpty(product.getProductFreeVariantCategories())) {
                createIceCreamPopup(product);
            } else {
                addProductToOrder(product);
            }
        } else {
            List<MenuOption> menuOptions;
            if(activeConfig.isAlwaysFetchFromDB()) {
                // Only enabled menu options count; in offer mode they are matched by the main
                // product's id.
                menuOptions = menuOptionService.findByMainProduct(product).stream().filter(MenuOption::isEnabled).toList();
            } else {
                menuOptions = activeConfig.getCurrentOffer().getMenuOptions().stream()
                        .filter(e -> e.getMainProduct().getId().equals(product.getId()))
                        .filter(MenuOption::isEnabled)
                        .toList();
            }

            List<ProductVariant> variants = findSelectableVariants(product);

            if (!variants.isEmpty()) {
                createVariantSelectionPopup(product);
            } else if (!menuOptions.isEmpty()) {
                createMenuOptionPopup(menuOptions);
            } else {
                addProductToOrder(product);
            }
        }
    }

    private void createVariantSelectionPopup(Product product) {
        this.variantSelectionPopup.loadPopup(product);
    }

    /**
     * Returns an empty list in offer mode, so variant selection only ever happens when reading
     * from the database.
     */
    public List<ProductVariant> findSelectableVariants(Product product) {
        if (!this.activeConfig.isAlwaysFetchFromDB()) return List.of();
        return productVariantService.findByProductId(product.getId()).stream()
                .filter(ProductVariant::isEnabled)
                .toList();
    }

    //opens the variant picker and hands the chosen variant to the callback
    public void openVariantSelectionForAddon(Product product, Consumer<ProductVariant> onVariantChosen) {
        this.variantSelectionPopup.loadPopup(product, onVariantChosen);
    }

    /**
     * Swaps in a new popup and rebinds isPopupOpen, because the old binding captured the replaced
     * instance's showing property.
     */
    public void refreshVariantSelectionPopup() {
        this.isPopupOpen.unbind();

        this.variantSelectionPopup = new VariantSelectionPopup(this);

        bindIsPopupOpen();
    }

    /**
     * Reads the popup fields at call time, so it must run again after any of these five fields is
     * reassigned.
     */
    private void bindIsPopupOpen() {
        this.isPopupOpen.bind(menuOptionPopup.showingProperty()
            .or(variantSelectionPopup.showingProperty())
            .or(iceCreamPopup.showingProperty())
            .or(cancelConfirmationPopup.showingProperty())
            .or(addonPopup.showingProperty())
        );
    }

    private void createMenuOptionPopup(List<MenuOption> menuOptions) {
        this.menuOptionPopup.loadPopup(menuOptions);
    }

    private void createIceCreamPopup(Product product) {
        this.iceCreamPopup.loadPopup(product);
    }

    public void refreshMenuOptionsPopup() {
        this.isPopupOpen.unbind();

        this.menuOptionPopup = new MenuOptionPopup(this);

        bindIsPopupOpen();
    }

    public void refreshIceCreamPopup() {
        this.isPopupOpen.unbind();

        this.iceCreamPopup = new IceCreamPopup(this);

        bindIsPopupOpen();
    }

    public void refreshAddonPopup() {
        this.isPopupOpen.unbind();

        this.addonPopup = new AddonPopup(this);

        bindIsPopupOpen();
    }

    /**
     * Wraps the product in a plain order item and sends it through the add-on routing.
     */
    public void addProductToOrder(Product product) {
        addOrderItemToOrder(new OrderItem(product));
    }

    /**
     * Same routing as a plain product, with the chosen variant stored on the item.
     */
    public void addVariantToOrder(Product product, ProductVariant productVariant) {
        addOrderItemToOrder(new OrderItem(product, productVariant));
    }

    /** Routes an order item: products with add-ons first open the add-on picker, then go
     *  into the cart together with their chosen add-ons. */
    public void addOrderItemToOrder(OrderItem orderItem) {
        List<AddonCategory> addonCategories = addonService.findAddonCategoriesFor(orderItem);
        if (addonCategories.isEmpty()) {
            putIntoCart(orderItem, List.of());
        } else {
            // The item reaches the cart only through this callback, which passes the add-ons
            // picked in the popup.
            addonPopup.loadPopup(addonCategories, addons -> putIntoCart(orderItem, addons));
        }
    }

    /**
     * Adds the item, then each add-on as a child of the item returned by addOrderItem, and aligns
     * the add-on quantities with that parent. refreshPackaging is skipped when the item or any
     * add-on is itself a packaging product. The animation and cart rebuild then run.
     */
    private void putIntoCart(OrderItem orderItem, List<AddonSelection> addons) {
        Order currentOrder = activeConfig.getCurrentOrder();
        OrderItem parentItem = currentOrder.addOrderItem(orderItem);
        for (AddonSelection addon : addons) {
            currentOrder.addOrderItem(OrderItem.createAddon(addon.addonProduct(), addon.variant(), parentItem));
        }
        // Keep the add-on quantities in line with the parent item.
        currentOrder.syncAddonQuantities(parentItem);
        boolean packagingAdded = orderItem.getMainProduct().getPackagingItem()
                || addons.stream().anyMatch(addon -> addon.addonProduct().getProduct().getPackagingItem());
        if (!packagingAdded) {
            refreshPackaging();
        }
        runCartAnimation();
        refreshOrderOverview();
    }

    private void removeButtonAction(OrderItem orderItem) {
        activeConfig.getCurrentOrder().removeOrderItem(orderItem);
        // Packaging is recalculated after removing an ordinary item, but not after removing a
        // packaging item.
        if (!orderItem.getMainProduct().getPackagingItem()) {
            refreshPackaging();
        }
        refreshOrderOverview();
    }

    /**
     * Rebuilds every cart row from scratch. With a non-empty cart, the top area's max height
     * becomes screen height minus the scroll pane's max height minus 80; for example, 1920 - 600 -
     * 80 = 1240. An empty cart collapses the scroll pane to 0 and gives the top area a max of
     * 1789.
     */
    private void refreshOrderOverview() {
        removeAllChildren(orderOverview_vBox);

        List<OrderItem> orderItems = activeConfig.getCurrentOrder().getItemsInDisplayOrder();
        if (! orderItems.isEmpty()) {
            bottomScrollPane.setMinHeight(orderOverview_vBox.getMaxHeight() - 1);

            // Read from strings on every rebuild, so the heading follows the currently loaded
            // language.
            Label label = new Label(strings.getString("main.label.yourCart"));
            label.setFont(subtitleFont);
            orderOverview_vBox.getChildren().add(label);

            for (OrderItem orderItem : orderItems) {
                //packaging item is not visible for customer
                if ( !(orderItem.getMainProduct().getPackagingItem()) ) {
                    HBox hBoxItem = createCartHBox(orderItem);
                    orderOverview_vBox.getChildren().add(hBoxItem);
                }
            }

            orderOverview_vBox.setPadding(LayoutUtils.getInsets(0, 0, 10, 0));
            topHBox.setMaxHeight(this.activeConfig.getDisplayConfig().getResolution().getHeight() - bottomScrollPane.getMaxHeight() - 80);
        } else {
            bottomScrollPane.setMinHeight(0);
            topHBox.setMaxHeight(1789);
        }
        // Forces an immediate layout pass so the new heights take effect right away, without
        // waiting for the next pulse.
        bottomScrollPane.layout();
        orderOverview_vBox.layout();
        topHBox.layout();
    }

    @FXML
    private void activeFinishOrder_button() throws IOException {
        this.switchToCartScene();
    }

    @FXML
    private void activeCancelOrder_button() throws IOException {
        // The confirmation popup is shown here. cancelOrder is the public method that does the
        // actual reset.
        this.cancelConfirmationPopup.loadPopup();
    }

    /**
     * Discards the order by replacing it with a new Order, rebuilds the cart and category menu,
     * returns to category 1 and shows the welcome overlay again.
     */
    public void cancelOrder() {
        this.activeConfig.setCurrentOrder(new Order());
        refreshOrderOverview();
        setupButtons();
        switchToCategoryView(1);
        welcomeMainAnchorPane.setVisible(true);
    }

    /**
     * Column widths are fractions of 95% of the cart VBox's pref width. For a pref width of 1000
     * the row is 950, with remove 23.75, label 475, image 95, quantity 142.5 and price 95.
     */
    private HBox createCartHBox(OrderItem orderItem) {
        double hBoxWidth = orderOverview_vBox.getPrefWidth() * 0.95;
        double hBoxHeight = 75;

        double removeWidth = hBoxWidth * 0.025;
        double labelWidth = hBoxWidth * 0.5;
        double imageWidth = hBoxWidth * 0.1;
        double quantityWidth = hBoxWidth * 0.15;
        double priceWidth = hBoxWidth * 0.1;

        // Add-on rows are prefixed with "+ " and use the smaller add-item font, which sets them
        // apart from their parent item.
        Label label = new Label(orderItem.isAddon() ? "+ " + orderItem.getDisplayName() : orderItem.getDisplayName());
        label.setFont(orderItem.isAddon() ? cartAddItemsLabelFont : cartProductTitleFont);
        label.setWrapText(true);

        VBox labelVBox = new VBox();
        labelVBox.setMinWidth(labelWidth);
        labelVBox.setPrefWidth(labelWidth);
        labelVBox.setAlignment(Pos.CENTER_LEFT);
        labelVBox.getChildren().add(label);

        // Additional products and free variants are listed as indented lines under the item's
        // name.
        for (Product addItem : orderItem.getAdditionalProducts()) {
            Label addItemLabel = new Label("     - " + addItem.getName());
            addItemLabel.setFont(cartAddItemsLabelFont);
            addItemLabel.setWrapText(true);
            labelVBox.getChildren().add(addItemLabel);
        }

        for (ProductFreeVariant freeVariant : orderItem.getFreeVariants()) {
            Label addItemLabel = new Label("     - " + freeVariant.getName());
            addItemLabel.setFont(cartAddItemsLabelFont);
            addItemLabel.setWrapText(true);
            labelVBox.getChildren().add(addItemLabel);
        }

        Label totalItemsPrice = new Label();
        totalItemsPrice.setPrefWidth(priceWidth);
        totalItemsPrice.setMinWidth(priceWidth);
        totalItemsPrice.setAlignment(Pos.CENTER_RIGHT);
        // The bound text recomputes finalPrice times quantity whenever either property changes, so
        // quantity edits update the price without rebuilding the row.
        totalItemsPrice.textProperty().bind(Bindings.createStringBinding(
                () -> FormatUtils.formatCurrency(orderItem.getFinalPrice() * orderItem.getQuantity(),
                        this.activeConfig.getKioskInfo().getCurrency().getSymbol(this.activeConfig.getSelectedLocale())),
                orderItem.finalPriceProperty(), orderItem.quantityProperty()
        ));
        totalItemsPrice.setFont(priceLabelFont);

        ImageView imageView = new ImageView(imageFactory.create(orderItem.getMainProduct().getImageFilePath()).get());
        imageView.setPreserveRatio(true);
        imageView.setFitWidth(imageWidth);
        imageView.setFitHeight(hBoxHeight);
        ImageUtils.centerImage(imageView);

        Button removeButton = LayoutUtils.createCircleButton(20, "/resources/images/red_cross.png");
        removeButton.setAlignment(Pos.CENTER);
        // Synthesized mouse events are ignored so a tap triggers the action once, through the
        // touch handler.
        removeButton.setOnMouseClicked(e -> { if (!e.isSynthesized()) removeButtonAction(orderItem); });
        removeButton.setOnTouchPressed(e -> removeButtonAction(orderItem));

        Order currentOrder = activeConfig.getCurrentOrder();

        Button decreaseButton = LayoutUtils.createCircleButton(20, "/resources/images/minus.png");
        // Disabled for add-ons and whenever the quantity is below 2, so this button never takes an
        // item under 1; removal goes through the red cross.
        decreaseButton.disableProperty().bind(Bindings.createBooleanBinding(
                () -> orderItem.isAddon() || orderItem.getQuantity() < 2, orderItem.quantityProperty()));
        decreaseButton.setOnMouseClicked(e -> { if (!e.isSynthesized()) currentOrder.decreaseQuantity(orderItem); });
        decreaseButton.setOnTouchPressed(e -> currentOrder.decreaseQuantity(orderItem));

        Button increaseButton = LayoutUtils.createCircleButton(20, "/resources/images/plus.png");
        // add-ons follow the main product's quantity - no independent increase
        increaseButton.setDisable(orderItem.isAddon());
        increaseButton.setOnMouseClicked(e -> { if (!e.isSynthesized()) currentOrder.increaseQuantity(orderItem); });
        increaseButton.setOnTouchPressed(e -> currentOrder.increaseQuantity(orderItem));

        // Quantity label between the decrease and increase buttons
        Label countLabel = new Label();
        countLabel.setPadding(LayoutUtils.getInsets(0, 10, 0, 10));
        // The quantity label follows the quantity property, so increase and decrease show up
        // without a cart rebuild.
        countLabel.textProperty().bind(Bindings.createStringBinding(
                () -> FormatUtils.getQuantityLabel(orderItem.getQuantity()), orderItem.quantityProperty()));

        countLabel.setFont(cartQuantityLabelFont);

        HBox quantityHBox = new HBox();
        quantityHBox.setMinWidth(quantityWidth);
        quantityHBox.setPrefWidth(quantityWidth);
        quantityHBox.setMaxWidth(quantityWidth);
        quantityHBox.setAlignment(Pos.CENTER_RIGHT);
        quantityHBox.getChildren().addAll(decreaseButton, countLabel, increaseButton);

        HBox orderItemHBox = new HBox(20);
        orderItemHBox.setPrefWidth(hBoxWidth);
        orderItemHBox.setMaxWidth(hBoxWidth);
        orderItemHBox.setMinWidth(hBoxWidth);
        orderItemHBox.setAlignment(Pos.CENTER);
        orderItemHBox.getStyleClass().add("orderItemHBox");
        orderItemHBox.setPadding(LayoutUtils.getInsets(0, 5, 0, 5));

        HBox.setHgrow(label, Priority.ALWAYS);
        HBox.setHgrow(countLabel, Priority.ALWAYS);
        HBox.setHgrow(imageView, Priority.NEVER);

        // The row is at least as tall as the larger of the label column, which grows with add-item
        // lines, and the 75-pixel image.
        orderItemHBox.minHeightProperty().bind(Bindings.createDoubleBinding(
                () -> Math.max(labelVBox.getHeight(), imageView.getFitHeight()),
                labelVBox.heightProperty(), imageView.fitHeightProperty()
        ));

        orderItemHBox.getChildren().addAll(removeButton, imageView, labelVBox, quantityHBox, totalItemsPrice);

        return orderItemHBox;
    }

    /**
     * Spring calls this setter after construction, replacing the factory created by the field
     * initializer.
     */
    @Autowired
    public void setImageFactory(ImageFactory imageFactory){this.imageFactory = imageFactory;}

    /**
     * Lets other code disable the main pane even while no popup is open; mainPane's disable
     * binding ORs it with isPopupOpen.
     */
    public BooleanProperty getOverrideMainDisableProperty() {
        return overrideMainDisableProperty;
    }
}
