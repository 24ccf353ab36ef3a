/*
 * Drives a kitchen display. A daemon timer asks the order service every two seconds for orders to
 * prepare and passes the result to the JavaFX thread, which rebuilds a flow pane of tiles, one per
 * unit of each item or sub-item in a category the cook's configured positions allow. Tiles follow
 * the order's finish time, and same-meal addons are drawn inside their parent's tile. Clicking or
 * touching a tile saves a FinishedItem under its unit id, so later polls skip it. A top panel
 * holds a clock and two click-driven stopwatches, and its background turns red when polling has
 * not succeeded for over 30 seconds. setupScene expects the fonts from setupFonts, which read
 * activeConfig as set in init.
 */
package cz.jalsanex.spagetka.controllers;

import cz.jalsanex.spagetka.controllers.popup.cashierController.InventoryPopup;
import cz.jalsanex.spagetka.models.Category;
import cz.jalsanex.spagetka.models.CompositionItem;
import cz.jalsanex.spagetka.models.FinishedItem;
import cz.jalsanex.spagetka.models.Ingredient;
import cz.jalsanex.spagetka.models.Order;
import cz.jalsanex.spagetka.models.OrderItem;
import cz.jalsanex.spagetka.models.Product;
import cz.jalsanex.spagetka.models.ProductFreeVariant;
import cz.jalsanex.spagetka.models.ProductVariant;
import cz.jalsanex.spagetka.models.StockItem;
import cz.jalsanex.spagetka.models.config.CategoryColor;
import cz.jalsanex.spagetka.models.config.CookConfig;
import cz.jalsanex.spagetka.models.enums.ORDER_STATUS;
import cz.jalsanex.spagetka.service.CategoryService;
import cz.jalsanex.spagetka.service.FinishedItemService;
import cz.jalsanex.spagetka.service.IngredientService;
import cz.jalsanex.spagetka.service.OrderService;
import cz.jalsanex.spagetka.service.ProductService;
import cz.jalsanex.spagetka.service.StockItemService;
import cz.jalsanex.spagetka.utils.ColorUtils;
import cz.jalsanex.spagetka.utils.ExceptionHandler;
import cz.jalsanex.spagetka.utils.FontUtils;
import cz.jalsanex.spagetka.utils.FormatUtils;
import cz.jalsanex.spagetka.utils.LayoutUtils;
import cz.jalsanex.spagetka.utils.MockDataHandler;
import cz.jalsanex.spagetka.utils.ValidationUtils;

import java.net.URL;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.TimerTask;

import javafx.animation.AnimationTimer;
import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.scene.media.Media;
import javafx.scene.media.MediaPlayer;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each lookup its own controller, with its own poll timer and animation
 * timers; only successMediaPlayer is shared between instances.
 */
