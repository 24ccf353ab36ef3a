/*
 * Runs the customer ordering screen of a kiosk. It shows a welcome overlay for picking the order
 * type and language, a category menu on the left, product tiles on the right and a cart overview
 * at the bottom. setupScene builds all of this in a fixed order, and the current order and offer
 * live in the inherited activeConfig. A tile tap goes through handleProductSelection, which either
 * opens a popup or adds an OrderItem, and every change to the order rebuilds the cart overview. A
 * daemon thread posts a check to the FX thread every two seconds to reset idle sessions, drive the
 * screensaver and, while the overlay shows, refresh the cached offer on a worker thread.
 */
package cz.jalsanex.spagetka.controllers;

import cz.jalsanex.spagetka.controllers.popup.customerMainController.CancelConfirmationPopup;
import cz.jalsanex.spagetka.controllers.popup.customerMainController.IceCreamPopup;
import cz.jalsanex.spagetka.controllers.popup.customerMainController.MenuOptionPopup;
import cz.jalsanex.spagetka.controllers.popup.customerMainController.ProductDetailPopup;
import cz.jalsanex.spagetka.controllers.popup.customerMainController.VariantSelectionPopup;
import cz.jalsanex.spagetka.factory.ImageFactory;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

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
 * Prototype scope makes the Spring container build a new controller each time the bean is
 * requested, so each screen load gets its own popups, buttons and reset thread.
 */
@Component
@Scope("prototype")
public class CustomerMainController extends CustomerBaseController implements Initializable {

    //Main pane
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
     * Holds the tiles of the selected category only; switchToCategoryView clears and refills it.
     */
    @FXML
    private TilePane products_tilePane;
    /**
     * Cart rows. Its max height sets the size of bottomScrollPane and the space left for topHBox
     * in refreshOrderOverview.
     */
    @FXML
    private VBox orderOverview_vBox;
    /**
     * Receives one button per shown category; setupButtons clears it before refilling.
     */
    @FXML
    private VBox menuButtonsVBox;

    //Screensaver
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

    //Welcome Main Pane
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


    //Other
    @FXML
    Label categoryTitle;

    @FXML
    HBox topHBox;

    /**
     * The cart animation box is added to this pane as an extra child, so it floats over the
     * ordering layout.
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

    /**
     * Loads and checks a fresh CurrentOffer; it is called only from the worker thread in
     * refreshOfferFromDB.
     */
    @Autowired
    private OfferRefreshService offerRefreshService;
    /**
     * Receives the screensaver widgets once at setup and is then driven every tick of run() while
     * the welcome overlay is visible.
     */
    @Autowired
    private ScreensaverService screensaverService;

    /**
     * Allows at most one offer refresh at a time. refreshOfferFromDB claims it with compareAndSet,
     * and it is cleared on the FX thread after the refresh has been applied, skipped or failed.
     */
    private final AtomicBoolean isRefreshingOffer = new AtomicBoolean(false);
    /**
     * Starts at construction time, so the first refresh waits a full interval. Every attempt
     * resets it, whatever its outcome.
     */
    private long lastOfferRefreshTime = System.currentTimeMillis();

    /**
     * Maps category id to its menu button so switchToCategoryView can restyle the selected and
     * unselected buttons. setupButtons clears it before rebuilding.
     */
    private HashMap<Integer, Button> mainMenuButtons = new HashMap<>();

    private MenuOptionPopup menuOptionPopup;
    /**
     * A new instance is created on each info-button press, and its showing state is not part of
     * isPopupOpen.
     */
    private ProductDetailPopup productDetailPopup;
    private VariantSelectionPopup variantSelectionPopup;
    private IceCreamPopup iceCreamPopup;
    private CancelConfirmationPopup cancelConfirmationPopup;

    /**
     * True while any of the menu option, variant, ice cream or cancel popups is showing. It is
     * rebound whenever one of those instances is replaced.
     */
    private BooleanProperty isPopupOpen = new SimpleBooleanProperty(false);

    private InnerShadow innerShadow;

    /**
     * Recomputed whenever the cart VBox's child list changes.
     */
    private BooleanBinding orderOverviewVbox_hasChildren;

    /**
     * Lets other classes disable the main pane apart from the popups, through
     * getOverrideMainDisableProperty; the two flags are OR-ed.
     */
    private BooleanProperty overrideMainDisableProperty = new SimpleBooleanProperty(false);

    private VBox cartAnimationVBox;

    /**
     * This default instance is replaced when Spring calls setImageFactory.
     */
    private ImageFactory imageFactory = new ImageFactory(new ResourceHelper());

    /**
     * Left empty; all setup runs in setupScene.
     */
    @Override
    public void initialize(URL url, ResourceBundle resourceBundle) {
    }

    /**
     * The order of steps matters. The popups must exist before isPopupOpen binds to their showing
     * properties. Category buttons must exist before switchToCategoryView highlights one. The
     * reset thread starts only after every widget it reads has been set up.
     */
    @Override
    public void setupScene() {
        // Runs the base setup first, because the fonts, colors, strings and activeConfig used
        // below are inherited.
        super.setupScene();
        bindStrings();

        //Menu option popups
        menuOptionPopup = new MenuOptionPopup(this);
        variantSelectionPopup = new VariantSelectionPopup(this);
        iceCreamPopup = new IceCreamPopup(this);
        cancelConfirmationPopup = new CancelConfirmationPopup(this);
        popups.add(menuOptionPopup);
        popups.add(productDetailPopup);
        popups.add(variantSelectionPopup);
        popups.add(iceCreamPopup);
        popups.add(cancelConfirmationPopup);

        // The combined flag recomputes on its own whenever any popup opens or closes.
        isPopupOpen.bind(menuOptionPopup.showingProperty().or(
                variantSelectionPopup.showingProperty()).or(
                iceCreamPopup.showingProperty()).or(
                cancelConfirmationPopup.showingProperty()));

        // Disabling the whole BorderPane blocks taps on menu, tiles and cart while a popup or the
        // override is active.
        mainPane.disableProperty().bind(isPopupOpen.or(overrideMainDisableProperty));

        products_tilePane.setPadding(LayoutUtils.getInsets(10, 0, 0, 0));
        mainPane.setStyle("-fx-background-color: " + mainBackgroundColor + ";");
        products_tilePane.setStyle("-fx-background-color: " + mainBackgroundColor + ";");
        leftAnchorPane.setStyle("-fx-background-color: " + mainBackgroundColor + ";");
        bottomAnchorPane.setStyle("-fx-background-color: " + mainBackgroundColor + ";");
        rightScrollPane.setStyle("-fx-background-color: " + mainBackgroundColor + ";");
        bottomScrollPane.setStyle("-fx-background-color: " + mainBackgroundColor + ";");

        // Zero offsets with a radius of 10 spread the gray shadow evenly along all four inner
        // edges of the cart area.
        innerShadow = new InnerShadow();
        innerShadow.setBlurType(BlurType.GAUSSIAN);
        innerShadow.setColor(Color.GRAY);
        innerShadow.setChoke(0.5);
        innerShadow.setOffsetX(0);
        innerShadow.setOffsetY(0);
        innerShadow.setRadius(10);

        categoryTitle.setFont(titleFont);
        categoryTitle.setAlignment(Pos.CENTER);
        categoryTitle.setPadding(new Insets(10, 10, 10, 10));

        orderOverview_vBox.setSpacing(10);
        orderOverview_vBox.setPadding(LayoutUtils.getInsets(10, 0, 0, 0));
        orderOverview_vBox.setStyle("-fx-background-color: " + mainBackgroundColor + ";");
        // Once the cart content grows taller than its max height, the scroll pane is pinned at
        // that max so the cart scrolls instead of pushing the tiles up.
        orderOverview_vBox.heightProperty().addListener((obs, oldHeight, newHeight) -> {
            double maxHeight = orderOverview_vBox.getMaxHeight();
            if (newHeight.doubleValue() > maxHeight) {
                bottomScrollPane.setMinHeight(maxHeight);
            }
        });

        orderOverviewVbox_hasChildren = Bindings.createBooleanBinding(
                () -> !orderOverview_vBox.getChildren().isEmpty(), orderOverview_vBox.getChildren()
        );

        // The scroll pane is capped at the cart's max height, and fitToHeight is off so the
        // content can be taller than the viewport and scroll.
        bottomScrollPane.setMaxHeight(orderOverview_vBox.getMaxHeight());
        bottomScrollPane.setFitToHeight(false);
        bottomScrollPane.effectProperty().bind(
                Bindings.when(orderOverviewVbox_hasChildren)
                        .then(innerShadow)
                        .otherwise(innerShadow)
        );

        // Starts the cart area just under its max height and scrolls the view to the bottom.
        bottomScrollPane.setMinHeight(orderOverview_vBox.getMaxHeight() - 1);
        bottomScrollPane.setVvalue(1.0);

        // Builds rows for any items already in the current order before the screen is shown.
        refreshOrderOverview();
        setupButtons();

        // Opens category id 1. It runs after setupButtons so that the matching button, if one
        // exists, gets the selected style.
        switchToCategoryView(1);

        //Welcome
        setupWelcomePane();

        //CartAnimation
        createCartAnimation();

        // Builds the hidden overlay box that runCartAnimation later plays on.
        createCartAnimation();

        // Replaces any reset thread still running under the same name before starting this
        // controller's own.
        startResetThread();

        setupScreensaver();
    }

    /**
     * The placeOrder button spans the full configured display width and is 200 pixels tall. All
     * the screensaver widgets are then handed to the service in one builder object.
     */
    private void setupScreensaver() {
        screensaverAnchorPane.setStyle("-fx-background-color: " + mainBackgroundColor + ";");
        goToWelcomePageButton.setAlignment(Pos.CENTER);
        goToWelcomePageButton.setPrefHeight(200);
        goToWelcomePageButton.setPrefWidth(activeConfig.getDisplayConfig().getResolution().getWidth());
        goToWelcomePageButton.setPadding(new Insets(0, 0, 0, 0));

        ScreensaverPaneComponents components = ScreensaverPaneComponents.builder()
                .anchorPane(screensaverAnchorPane)
                .imageView1(imageView1)
                .imageView2(imageView2)
                .mediaView(mediaView)
                .goToWelcomePageButton(goToWelcomePageButton).build();
        screensaverService.registerScreensaverPane(components);
    }

    /**
     * Each call links a control to a key in the customer string bundle together with the font it
     * should use. The linking itself is done by the inherited bindStringToLocale.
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
     * Builds a 600-pixel-wide rounded card with a label and a 300-pixel cart image. The card stays
     * hidden until runCartAnimation.
     */
    private void createCartAnimation() {
        cartAnimationVBox = new VBox();
        cartAnimationVBox.setStyle("-fx-background-color: " + mainBackgroundColor + "; -fx-background-radius : 10 10 10 10;");

        Label label = new Label();
        label.setFont(subtitleFont);
        // The text is read once from the bundle active at creation, so it is not re-read after a
        // language switch.
        label.setText(strings.getString("main.label.cartAnimation"));
        label.setPrefWidth(500);
        label.setAlignment(Pos.CENTER);

        ImageView imageView = new ImageView((Image) imageFactory.create("/resources/images/shopping-cart_black_512.png").get());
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
        outerStackPane.getChildren().add(cartAnimationVBox);
    }