@Component
@Scope(value= ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class CookController extends Controller implements Initializable {

    /**
     * Cook section of the application config, set in init; it supplies fonts, serving positions,
     * category colours and the addon composition switch read below.
     */
    public CookConfig activeConfig;

    @FXML
    private FlowPane mainFlowPane;

    @FXML
    private HBox topPanel;

    @Autowired
    private OrderService orderService;

    @Autowired
    private ProductService productService;

    @Autowired
    private MockDataHandler mockDataHandler;

    @Autowired
    private IngredientService ingredientService;

    @Autowired
    private StockItemService stockItemService;

    @Autowired
    private FinishedItemService finishedItemService;

    @Autowired
    private CategoryService categoryService;

    /**
     * Fonts built in setupFonts from the cook config; the labels and tiles created later read
     * them, so they need to be set before setupScene runs.
     */
    public Font titleFont;
    public Font subtitleFont;
    public Font topPanelFont;
    public Font normalFont;
    public Font orderItemTitleFont;
    public Font ingredientLabelFont;
    public Font locationLabelFont;

    /**
     * Background poll created by startOrderCheckThread and scheduled on the timer below.
     */
    private TimerTask task;
    private Timer timer;

    private List<Ingredient> allIngredients;
    /**
     * Time of the last poll that finished without an exception, written on the timer thread and
     * read each frame by createTimer; starting at now keeps the panel green for the first 30
     * seconds.
     */
    private LocalDateTime lastUpdate = LocalDateTime.now();
    private Label currentTimeLabel = new Label();
    private Label stopwatch1Label = new Label();
    private Label stopwatch2Label = new Label();
    /**
     * Each stopwatch is driven by its start and stop pair: both null means reset, only start set
     * means running, both set means stopped.
     */
    private LocalDateTime stopwatch1Start;
    private LocalDateTime stopwatch1Stop;
    private LocalDateTime stopwatch2Start;
    private LocalDateTime stopwatch2Stop;

    /**
     * Category ids the cook may prepare, rebuilt on every loadNewOrders and read by hasOwnTile and
     * the tile checks there.
     */
    private List<Integer> allowedCategories = new ArrayList<>();

    /**
     * The sound is static and shared by every controller instance. The player is made on first
     * use inside playSuccessSound, so a missing file or media backend costs only the sound.
     */
    private static MediaPlayer successMediaPlayer;

    @Override
    @PostConstruct
    public void init(){
        // The parent's init runs first, then the cook section is taken from config so later setup
        // steps can read it.
        super.init();
        activeConfig = config.getCook();
    }

    @Override
    public void initialize(URL url, ResourceBundle resourceBundle) {

    }

    @Override
    public void setupScene() {
        super.setupScene();

        mainFlowPane.setPadding(LayoutUtils.getInsets(0,5,0,5));
        mainFlowPane.setHgap(6);
        mainFlowPane.setVgap(6);

        // Ingredient list loaded once per scene setup.
        allIngredients = ingredientService.findAll();

        currentTimeLabel.setFont(topPanelFont);

        stopwatch1Label.setFont(topPanelFont);
        // Each click advances the cycle idle, running, stopped, back to idle; the label text
        // itself is redrawn every frame by addStopwatches.
        stopwatch1Label.setOnMouseClicked(mouseEvent -> {
            if (stopwatch1Start == null && stopwatch1Stop == null) {
                stopwatch1Start = LocalDateTime.now();
            } else if (stopwatch1Start != null && stopwatch1Stop == null) {
                stopwatch1Stop = LocalDateTime.now();
            } else {
                stopwatch1Start = null;
                stopwatch1Stop = null;
            }
        });

        stopwatch2Label.setFont(topPanelFont);
        // Same three-step cycle as the first stopwatch, on its own pair of fields.
        stopwatch2Label.setOnMouseClicked(mouseEvent -> {
            if (stopwatch2Start == null && stopwatch2Stop == null) {
                stopwatch2Start = LocalDateTime.now();
            } else if (stopwatch2Start != null && stopwatch2Stop == null) {
                stopwatch2Stop = LocalDateTime.now();
            } else {
                stopwatch2Start = null;
                stopwatch2Stop = null;
            }
        });

        topPanel.setSpacing(250);
        // Child order places the clock between the two stopwatches.
        topPanel.getChildren().addAll(stopwatch1Label, currentTimeLabel, stopwatch2Label);

        // Polling starts after the labels and pane are configured, because its first run is
        // scheduled with no delay.
        startOrderCheckThread();
        addStopwatches();
        createTimer();
    }

    @Override
    public void setupFonts(){
        super.setupFonts();
        // Cook fonts are registered before setupCookFont looks them up by name.
        registerFonts(activeConfig.getFonts());
        titleFont = setupCookFont("title");
        subtitleFont = setupCookFont("subtitle");
        topPanelFont = setupCookFont("topPanel");
        normalFont = setupCookFont("normal");
        orderItemTitleFont = setupCookFont("orderItemTitle");
        ingredientLabelFont = setupCookFont("ingredientLabel");
        locationLabelFont = setupCookFont("locationLabel");
    }

    private void startOrderCheckThread() {
        task = new TimerTask() {
            // Runs on the timer's thread, so only the service call happens here; every change to
            // the scene graph is posted to the JavaFX thread with Platform.runLater.
            public void run() {
                try {
                    List<Order> orders = orderService.findOrdersToBePrepared();
                    if (!orders.isEmpty()) {
                        Platform.runLater(() -> loadNewOrders(orders));
                    } else {
                        // An empty result clears every tile, so the display shows nothing once no
                        // order is pending.
                        Platform.runLater(() -> removeAllChildren(mainFlowPane));
                    }
                    // Reached only when the query did not throw, so a failing service leaves
                    // lastUpdate stale and the top panel turns red after 30 seconds.
                    lastUpdate = LocalDateTime.now();
                } catch (Exception e) {
                    // Logging and swallowing the exception keeps the Timer thread alive; an
                    // exception escaping run would cancel the timer and stop all later polls.
                    ExceptionHandler.logException(e);
                }
            }
        };

        // A daemon timer thread does not keep the JVM running on its own.
        timer = new Timer(true);
        // period in milliseconds
        timer.scheduleAtFixedRate(task, 0, 2000);
    }

    /**
     * Rebuilds the whole pane from scratch on each call; it runs on the JavaFX thread, including
     * its service calls.
     */
    private void loadNewOrders(List<Order> orders) {
        System.out.println("Cook - Found " + orders.size() + " orders.");
        removeAllChildren(mainFlowPane);
        ArrayList<ScheduledOrderItem> orderItems = new ArrayList<>();

        // Maps each configured serving position to its categories and keeps their ids; duplicates
        // from overlapping positions do no harm because the list is only used with contains.
        allowedCategories = activeConfig.getServingPositions().stream()
                .flatMap(c -> categoryService.findByCookPosition(c).stream())
                .map(Category::getId)
                .toList();

        for (Order order : orders) {
            // An order seen for the first time is marked PREPARING and saved, so the next poll
            // skips this step and the sound; the sound plays only for schedulable orders.
            if (order.getOrderStatus() != ORDER_STATUS.PREPARING) {
                order.setOrderStatus(ORDER_STATUS.PREPARING);
                orderService.update(order);
                if (order.isSchedulable()) {
                    playSuccessSound();
                }
            }
            // Each item is wrapped with its order's finish time so items from all orders can be
            // sorted together.
            orderItems.addAll(order.getOrderItems().stream().map(oi -> new ScheduledOrderItem(oi, order)).toList());
        }

        // Earliest finish time first, which sets the tile order in the pane; List.sort is stable,
        // so items with equal times keep their order.
        orderItems.sort(Comparator.comparing(ScheduledOrderItem::getToBeFinishedDateTime));

        Map<String, List<ScheduledOrderItem>> addonsByParentId = groupSameMealAddonsByParent(orderItems);
        for (ScheduledOrderItem orderItem : orderItems) {
            // Addons folded into their parent's tile get no tile of their own.
            if (isMergedIntoParentTile(orderItem)) {
                continue;
            }
            // The id is captured before the loop because the loop rewrites it with a unit suffix,
            // while addons are grouped under the parent's plain id.
            String itemId = orderItem.getId();
            // One tile, or one set of sub-item tiles, for each unit of quantity.
            for (int i = 0; i < orderItem.getQuantity(); i++) {

                // ids with more than four dashes already carry a unit suffix, which gets replaced
                if (orderItem.getQuantity() > 1) {
                    // Example with quantity 3 and an id holding four dashes: unit 0 appends to get
                    // id-0; unit 1 sees five dashes, strips -0 and sets id-1; unit 2 gives id-2.
                    // Each unit thus gets a distinct id for the finished check.
                    long dashCount = orderItem.getId().chars().filter(ch -> ch == '-').count();
                    String strippedId = (dashCount > 4) ? orderItem.getId().substring(0, orderItem.getId().lastIndexOf("-")) : orderItem.getId();
                    orderItem.setId(strippedId + "-" + i);
                }

                // Items with sub-items never get a tile themselves; each sub-item is shown
                // instead, once per parent unit.
                if (orderItem.getSubItems() != null && !orderItem.getSubItems().isEmpty()) {
                    for (OrderItem originalSubItem : orderItem.getSubItems()) {
                        // Sub-items inherit the parent's finish time. They take the parent's unit
                        // index as their suffix when the parent or the sub-item has more than one unit.
                        ScheduledOrderItem subItem = new ScheduledOrderItem(originalSubItem, orderItem.getToBeFinishedDateTime());
                        // Example: parent quantity 2 and sub-item quantity 1 give sub-item ids
                        // sub-0 and sub-1; with both quantities 1 the sub-item keeps its plain id.
                        // The sub-item's own quantity adds no extra tiles.
                        if (orderItem.getQuantity() > 1 || subItem.getQuantity() > 1) {
                            long dashCount = subItem.getId().chars().filter(ch -> ch == '-').count();
                            String strippedId = (dashCount > 4) ? subItem.getId().substring(0, subItem.getId().lastIndexOf("-")) : subItem.getId();
                            subItem.setId(strippedId + "-" + i);
                        }
                        // A tile is drawn only for allowed categories and only while no
                        // FinishedItem exists under this unit id; sub-item tiles never carry
                        // addons.
                        if (allowedCategories.contains(subItem.getMainProduct().getCategory()) && !finishedItemService.existsById(subItem.getId())) {
                            createProductTile(subItem, List.of());
                        }
                    }
                } else {
                    // The addon lookup uses the plain parent id, then addonsForTile keeps only the
                    // addons whose quantity reaches this unit index.
                    if (allowedCategories.contains(orderItem.getMainProduct().getCategory()) && !finishedItemService.existsById(orderItem.getId())) {
                        createProductTile(orderItem, addonsForTile(addonsByParentId.get(itemId), i));
                    }
                }
            }
        }
    }

    /**
     * Groups every same-meal addon under the id of its parent item, so the addons can be shown
     * on the parent's tile.
     */
    private Map<String, List<ScheduledOrderItem>> groupSameMealAddonsByParent(List<ScheduledOrderItem> orderItems) {
        Map<String, List<ScheduledOrderItem>> addonsByParentId = new HashMap<>();
        for (ScheduledOrderItem orderItem : orderItems) {
            String parentId = orderItem.getParentOrderItemId();
            // Only addons flagged for the same meal and having a parent id are grouped; no other
            // item is attached to a tile here.
            if (orderItem.isAddon() && orderItem.isAddToSameMeal() && parentId != null) {
                addonsByParentId.computeIfAbsent(parentId, key -> new ArrayList<>()).add(orderItem);
            }
        }
        return addonsByParentId;
    }

    /**
     * True when a same-meal addon's parent would get its own tile; such addons are drawn inside
     * that tile through addonsForTile instead of separately.
     */
    private boolean isMergedIntoParentTile(ScheduledOrderItem orderItem) {
        return orderItem.isAddon()
                && orderItem.isAddToSameMeal()
                && orderItem.getParentOrderItem() != null
                && hasOwnTile(orderItem.getParentOrderItem());
    }

    /**
     * Mirrors the tile rules of loadNewOrders: a parent with sub-items shows only its sub-items,
     * and a parent outside the allowed categories shows nothing, so in both cases the addon keeps
     * its own tile. Whether the parent is already finished is not part of this test.
     */
    private boolean hasOwnTile(OrderItem parentItem) {
        return (parentItem.getSubItems() == null || parentItem.getSubItems().isEmpty())
                && parentItem.getMainProduct() != null
                && allowedCategories.contains(parentItem.getMainProduct().getCategory());
    }

    /**
     * Null means the parent has no grouped addons. Example: parent quantity 3 and addon quantity 2
     * put the addon on tiles 0 and 1 but not on tile 2.
     */
    private List<ScheduledOrderItem> addonsForTile(List<ScheduledOrderItem> addons, int tileIndex) {
        if (addons == null) {
            return List.of();
        }
        return addons.stream().filter(addon -> tileIndex < addon.getQuantity()).toList();
    }

    /**
     * Builds one tile in this order: title, product ingredients, variant ingredients, free
     * variants, then same-meal addons.
     */
    private void createProductTile(ScheduledOrderItem orderItem, List<ScheduledOrderItem> sameMealAddons) {
        String orderItemId = orderItem.getId();
        Product product = orderItem.getMainProduct();
        ProductVariant variant = orderItem.getMainProductVariant();
        List<ProductFreeVariant> freeVariants = orderItem.getFreeVariants();

        // A variant's name replaces the product name in the title.
        String title = (variant != null) ? variant.getName() : product.getName();
        List<CategoryColor> categoryColors = activeConfig.getColors().getCategories();

        VBox orderItemVBox = new VBox();
        orderItemVBox.setPrefSize(196,100);
        orderItemVBox.setMaxSize(196,740);
        // Colour comes from the category's entry in the cook config, else from the entry with id
        // -1, else a built-in default; the same colour is reused as the background of every
        // ingredient box.
        String color = categoryColors.stream()
                .filter(c -> c.getCategoryId() == product.getCategory()).findFirst()
                .orElse(categoryColors.stream().filter(c -> c.getCategoryId() == -1).findFirst().orElse(new CategoryColor("#aaa7ad")))
                .getColor();

        int borderWidth = 1;
        orderItemVBox.setStyle("-fx-background-color: " + color + ";\n" +
                "-fx-border-color:  gray;\n" +
                "-fx-border-width: " + borderWidth + "px;\n" +
                "-fx-border-style: solid;");

        // Clicking marks this unit finished and removes only this tile; the existsById check in
        // the next poll keeps it from coming back.
        orderItemVBox.setOnMouseClicked(mouseEvent -> {
            // Mouse events that JavaFX synthesizes from a touch are ignored because the touch
            // handler below already saved the item; otherwise one tap would save twice.
            if (mouseEvent.isSynthesized()) return;
            finishedItemService.save(new FinishedItem(orderItemId));
            mainFlowPane.getChildren().remove(orderItemVBox);
        });
        orderItemVBox.setOnTouchPressed(touchEvent -> {
            finishedItemService.save(new FinishedItem(orderItemId));
            mainFlowPane.getChildren().remove(orderItemVBox);
        });

        // Abbreviations depend on the category number; the length check below measures the title
        // before abbreviation.
        Label itemName = replaceItemName(product, title);
        itemName.setPrefWidth(196);
        itemName.setAlignment(Pos.CENTER);

        // Titles over 15 characters wrap at the fixed title font; shorter ones get their size from
        // FontUtils.setIdealFont.
        if (title.length() > 15) {
            itemName.setWrapText(true);
            itemName.setFont(orderItemTitleFont);
        } else {
            itemName.setWrapText(false);
            FontUtils.setIdealFont(itemName, orderItemTitleFont, 4);
        }
        VBox.setMargin(itemName, new Insets(0, 0, 0, 0));

        VBox ingredientsVBox = new VBox();
        ingredientsVBox.setPrefSize(100,196);
        ingredientsVBox.setSpacing(5);
        VBox.setMargin(ingredientsVBox, LayoutUtils.getInsets(10, 0, 10, 0));

        // Base ingredients may grow to fill the tile vertically; variant and addon ingredients
        // keep their natural height.
        for (CompositionItem compositionItem : product.getIngredients()) {
            addIngredientBox(ingredientsVBox, compositionItem, color, null, true);
        }

        if (variant != null) {
            for (CompositionItem compositionItem : variant.getIngredients()) {
                addIngredientBox(ingredientsVBox, compositionItem, color, null, false);
            }
        }

        // Free variants show only their name, without a quantity or stock location row.
        for (ProductFreeVariant freeVariant : freeVariants) {
            ingredientsVBox.getChildren().add(createIngredientVBox(createIngredientHBox(freeVariant.getName()), null, color, null));
        }

        // Addon boxes share the tile colour but get a full border in a colour contrasting with it,
        // which sets them apart from the product's own ingredients.
        String addonBorderColor = ColorUtils.getContrastColor(color);
        for (ScheduledOrderItem addon : sameMealAddons) {
            addAddonIngredientBoxes(ingredientsVBox, addon, color, addonBorderColor);
        }

        // The tile is appended after earlier ones, so the pane order follows the sorted loop
        // order.
        orderItemVBox.getChildren().addAll(itemName, ingredientsVBox);
        mainFlowPane.getChildren().add(orderItemVBox);
    }

    /**
     * Shows the addon's visible ingredients when the config asks for composition; if the switch is
     * off or none of its ingredients is visible to the cook, a single box with the addon's cook
     * monitor name is shown instead.
     */
    private void addAddonIngredientBoxes(VBox ingredientsVBox, ScheduledOrderItem addon, String color, String addonBorderColor) {
        Product addonProduct = addon.getMainProduct();
        if (activeConfig.isShowAddonComposition() && addAddonComposition(ingredientsVBox, addon, color, addonBorderColor)) {
            return;
        }
        ingredientsVBox.getChildren().add(
                createIngredientVBox(createIngredientHBox(addonProduct.getCookMonitorName()), null, color, addonBorderColor));
    }

    /**
     * Returns whether at least one box was added, so the caller can fall back to the name.
     */
    private boolean addAddonComposition(VBox ingredientsVBox, ScheduledOrderItem addon, String color, String addonBorderColor) {
        boolean anyShown = false;
        for (CompositionItem compositionItem : addon.getMainProduct().getIngredients()) {
            if (addIngredientBox(ingredientsVBox, compositionItem, color, addonBorderColor, false)) {
                anyShown = true;
            }
        }
        return anyShown;
    }

    private boolean addIngredientBox(VBox ingredientsVBox, CompositionItem compositionItem, String color, String addonBorderColor, boolean growVertically) {
        // Adds nothing and returns false when the composition item has no ingredient or the
        // ingredient is not marked for the cook.
        if (compositionItem.getIngredient() == null || !compositionItem.getIngredient().getCookSee()) {
            return false;
        }
        // Only the text before the first dash is shown; a name without a dash is kept whole.
        HBox ingredientHBox = createIngredientHBox(compositionItem.getIngredient().getName().split("-")[0]);
        HBox quantityHBox = createQuantityHBox(compositionItem);
        if (growVertically) {
            VBox.setVgrow(ingredientHBox, Priority.ALWAYS);
            VBox.setVgrow(quantityHBox, Priority.ALWAYS);
        }
        VBox ingredientVBox = createIngredientVBox(ingredientHBox, quantityHBox, color, addonBorderColor);
        if (growVertically) {
            // Boxes that grow stop at a height of 75.
            ingredientVBox.setMaxHeight(75);
            VBox.setVgrow(ingredientVBox, Priority.ALWAYS);
        }
        ingredientsVBox.getChildren().add(ingredientVBox);
        return true;
    }

    /**
     * With an addon border colour the box gets a 2 px border on all sides; without one, only a
     * light grey top line separates it from the box above. Color.valueOf throws if the tile colour
     * string cannot be parsed.
     */
    private VBox createIngredientVBox(HBox ingredientHBox, HBox quantityHBox, String color, String addonBorderColor) {
        int innerBorderWidth = 2;
        VBox ingredientVBox = new VBox();
        if (addonBorderColor != null) {
            ingredientVBox.setStyle("-fx-border-color: " + addonBorderColor + ";\n" +
                    "-fx-border-width: " + innerBorderWidth + "px;\n" +
                    "-fx-border-style: solid;");
        } else {
            ingredientVBox.setStyle("-fx-border-color:  lightgray transparent transparent transparent;\n" +
                    "-fx-border-width: " + innerBorderWidth + "px 0 0 0;\n" +
                    "-fx-border-style: solid;");
        }
        ingredientVBox.setSpacing(5);
        ingredientVBox.setBackground(new Background(new BackgroundFill(Color.valueOf(color), CornerRadii.EMPTY, Insets.EMPTY)));
        // The quantity row is optional; name-only boxes pass null.
        if (quantityHBox != null) {
            ingredientVBox.getChildren().addAll(ingredientHBox, quantityHBox);
        } else {
            ingredientVBox.getChildren().add(ingredientHBox);
        }
        return ingredientVBox;
    }

    private Font getItemLabelSize(Label itemName) {
        Font font;
        if (itemName.getText().length() <= 15) {
            font = orderItemTitleFont;
        } else if (itemName.getText().length() <= 19) {
            font = new Font(orderItemTitleFont.getFamily(), orderItemTitleFont.getSize()*0.9);
        } else if (itemName.getText().length() <= 25) {
            font = new Font(orderItemTitleFont.getFamily(), orderItemTitleFont.getSize()*0.8);
        } else {
            font = new Font(orderItemTitleFont.getFamily(), orderItemTitleFont.getSize()*0.7);
        }
        return font;
    }

    /**
     * Shortens a word in the title only for the category numbers checked below, replacing both the
     * capitalised and the lower-case form where both are listed; other categories keep the title
     * unchanged.
     */
    private Label replaceItemName(Product product, String title) {
        Label itemName = new Label(title);
        if (product.getCategory() == 1) {
            itemName.setText(itemName.getText().replace("Špagety", "Š."));
        }
        if (product.getCategory() == 6) {
            itemName.setText(itemName.getText().replace("Fusilli", "F."));
        }
        if (product.getCategory() == 3) {
            itemName.setText(itemName.getText()
                                    .replace("limonáda", "lim.")
                                    .replace("Limonáda", "Lim."));
        }
        if (product.getCategory() == 2) {
            itemName.setText(itemName.getText()
                    .replace("polévka", "p.")
                    .replace("Polévka", "P."));
        }
        if (product.getCategory() == 7) {
            itemName.setText(itemName.getText()
                    .replace("zmrzlina", "zm.")
                    .replace("Zmrzlina", "Zm."));
        }
        return itemName;
    }

    /**
     * Builds the name row of an ingredient box, shortening the word omáčka before sizing the text.
     */
    private HBox createIngredientHBox(String label) {
        HBox hBox = new HBox();
        hBox.setMinSize(196,30);
        hBox.setPrefSize(196,100);
        hBox.setSpacing(2);
        hBox.setPadding(new Insets(1,0,1,0));
        Label ingredientLabel = new Label(label);
        ingredientLabel.setText(ingredientLabel.getText().replace("omáčka", "om."));
        ingredientLabel.setMaxHeight(48);
        // Font choice comes after the replacement, so the shortened length is what gets measured.
        Font font = getFontSize(ingredientLabel);
        ingredientLabel.setAlignment(Pos.TOP_LEFT);
        ingredientLabel.setFont(font);

        ingredientLabel.setWrapText(true);
        HBox.setMargin(ingredientLabel,new Insets(2,0,0,0));
        hBox.getChildren().addAll(ingredientLabel);
        return hBox;
    }

    /**
     * Picks a smaller font and a taller minimum height as the text grows, leaving room for wrapped
     * lines, and changes the label's minimum height as a side effect. Example: 18 characters fall
     * in the 16 to 20 band, giving 0.9 of the ingredient font size and a minimum height of 32.
     */
    private Font getFontSize(Label label) {
        Font font;
        if (label.getText().length() <= 15) {
            font = ingredientLabelFont;
            label.setMinHeight(16);
        } else if (label.getText().length() <= 20) {
            font = new Font(ingredientLabelFont.getFamily(), ingredientLabelFont.getSize()*0.9);
            label.setMinHeight(32);
        } else if (label.getText().length() <= 25) {
            font = new Font(ingredientLabelFont.getFamily(), ingredientLabelFont.getSize()*0.85);
            label.setMinHeight(48);
        } else {
            font = new Font(ingredientLabelFont.getFamily(), ingredientLabelFont.getSize()*0.75);
            label.setMinHeight(48);
        }
        return font;
    }

    /**
     * Quantity sits on the left and stock location on the right; the growing Region between them
     * pushes the location label to the right edge.
     */
    private HBox createQuantityHBox(CompositionItem compositionItem) {
        HBox hBox = new HBox();
        hBox.setMinSize(196,30);
        hBox.setPrefSize(196,100);

        Label quantityLabel = getQuantityLabel(compositionItem);
        HBox.setMargin(quantityLabel,new Insets(2,0,0,0));
        Region region = new Region();
        region.setPrefSize(1,1);
        HBox.setHgrow(region, Priority.ALWAYS);
        // The stock lookup needs a quantity, so a missing one shows N/A without querying.
        Label locationLabel = new Label(compositionItem.getQuantity() != null ? getRecommendedLocationForIngredient(compositionItem.getIngredient(), compositionItem.getQuantity()) : "N/A");
        locationLabel.setFont(locationLabelFont);
        locationLabel.setAlignment(Pos.TOP_RIGHT);
        locationLabel.setPadding(new Insets(0,2,0,0));
        hBox.getChildren().addAll(quantityLabel, region, locationLabel);
        return hBox;
    }

    private Label getQuantityLabel(CompositionItem compositionItem) {
        // The unit falls back from the alternative unit to the base unit to an empty string; a
        // missing quantity shows as a question mark, and a present one is formatted with
        // FormatUtils.formatCurrency.
        String ingredientUnit = ValidationUtils.isStringNotNullOrEmpty(compositionItem.getIngredient().getAlternativeUnit()) ? compositionItem.getIngredient().getAlternativeUnit() :
                (ValidationUtils.isStringNotNullOrEmpty(compositionItem.getIngredient().getUnit())) ? compositionItem.getIngredient().getUnit() : "";
        String ingredientQuantity = ValidationUtils.isDoubleNotNull(compositionItem.getQuantity()) ? FormatUtils.formatCurrency(compositionItem.getQuantity()) : "?";
        Label quantityLabel = new Label(ingredientQuantity + " " + ingredientUnit);
        quantityLabel.setFont(ingredientLabelFont);
        quantityLabel.setMaxHeight(48);
        quantityLabel.setWrapText(true);
        quantityLabel.setAlignment(Pos.TOP_LEFT);
        return quantityLabel;
    }

    /**
     * Asks the stock service for the soonest expiring stock item for this ingredient and quantity
     * and shows its location; this runs for each ingredient box with a quantity on every rebuild.
     */
    private String getRecommendedLocationForIngredient(Ingredient ingredient, double quantity) {
        StockItem recommendedItem = stockItemService.findSoonestExpiringByIngredientId(ingredient.getId(), quantity);
        if (recommendedItem != null) {
            return recommendedItem.getLocation();
        }
        return "N/A";
    }

    private void addStopwatches() {
        // Both AnimationTimers fire every frame on the JavaFX thread and are never stopped in this
        // class.
        AnimationTimer timer1 = new AnimationTimer() {
            @Override
            public void handle(long now) {
                if (stopwatch1Start != null) {
                    Duration duration;
                    if (stopwatch1Stop == null) {
                        duration = Duration.between(stopwatch1Start, LocalDateTime.now());
                    } else {
                        duration = Duration.between(stopwatch1Start, stopwatch1Stop);
                    }

                    // A running stopwatch measures up to now, a stopped one up to its stop time.
                    // Example: 3725 seconds shows as 1:02:05; hours are not wrapped at 24.
                    stopwatch1Label.setText(String.format("%d:%02d:%02d",
                            duration.toHours(),
                            duration.toMinutesPart(),
                            duration.toSecondsPart()));
                } else {
                    stopwatch1Label.setText("0:00:00");
                }
            }
        };

        timer1.start();

        AnimationTimer timer2 = new AnimationTimer() {
            @Override
            public void handle(long now) {
                if (stopwatch2Start != null) {
                    Duration duration;
                    if (stopwatch2Stop == null) {
                        duration = Duration.between(stopwatch2Start, LocalDateTime.now());
                    } else {
                        duration = Duration.between(stopwatch2Start, stopwatch2Stop);
                    }

                    stopwatch2Label.setText(String.format("%d:%02d:%02d",
                            duration.toHours(),
                            duration.toMinutesPart(),
                            duration.toSecondsPart()));
                } else {
                    stopwatch2Label.setText("0:00:00");
                }
            }
        };

        timer2.start();
    }

    private void createTimer() {
        // Each frame updates the clock and recolours the top panel from the time since the last
        // successful poll.
        AnimationTimer timer = new AnimationTimer() {
            @Override
            public void handle(long now) {
                currentTimeLabel.setText(LocalDateTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss")));
                // getSeconds drops the fraction, so the panel turns red only once 31 whole seconds
                // have passed.
                if (Duration.between(lastUpdate, LocalDateTime.now()).getSeconds() > 30) {
                    topPanel.setStyle("-fx-background-color: #FF7F7F");
                } else {
                    topPanel.setStyle("-fx-background-color: #90EE90");
                }
            }
        };

        timer.start();
    }

    private void playSuccessSound() {
        try {
            if (successMediaPlayer == null) {
                // The resource path is absolute, so InventoryPopup only supplies the class loader
                // for the lookup.
                successMediaPlayer = new MediaPlayer(new Media(Objects.requireNonNull(InventoryPopup.class.getResource("/resources/sounds/success-1-6297-2.mp3")).toExternalForm()));
            }
            // Stopping and seeking to zero before play restarts the sound from the beginning even
            // if a previous play is still running, so several new orders in one poll each replay
            // it from the start.
            successMediaPlayer.stop();
            successMediaPlayer.seek(javafx.util.Duration.ZERO);
            successMediaPlayer.play();
        } catch (Exception e){
            ExceptionHandler.logException(e);
        }
    }


    /**
     * Copy of an OrderItem's fields plus the finish time used for sorting; loadNewOrders rewrites
     * the copy's id with a unit suffix.
     */
    static class ScheduledOrderItem extends OrderItem {

        private LocalDateTime toBeFinishedDateTime;

        /**
         * Takes the finish time from the item's order; used for top-level items.
         */
        public ScheduledOrderItem(OrderItem orderItem, Order order) {
            super();
            this.setId(orderItem.getId());
            this.setMainProductVariant(orderItem.getMainProductVariant());
            this.setMainProduct(orderItem.getMainProduct());
            this.setAdditionalProducts(orderItem.getAdditionalProducts());
            this.setSubItems(orderItem.getSubItems());
            this.setFreeVariants(orderItem.getFreeVariants());
            this.setAffix(orderItem.getAffix());
            this.setSuffix(orderItem.getSuffix());
            this.setSubTotalPrice(orderItem.getSubTotalPrice());
            this.setFinalPrice(orderItem.getFinalPrice());
            this.setDiscount(orderItem.getDiscount());
            this.setQuantity(orderItem.getQuantity());
            this.setAddon(orderItem.isAddon());
            this.setParentOrderItem(orderItem.getParentOrderItem());
            this.setAddToSameMeal(orderItem.isAddToSameMeal());
            this.toBeFinishedDateTime = order.getToBeFinishedDateTime();
        }

        /**
         * Takes an explicit finish time; used for sub-items so they sort and display with their
         * parent's time.
         */
        public ScheduledOrderItem(OrderItem orderItem, LocalDateTime toBeFinished) {
            this.setId(orderItem.getId());
            this.setMainProductVariant(orderItem.getMainProductVariant());
            this.setMainProduct(orderItem.getMainProduct());
            this.setAdditionalProducts(orderItem.getAdditionalProducts());
            this.setSubItems(orderItem.getSubItems());
            this.setFreeVariants(orderItem.getFreeVariants());
            this.setAffix(orderItem.getAffix());
            this.setSuffix(orderItem.getSuffix());
            this.setSubTotalPrice(orderItem.getSubTotalPrice());
            this.setFinalPrice(orderItem.getFinalPrice());
            this.setDiscount(orderItem.getDiscount());
            this.setQuantity(orderItem.getQuantity());
            this.setAddon(orderItem.isAddon());
            this.setParentOrderItem(orderItem.getParentOrderItem());
            this.setAddToSameMeal(orderItem.isAddToSameMeal());
            this.toBeFinishedDateTime = toBeFinished;
        }

        public LocalDateTime getToBeFinishedDateTime() {
            return toBeFinishedDateTime;
        }

        public void setToBeFinishedDateTime(LocalDateTime toBeFinishedDateTime) {
            this.toBeFinishedDateTime = toBeFinishedDateTime;
        }
    }
}