    /**
     * The overlay shows only when the current order has no order type yet, so an order that
     * already has a type opens straight on the menu.
     */
    private void setupWelcomePane() {
        welcomeMainAnchorPane.setVisible(activeConfig.getCurrentOrder().getOrderType() == null);
        welcomeMainAnchorPane.setStyle("-fx-background-color: " + mainBackgroundColor + ";");

        FontUtils.setIdealFont(welcomeMainTitle, welcomeMainTitleFont);
        FontUtils.setIdealFont(welcomeOrderTypeTitle, welcomeSubtitleFont);
        FontUtils.setIdealFont(welcomeLanguageTitle, welcomeSubtitleFont);

        welcomeLogoTitle.setFont(welcomeLogoTitleFont);
        welcomeLogoTitle.setText(activeConfig.getKioskName());

        setupWelcomeLogo();
        setupWelcomeOrderTypeButtons();
        setupWelcomeLanguagesButtons();
    }

    private void setupWelcomeLogo() {
        String imagePath = "/resources/images/spagetka-logo.png";
        welcomeLogoImageView.setPreserveRatio(true);
        welcomeLogoImageView.setImage((Image) imageFactory.create(imagePath).get());
        ImageUtils.centerImage(welcomeLogoImageView);
    }

    /**
     * Each code gives one flag button. Spacing is computed for at most four buttons per row:
     * rowSize = min(7, 4) = 4, and the width left over after four 200-pixel buttons is shared by
     * five gaps with integer division. On a 1080-pixel display that is (1080 - 800) / 5 = 56
     * pixels.
     */
    private void setupWelcomeLanguagesButtons() {
        String[] languages = new String[]{"cs_CZ", "en_GB", "de_DE", "ua_UA", "pl_PL", "sk_SK", "es_ES"};
        for (String language : languages) {
            setupWelcomeLanguageButton(language);
        }

        int perRow = 4;
        int rowSize = Math.min(languages.length, perRow);
        int emptySpace = activeConfig.getDisplayConfig().getResolution().getWidth() - rowSize * 200;
        int gapSize = emptySpace / (rowSize + 1);
        welcomeLanguageFlowPane.setHgap(gapSize);
        welcomeLanguageFlowPane.setVgap(30);
        welcomeLanguageFlowPane.setMinHeight(100);
    }

    /**
     * Buttons are 200 by 134.0 pixels (200 * 0.67). Only codes containing an underscore produce a
     * button. The flag file comes from the part after the underscore, so "en_GB" loads
     * "/resources/images/flags/GB_W250.png".
     */
    private void setupWelcomeLanguageButton(String language) {
        int buttonWidth = 200;
        double buttonHeight = buttonWidth * 0.67;

        if (language.contains("_")) {
            String country = language.split("_")[1];
            String imagePath = "/resources/images/flags/" + country + "_W250.png";

            Button button = new Button();
            button.setId("languageButton-" + language);
            button.setPrefWidth(buttonWidth);
            button.setPrefHeight(buttonHeight);
            button.setOnMouseClicked(mouseEvent ->
            {
                switchLanguage(language);
            });

            if (!imagePath.trim().isEmpty()) {
                ImageView imageView = new ImageView((Image) imageFactory.create(imagePath).get());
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

    /**
     * The code is turned into a language tag, so "cs_CZ" becomes "cs-CZ", and the customer bundle
     * is reloaded for that locale with the usual ResourceBundle fallback. The locale is also
     * stored in activeConfig, which later formatting calls read through getSelectedLocale.
     */
    private void switchLanguage(String newLang) {
        Locale newLocale = Locale.forLanguageTag(newLang.replace("_", "-"));
        strings = ResourceBundle.getBundle("resources/strings/customer", newLocale);
        this.activeConfig.setSelectedLocale(newLocale);
    }

    /**
     * Both buttons are set up first, because the gap math reads their pref widths, which
     * setupWelcomeOrderTypeButton sets to 300. The width left over is split into three gaps: a
     * 1080-pixel display gives (1080 - 600) / 3 = 160 pixels. WeakHashMap has no fixed iteration
     * order, but each button is set up once either way.
     */
    private void setupWelcomeOrderTypeButtons() {
        Map<Button, String> buttons = new WeakHashMap<>();
        buttons.put(welcomeHereButton, "/resources/images/dine_in_256.png");
        buttons.put(welcomeTakeAwayButton, "/resources/images/take_away_256.png");

        for (Button button : buttons.keySet()) {
            setupWelcomeOrderTypeButton(button, buttons.get(button));
        }

        double emptySpace = activeConfig.getDisplayConfig().getResolution().getWidth() -
                (welcomeHereButton.getPrefWidth() + welcomeTakeAwayButton.getPrefWidth());
        double gapSize = emptySpace / (buttons.size() + 1);
        welcomeOrderTypeFlowPane.setHgap(gapSize);
        welcomeOrderTypeFlowPane.setMinHeight(500);
    }

    /**
     * Makes a 300 by 300 "glass" button. A 200-pixel image is added only when a path is given, and
     * ContentDisplay.BOTTOM places that image below the text.
     */
    private void setupWelcomeOrderTypeButton(Button button, String imagePath) {
        button.setPrefWidth(300);
        button.setPrefHeight(300);

        FontUtils.setIdealFont(button, subtitleFont);
        button.getStyleClass().add("glass");

        if (imagePath != null && !imagePath.trim().isEmpty()) {
            ImageView imageView = new ImageView((Image) imageFactory.create(imagePath).get());
            imageView.setPreserveRatio(true);
            imageView.setFitWidth(200);
            imageView.setFitHeight(200);
            button.setGraphic(imageView);
        }

        button.setGraphicTextGap(10);
        button.setContentDisplay(ContentDisplay.BOTTOM);
    }

    /**
     * Records a dine-in order and hides the overlay. From then on run() counts toward an idle
     * reset, and it stops driving the screensaver and offer refresh.
     */
    @FXML
    private void welcomeHereButtonAction() {
        activeConfig.getCurrentOrder().setOrderType(ORDER_TYPE.PERSONAL_HERE);
        welcomeMainAnchorPane.setVisible(false);
    }

    /**
     * Same as the dine-in handler, but records a take-away order.
     */
    @FXML
    private void welcomeTakeAwayButtonAction() {
        activeConfig.getCurrentOrder().setOrderType(ORDER_TYPE.PERSONAL_TAKE_AWAY);
        welcomeMainAnchorPane.setVisible(false);
    }


    /**
     * Makes the card visible and plays the full sequence. The card is never hidden again; it ends
     * each run scaled down to 0.001.
     */
    private void runCartAnimation() {
        cartAnimationVBox.setVisible(true);

        // Initial Shrink to (0.001, 0.001)
        ScaleTransition initShrink = new ScaleTransition(Duration.millis(10), cartAnimationVBox);
        initShrink.setFromX(1);
        initShrink.setToX(0.001);
        initShrink.setFromY(1);
        initShrink.setToY(0.001);
        initShrink.setInterpolator(Interpolator.LINEAR);

        // Growth to (1.75, 1.75)
        ScaleTransition grow = new ScaleTransition(Duration.seconds(0.5), cartAnimationVBox);
        // Grow starts from 0.5, not from the 0.001 the first step ends at, so the card jumps to
        // half size and then grows to 1.75 over half a second.
        grow.setFromX(0.5);
        grow.setToX(1.75);
        grow.setFromY(0.5);
        grow.setToY(1.75);
        grow.setInterpolator(Interpolator.LINEAR);

        SequentialTransition animation = getSequentialTransition(initShrink, grow);

        //Play
        animation.play();
    }

    /**
     * The sequence is a 10 ms shrink, a 0.5 s grow, a 0.5 s pause, a 0.25 s step that shrinks the
     * card while moving it 600 pixels down, and a 10 ms move back, for 1.27 s in all. The shrink
     * has no from value, so it starts at the 1.75 scale left by grow.
     */
    @NotNull
    private SequentialTransition getSequentialTransition(ScaleTransition initShrink, ScaleTransition grow) {
        // Pause for half a second
        PauseTransition pause = new PauseTransition(Duration.seconds(0.5));

        // Shrinking and translating animation
        ScaleTransition shrink = new ScaleTransition(Duration.seconds(0.25), cartAnimationVBox);
        shrink.setToX(0.001);
        shrink.setToY(0.001);

        TranslateTransition translate = new TranslateTransition(Duration.seconds(0.25), cartAnimationVBox);
        translate.setToX(0);
        translate.setToY(600);

        ParallelTransition second = new ParallelTransition(shrink, translate);

        // Move back to original position
        TranslateTransition resetTranslate = new TranslateTransition(Duration.millis(10), cartAnimationVBox);
        resetTranslate.setToX(0);
        resetTranslate.setToY(0);

        return new SequentialTransition(initShrink, grow, pause, second, resetTranslate);
    }

    /**
     * Looks the thread up by name, so a thread left by an earlier prototype instance is found too.
     * That thread is interrupted and joined, then the method calls itself to check again before
     * starting a new daemon thread bound to this instance. If this thread is interrupted while
     * waiting, it restores its flag and starts nothing.
     */
    private void startResetThread() {
        Thread existingThread = ThreadUtils.getThreadByName("ResetThreadCustomerMain");
        if (existingThread != null && existingThread.isAlive()) {
            existingThread.interrupt();
            try {
                existingThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            startResetThread();
        } else {
            Thread taskThread = new Thread(this::run);
            taskThread.setName("ResetThreadCustomerMain");
            taskThread.setDaemon(true);
            taskThread.start();
        }
    }

    /**
     * Rebuilds the category menu from scratch, so repeated calls after an offer refresh or a
     * cancel do not stack buttons. In database mode each category's enabled products are queried.
     * Otherwise the cached offer's products are filtered by category id. Categories with no
     * products, and category id 5, get no button.
     */
    private void setupButtons() {
        mainMenuButtons.clear();
        menuButtonsVBox.getChildren().clear();
        if (activeConfig.isAlwaysFetchFromDB()) {
            List<Category> categories = categoryService.findAll();
            for (Category category : categories) {
                if (!productService.findEnabledByCategory(category.getId()).isEmpty() && category.getId() != 5) {
                    setupMainMenuButton(category.getImageFilePath(), category.getName(), category.getId());
                }
            }
        } else {
            List<Category> categories = activeConfig.getCurrentOffer().getCategories();
            for (Category category : categories) {
                if (!activeConfig.getCurrentOffer().getProducts().stream().filter(p -> p.getCategory() == category.getId()).toList().isEmpty() && category.getId() != 5) {
                    setupMainMenuButton(category.getImageFilePath(), category.getName(), category.getId());
                }
            }
        }
        FontUtils.setIdealFont(finishOrder_button, titleFont);
        FontUtils.setIdealFont(cancelOrder_button, titleFont);
    }

    /**
     * Makes a 296 by 100 button with an optional 60-pixel-wide icon. Mnemonic parsing is off so
     * underscores in category names are shown as written. A mouse click and a touch press both
     * open the category, and the button is registered under its id for later highlighting.
     */
    private void setupMainMenuButton(String imageFileName, String text, int category) {
        Button button = new Button();

        button.setMnemonicParsing(false);

        button.setPrefHeight(100);
        button.setPrefWidth(296);

        VBox.setMargin(button, new Insets(10, 10, 0, 10));

        if (imageFileName != null && !imageFileName.trim().isEmpty()) {
            ImageView imageView = new ImageView((Image) imageFactory.create(imageFileName).get());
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

        button.setOnMouseClicked(mouseEvent -> {
            switchToCategoryView(category);
        });

        button.setOnTouchPressed(touchEvent -> {
            switchToCategoryView(category);
        });

        mainMenuButtons.put(category, button);
        menuButtonsVBox.getChildren().add(button);

        menuButtonsVBox.setStyle("-fx-background-color: " + mainBackgroundColor + ";");
    }

    /**
     * The title always comes from categoryService, even when products come from the cached offer.
     * Every registered button is restyled: the matching one gets the primary color and the
     * "selected" class, and the rest get the hover color and lose that class.
     */
    private void switchToCategoryView(int categoryId) {
        Category category = categoryService.findById(categoryId);
        categoryTitle.setText(category.getName());

        removeAllChildren(products_tilePane);

        for (int cat : mainMenuButtons.keySet()) {
            if (cat == categoryId) {
                mainMenuButtons.get(cat).setStyle("-fx-background-color: " + activeConfig.getColors().getPrimary());
                mainMenuButtons.get(cat).getStyleClass().add("selected");
            } else {
                mainMenuButtons.get(cat).setStyle("-fx-background-color: " + activeConfig.getColors().getPrimaryHover());
                mainMenuButtons.get(cat).getStyleClass().remove("selected");
            }
        }

        List<Product> products;
        if (activeConfig.isAlwaysFetchFromDB()) {
            products = productService.findEnabledByCategory(categoryId);
        } else {
            products = activeConfig.getCurrentOffer().getProducts().stream().filter(p -> p.getCategory() == categoryId).toList();
        }

        // Disabled products are skipped again here. In offer mode this is the only enabled filter,
        // because the offer list is filtered by category alone.
        for (Product product : products) {
            if (product.isEnabled()) {
                products_tilePane.getChildren().add(createProductTile(product));
            }
        }
    }

    private Node getProductImageViewClip(ImageView imageView, double radiusTopLeft, double radiusTopRight) {
        double height = imageView.getFitHeight();
        double width = imageView.getFitWidth();

        double radius1 = height * radiusTopLeft; // Top-left corner
        double radius2 = height * radiusTopRight; // Top-right corner
        double radius3 = height;
        double radius4 = height;

        Path clip = new Path(
                new MoveTo(0, radius1),
                new ArcTo(radius1, radius1, 0, radius1, 0, false, true),
                new HLineTo(width - radius2),
                new ArcTo(radius2, radius2, 0, width, radius2, false, true),
                new VLineTo(radius4),
                new HLineTo(radius3)
        );

        clip.setFill(Color.ALICEBLUE);

        return clip;
    }

    /**
     * Builds a 325-pixel square tile. The image takes the top 60% (195 pixels), the name label
     * starts at 200 and stays 39 pixels above the bottom, and a bottom row holds the amount, the
     * info button and the price. A click anywhere else on the tile goes to handleProductSelection.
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

        double imageViewFitHeight = internalTileHeight * 0.60;
        double imageViewFitWidth = internalTileWidth * 1.0;
        double nameLabelTopAnchor = imageViewFitHeight + 5;
        double imageBottomAnchor = internalTileHeight - imageViewFitHeight;

        int buttonWidth = tileWidth / 3;

        // Main VBox
        VBox vBox = new VBox(5);
        vBox.setMinSize(tileWidth, tileHeight);
        vBox.setMaxSize(tileWidth, tileHeight);
        vBox.setStyle("-fx-border-color:  lightgray;\n" +
                "  -fx-border-width: " + borderWidth + "px;\n" +
                "  -fx-border-style: solid;\n" +
                "  -fx-border-radius: " + tileCornerRadius + "px;\n" +
                "  -fx-background-radius: " + tileCornerRadius + "px;");
        vBox.getStyleClass().add("product-vbox");

        // AnchorPane
        AnchorPane anchorPane = new AnchorPane();
        anchorPane.setMaxSize(internalTileWidth, internalTileHeight);
        anchorPane.setMinSize(internalTileWidth, internalTileHeight);

        // ImageView
        Image fullImage = (Image) imageFactory.create(product.getImageFilePath()).get();
        // The image is cropped to fill the 325 by 195 area, then clipped with 50-pixel rounded top
        // corners and square bottom corners to match the tile's border radius.
        ImageView productImageView = ImageUtils.getCroppedImageView(fullImage, imageViewFitWidth, imageViewFitHeight);
        productImageView.setPreserveRatio(true);
        productImageView.setFitWidth(imageViewFitWidth);
        productImageView.setFitHeight(imageViewFitHeight);

        productImageView.setClip(ImageUtils.round(productImageView, tileCornerRadius, tileCornerRadius, 0, 0));

        StackPane stackPane = new StackPane();
        stackPane.setAlignment(Pos.CENTER);
        AnchorPane.setTopAnchor(stackPane, 0.0);
        AnchorPane.setLeftAnchor(stackPane, 0.0);
        AnchorPane.setRightAnchor(stackPane, 0.0);

        stackPane.getChildren().add(productImageView);

        // Vegetarian products get an 80-pixel badge in the bottom-right corner of the image.
        if (product.isVegetarian()) {
            ImageView vegetarianIconImageView = new ImageView((Image) imageFactory.create("/resources/images/vegetarian_128.png").get());
            vegetarianIconImageView.setFitWidth(80);
            vegetarianIconImageView.setFitHeight(80);
            stackPane.getChildren().add(vegetarianIconImageView);
            StackPane.setAlignment(vegetarianIconImageView, Pos.BOTTOM_RIGHT);
            StackPane.setMargin(vegetarianIconImageView, LayoutUtils.getInsets(0, 10, 2, 0));
        }

        // Name Label
        Label nameLabel = new Label(product.getShortName());
        nameLabel.setFont(productTitleFont);
        nameLabel.setWrapText(true);
        nameLabel.setAlignment(Pos.TOP_CENTER);
        nameLabel.setTextAlignment(TextAlignment.CENTER);

        AnchorPane.setTopAnchor(nameLabel, nameLabelTopAnchor);
        AnchorPane.setLeftAnchor(nameLabel, 2.0);
        AnchorPane.setRightAnchor(nameLabel, 2.0);
        AnchorPane.setBottomAnchor(nameLabel, buttonHeight + 9.0);

        Button infoButton = LayoutUtils.createCircleButton(20, "/resources/images/info_32.png");
        infoButton.setAlignment(Pos.CENTER);
        // Each press builds a fresh detail popup. Consuming the event keeps the tile's own click
        // handler from also selecting the product.
        infoButton.setOnMouseClicked(mouseEvent -> {
            productDetailPopup = new ProductDetailPopup(this);
            productDetailPopup.loadPopup(product);
            mouseEvent.consume();
        });
        infoButton.setOnTouchPressed(touchEvent -> {
            productDetailPopup = new ProductDetailPopup(this);
            productDetailPopup.loadPopup(product);
            touchEvent.consume();
        });

        Label amountLabel = new Label();

        // The amount is shown only when both value and a non-empty unit exist; it is formatted
        // without a currency symbol. Otherwise the label stays empty and takes no visible space in
        // the row.
        if (product.getAmountValue() != null && product.getAmountUnit() != null && !product.getAmountUnit().isEmpty()) {
            amountLabel.setText(FormatUtils.formatCurrency(product.getAmountValue().doubleValue()) + " " + product.getAmountUnit());
            amountLabel.setFont(priceLabelFont);

            AnchorPane.setLeftAnchor(amountLabel, 80.0);
            AnchorPane.setRightAnchor(amountLabel, 80.0);
            AnchorPane.setBottomAnchor(amountLabel, 10.0);
        }

        Label priceLabel = new Label();
        // Uses the kiosk currency symbol for the locale selected when the tile is built, so a
        // language switch shows only on tiles built afterwards.
        priceLabel.setText(FormatUtils.formatCurrency(product.getActualPrice().doubleValue(), activeConfig.getKioskInfo().getCurrency().getSymbol(activeConfig.getSelectedLocale())));
        priceLabel.setFont(priceLabelFont);
        priceLabel.setAlignment(Pos.CENTER_RIGHT);

        // Stacking the full-width label row and the centered info button lets the button sit in
        // the middle between the amount on the left and the price on the right.
        StackPane layeredPane = new StackPane();
        layeredPane.setPadding(LayoutUtils.getInsets(0, 25, 10, 25));
        layeredPane.setPrefWidth(tileWidth);
        layeredPane.setAlignment(Pos.CENTER);


        // Create Label Row
        HBox labelRow = new HBox();
        // Bind widths dynamically
        labelRow.setAlignment(Pos.CENTER);
        labelRow.setSpacing(0);
        labelRow.prefWidthProperty().bind(layeredPane.widthProperty());

        Region spacer = new Region();
        // The always-growing spacer pushes the amount to the left edge and the price to the right
        // edge.
        HBox.setHgrow(spacer, Priority.ALWAYS);

        labelRow.getChildren().addAll(amountLabel, spacer, priceLabel);

        // Centered Button
        StackPane buttonWrapper = new StackPane(infoButton);
        buttonWrapper.setAlignment(Pos.CENTER);

        // Add to StackPane
        layeredPane.getChildren().addAll(labelRow, buttonWrapper);
        AnchorPane.setBottomAnchor(layeredPane, 0.0);

        // Add Components to AnchorPane
        anchorPane.getChildren().addAll(stackPane, nameLabel, layeredPane);
        vBox.getChildren().add(anchorPane);

        vBox.setAlignment(Pos.CENTER);

        vBox.setOnMouseClicked(mouseEvent -> {
            handleProductSelection(product);
        });

        return vBox;
    }


    /**
     * Each tick computes the time left as resetInterval * 1000 minus the time since the last
     * press. With resetInterval 60 and a press 61 seconds ago, that is -1000, and once the overlay
     * is hidden the scene resets and the press time restarts. While the overlay is visible the
     * screensaver and offer refresh run instead. All this work is posted to the FX thread, and an
     * interrupt during the sleep ends the loop.
     */
    private void run() {
        try {
            while (!Thread.currentThread().isInterrupted()) {
                Platform.runLater(() -> {
                    long timeSinceLastPress = System.currentTimeMillis() - lastPressTime;
                    timeToTimeout.set((resetInterval * 1000L) - timeSinceLastPress);
                    if (timeToTimeout.get() < 1 && !welcomeMainAnchorPane.isVisible()) {
                        resetToMainScene();
                        lastPressTime = System.currentTimeMillis();
                    }

                    if (welcomeMainAnchorPane.isVisible()) {
                        screensaverService.execute(timeSinceLastPress);
                        maybeRefreshOffer();
                    }
                });
                TimeUnit.SECONDS.sleep(2);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Checks each condition in turn and refreshes only when all pass: offer mode, a positive
     * interval, no refresh running, no order type chosen, and a full interval since the last
     * attempt. With an interval of 300, at least 300000 ms must have passed.
     */
    private void maybeRefreshOffer() {
        if (activeConfig.isAlwaysFetchFromDB()) {
            return;
        }

        int intervalSeconds = activeConfig.getOfferRefreshIntervalSeconds();
        if (intervalSeconds <= 0) {
            return;
        }

        if (isRefreshingOffer.get()) {
            return;
        }

        // Skip the refresh while an order type has already been chosen.
        if (activeConfig.getCurrentOrder().getOrderType() != null) {
            return;
        }

        // The multiplication is done in long, so large intervals in seconds do not overflow int
        // milliseconds.
        if (System.currentTimeMillis() - lastOfferRefreshTime < intervalSeconds * 1000L) {
            return;
        }

        refreshOfferFromDB();
    }

    /**
     * The compareAndSet claims the flag, so two quick calls cannot start two workers. Loading and
     * the usability check run off the FX thread, and any exception there is logged. Both the
     * success and the failure path reset the timer and flag on the FX thread, where
     * maybeRefreshOffer reads them.
     */
    private void refreshOfferFromDB() {
        if (!isRefreshingOffer.compareAndSet(false, true)) {
            return;
        }

        Thread worker = new Thread(() -> {
            try {
                CurrentOffer freshOffer = offerRefreshService.loadFreshOffer();
                offerRefreshService.assertUsable(freshOffer);

                Platform.runLater(() -> {
                    try {
                        // The state is checked again on the FX thread because a customer may have
                        // started an order while the worker was loading. In that case the fresh
                        // offer is dropped and the timer still restarts.
                        if (!welcomeMainAnchorPane.isVisible() || activeConfig.getCurrentOrder().getOrderType() != null) {
                            return;
                        }

                        // Swapping the offer alone would leave stale buttons and tiles, so the
                        // menu and category 1 are rebuilt from the new offer.
                        activeConfig.setCurrentOffer(freshOffer);
                        setupButtons();
                        switchToCategoryView(1);
                    } finally {
                        lastOfferRefreshTime = System.currentTimeMillis();
                        isRefreshingOffer.set(false);
                    }
                });
            } catch (Exception e) {
                ExceptionHandler.logException(e);
                Platform.runLater(() -> {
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
     * Ice cream category products open the ice cream popup when they have free variant categories,
     * and are added directly otherwise. For other products, enabled variants win over menu
     * options: a product with two variants and one menu option opens the variant popup. In offer
     * mode the variant list is always empty, so only menu options are checked.
     */
    private void handleProductSelection(Product product) {
        if (activeConfig.getIceCreamCategoryId() == product.getCategory()) {
            if (ValidationUtils.isListNotNullOrEmpty(product.getProductFreeVariantCategories())) {
                createIceCreamPopup(product);
            } else {
                addProductToOrder(product);
                return;
            }
        } else {
            List<MenuOption> menuOptions;
            List<ProductVariant> variants;

            if (activeConfig.isAlwaysFetchFromDB()) {
                menuOptions = menuOptionService.findByMainProduct(product).stream().filter(MenuOption::isEnabled).toList();
                variants = productVariantService.findByProductId(product.getId()).stream().filter(ProductVariant::isEnabled).toList();
            } else {
                menuOptions = activeConfig.getCurrentOffer().getMenuOptions().stream()
                        .filter(m -> m.getMainProduct().getId().equals(product.getId())).filter(MenuOption::isEnabled).toList();
                variants = new ArrayList<>();
            }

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
        variantSelectionPopup.loadPopup(product);
    }

    /**
     * Builds a new variant popup and rebinds isPopupOpen, since the old binding still points at
     * the replaced instance's showing property. The menu option and ice cream refresh methods
     * below do the same for their popups.
     */
    public void refreshVariantSelectionPopup() {
        isPopupOpen.unbind();
        variantSelectionPopup = new VariantSelectionPopup(this);
        isPopupOpen.bind(menuOptionPopup.showingProperty().or(variantSelectionPopup.showingProperty()).or(iceCreamPopup.showingProperty()).or(cancelConfirmationPopup.showingProperty()));
    }

    private void createMenuOptionPopup(List<MenuOption> menuOptions) {
        menuOptionPopup.loadPopup(menuOptions);
    }

    private void createIceCreamPopup(Product product) {
        iceCreamPopup.loadPopup(product);
    }

    public void refreshMenuOptionsPopup() {
        isPopupOpen.unbind();
        menuOptionPopup = new MenuOptionPopup(this);
        isPopupOpen.bind(menuOptionPopup.showingProperty().or(variantSelectionPopup.showingProperty()).or(iceCreamPopup.showingProperty()).or(cancelConfirmationPopup.showingProperty()));
    }

    public void refreshIceCreamPopup() {
        isPopupOpen.unbind();
        iceCreamPopup = new IceCreamPopup(this);
        isPopupOpen.bind(menuOptionPopup.showingProperty().or(variantSelectionPopup.showingProperty()).or(iceCreamPopup.showingProperty()).or(cancelConfirmationPopup.showingProperty()));
    }

    /**
     * Wraps the plain product in a new OrderItem and hands it to addOrderItemToOrder, which stores
     * it and updates the screen.
     */
    public void addProductToOrder(Product product) {
        OrderItem orderItem = new OrderItem(product);
        runCartAnimation();
        addOrderItemToOrder(orderItem);
    }

    /**
     * Same as addProductToOrder, but the item carries the chosen variant.
     */
    public void addVariantToOrder(Product product, ProductVariant productVariant) {
        OrderItem orderItem = new OrderItem(product, productVariant);
        runCartAnimation();
        addOrderItemToOrder(orderItem);
    }

    /**
     * Public so that already-built items can be added from outside. Packaging is recalculated only
     * when the added item is not itself packaging, and the cart rows are then rebuilt from the
     * order.
     */
    public void addOrderItemToOrder(OrderItem orderItem) {
        this.activeConfig.getCurrentOrder().addOrderItem(orderItem);
        if (!orderItem.getMainProduct().getPackagingItem()) {
            refreshPackaging();
        }
        runCartAnimation();
        refreshOrderOverview();
    }

    /**
     * Mirrors adding: remove the item, recalculate packaging unless the item is packaging, and
     * rebuild the cart rows.
     */
    private void removeButtonAction(OrderItem orderItem) {
        this.activeConfig.getCurrentOrder().removeOrderItem(orderItem);
        if (!orderItem.getMainProduct().getPackagingItem()) {
            refreshPackaging();
        }
        refreshOrderOverview();
    }

    /**
     * Rebuilds every cart row from the current order; packaging items stay in the order but get no
     * row. With items, topHBox is capped at display height minus cart max height minus 80, so a
     * 1920 display and a 600 cart give 1240. The layout calls at the end apply the new sizes at
     * once.
     */
    private void refreshOrderOverview() {
        removeAllChildren(orderOverview_vBox);
        List<OrderItem> orderItems = this.activeConfig.getCurrentOrder().getOrderItems();
        if (!orderItems.isEmpty()) {
            bottomScrollPane.setMinHeight(orderOverview_vBox.getMaxHeight() - 1);
            Label label = new Label(strings.getString("main.label.yourCart"));
            label.setFont(subtitleFont);
            orderOverview_vBox.getChildren().add(label);

            for (OrderItem orderItem : orderItems) {
                if (!orderItem.getMainProduct().getPackagingItem()) {
                    HBox hBoxItem = createCartHBox(orderItem);
                    orderOverview_vBox.getChildren().add(hBoxItem);
                }
            }

            orderOverview_vBox.setPadding(LayoutUtils.getInsets(0, 0, 10, 0));

            topHBox.setMaxHeight((double) this.activeConfig.getDisplayConfig().getResolution().getHeight() - bottomScrollPane.getMaxHeight() - 80);
        } else {
            bottomScrollPane.setMinHeight(0);
            topHBox.setMaxHeight(1789);
        }
        bottomScrollPane.layout();
        orderOverview_vBox.layout();
        topHBox.layout();
    }

    /**
     * Leaves the order as it is and moves to the cart scene through the inherited switch.
     */
    @FXML
    private void activeFinishOrder_button() throws IOException {
        switchToCartScene();
    }

    /**
     * Only opens the confirmation popup; the order itself is cleared in cancelOrder.
     */
    @FXML
    private void activeCancelOrder_button() throws IOException {
        cancelConfirmationPopup.loadPopup();
    }

    /**
     * Replaces the order with a new empty one, which has no order type, then rebuilds the cart,
     * menu and first category. Showing the overlay again brings back the screensaver and offer
     * refresh in run().
     */
    public void cancelOrder() {
        this.activeConfig.setCurrentOrder(new Order());
        refreshOrderOverview();
        setupButtons();
        switchToCategoryView(1);
        welcomeMainAnchorPane.setVisible(true);
    }

    /**
     * Column widths are shares of 95% of the cart VBox pref width. With a pref width of 1000: the
     * row is 950, the name 475, the image 95, the quantity box 142.5 and the price 95. The price
     * and count labels are bound to the item's properties, so quantity changes update this row
     * without rebuilding the overview.
     */
    private HBox createCartHBox(OrderItem orderItem) {
        double hBoxWidth = orderOverview_vBox.getPrefWidth() * 0.95;
        double hBoxHeight = 75;
        double removeWidth = hBoxWidth * 0.025;
        double labelWidth = hBoxWidth * 0.50;
        double imageWidth = hBoxWidth * 0.1;
        double quantityWidth = hBoxWidth * 0.15;
        double priceWidth = hBoxWidth * 0.1;

        Label label = new Label(orderItem.getDisplayName());
        label.setFont(cartProductTitleFont);
        label.setWrapText(true);
        VBox labelVBox = new VBox();
        labelVBox.setMinWidth(labelWidth);
        labelVBox.setPrefWidth(labelWidth);
        labelVBox.setAlignment(Pos.CENTER_LEFT);

        labelVBox.getChildren().add(label);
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
        totalItemsPrice.textProperty().bind(Bindings.createStringBinding(() ->
                        FormatUtils.formatCurrency(orderItem.getFinalPrice() * orderItem.getQuantity(),
                                this.activeConfig.getKioskInfo().getCurrency().getSymbol(activeConfig.getSelectedLocale())),
                orderItem.finalPriceProperty(), orderItem.quantityProperty()));
        totalItemsPrice.setFont(priceLabelFont);

        ImageView imageView = new ImageView((Image) imageFactory.create(orderItem.getMainProduct().getImageFilePath()).get());
        imageView.setPreserveRatio(true);
        imageView.setFitWidth(imageWidth);
        imageView.setFitHeight(hBoxHeight);
        ImageUtils.centerImage(imageView);

        Button removeButton = LayoutUtils.createCircleButton(20, "/resources/images/red_cross.png");
        removeButton.setAlignment(Pos.CENTER);
        removeButton.setOnMouseClicked(mouseEvent -> {
            removeButtonAction(orderItem);
        });
        removeButton.setOnTouchPressed(touchEvent -> {
            removeButtonAction(orderItem);
        });

        Button decreaseButton = LayoutUtils.createCircleButton(20, "/resources/images/minus.png");
        // Disabled while the quantity is below 2, so this button never takes an item under one;
        // removal goes through the red cross.
        decreaseButton.disableProperty().bind(Bindings.createBooleanBinding(() -> orderItem.getQuantity() < 2, orderItem.quantityProperty()));
        decreaseButton.setOnMouseClicked(mouseEvent -> {
            orderItem.decreaseQuantity();
        });
        decreaseButton.setOnTouchPressed(touchEvent -> {
            orderItem.decreaseQuantity();
        });

        Button increaseButton = LayoutUtils.createCircleButton(20, "/resources/images/plus.png");
        increaseButton.setOnMouseClicked(mouseEvent -> {
            orderItem.increaseQuantity();
        });
        increaseButton.setOnTouchPressed(touchEvent -> {
            orderItem.increaseQuantity();
        });

        Label countLabel = new Label();
        countLabel.setPadding(LayoutUtils.getInsets(0, 10, 0, 10));
        countLabel.textProperty().bind(Bindings.createStringBinding(() ->
                FormatUtils.getQuantityLabel(orderItem.getQuantity()), orderItem.quantityProperty()));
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

        //Priorities for columns
        HBox.setHgrow(label, Priority.ALWAYS);
        HBox.setHgrow(countLabel, Priority.ALWAYS);
        HBox.setHgrow(imageView, Priority.NEVER);

        //Dynamic height for the orderItem hBox
        orderItemHBox.minHeightProperty().bind(Bindings.createDoubleBinding(() -> {
                    return Math.max(labelVBox.getHeight(), imageView.getFitHeight());
                },
                labelVBox.heightProperty(), imageView.fitHeightProperty()));

        orderItemHBox.getChildren().addAll(removeButton, imageView, labelVBox, quantityHBox, totalItemsPrice);

        return orderItemHBox;
    }

    /**
     * Spring setter injection replaces the default factory built at field initialisation.
     */
    @Autowired
    public void setImageFactory(ImageFactory imageFactory) {
        this.imageFactory = imageFactory;
    }

    /**
     * Exposes the override flag so other classes can disable the main pane on their own.
     */
    public BooleanProperty getOverrideMainDisableProperty() {
        return overrideMainDisableProperty;
    }
}
