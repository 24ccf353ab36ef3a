/*
 * Drives the kitchen display. A background timer polls the order service every two seconds and
 * hands each result to the JavaFX thread, which rebuilds a flow pane of tiles, one per portion
 * still to cook. loadNewOrders marks newly seen orders as preparing, expands items by quantity and
 * into sub-items, and sorts them by finish time. It keeps only items whose product category
 * belongs to the configured serving positions and that have no finished record. Clicking or
 * touching a tile saves that record, so later polls leave the tile out. A top panel shows the
 * clock, two click-driven stopwatches and a colour that turns red when the last successful poll is
 * older than 30 seconds.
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
import java.util.List;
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
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each lookup of this bean its own controller, with its own polling timer,
 * labels and stopwatch state.
 */
@Component
@Scope("prototype")
public class CookController extends Controller implements Initializable {

  /**
   * Cook section of the shared config, set in init; it supplies the fonts, category colours and
   * serving positions used below.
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

  public Font titleFont;
  public Font subtitleFont;
  public Font topPanelFont;
  public Font normalFont;
  public Font orderItemTitleFont;
  public Font ingredientLabelFont;
  public Font locationLabelFont;
  /**
   * Polling task and its timer, both created in startOrderCheckThread.
   */
  private TimerTask task;
  private Timer timer;
  private List<Ingredient> allIngredients;
  /**
   * Time of the last poll that finished without an exception; it is written on the timer thread
   * and read each frame by createTimer to colour the top panel.
   */
  private LocalDateTime lastUpdate = LocalDateTime.now();
  private Label currentTimeLabel = new Label();
  private Label stopwatch1Label = new Label();
  private Label stopwatch2Label = new Label();
  /**
   * For each stopwatch, both fields null means idle, only start set means running, and both set
   * means stopped; the label click handlers step through these states.
   */
  private LocalDateTime stopwatch1Start;
  private LocalDateTime stopwatch1Stop;
  private LocalDateTime stopwatch2Start;
  private LocalDateTime stopwatch2Stop;

  /**
   * Category ids the cook may see; rebuilt on each load from the serving positions.
   */
  private List<Integer> allowedCategories = new ArrayList<>();

  /**
   * Loaded once when the class is initialised; requireNonNull throws at that point if the sound
   * resource is not found, so the class cannot initialise without it.
   */
  private static final Media soundSuccess = new Media(
      Objects.requireNonNull(InventoryPopup.class.getResource("/resources/sounds/success-1-6297-2.mp3")).toExternalForm()
  );

  /**
   * One player is shared by all instances, so overlapping new orders restart the same sound rather
   * than layering it.
   */
  private static MediaPlayer successMediaPlayer = new MediaPlayer(soundSuccess);

  @Override
  @PostConstruct
  public void init() {
    super.init();
    this.activeConfig = config.getCook();
  }

  @Override
  public void initialize(URL url, ResourceBundle resourceBundle) {
  }

  /**
   * Builds the top panel and starts three repeating jobs: the two-second order poll, the stopwatch
   * refresh and the clock and health refresh. The labels take topPanelFont, so setupFonts has to
   * have run first for them to get it.
   */
  @Override
  public void setupScene() {
    super.setupScene();
    mainFlowPane.setPadding(LayoutUtils.getInsets(0d, 5d, 0d, 5d));
    mainFlowPane.setHgap(6);
    mainFlowPane.setVgap(6);
    allIngredients = ingredientService.findAll();
    currentTimeLabel.setFont(topPanelFont);
    stopwatch1Label.setFont(topPanelFont);
    // Each click moves the stopwatch one step: idle starts it, running stops it, stopped resets it
    // to idle.
    stopwatch1Label.setOnMouseClicked(event -> {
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
    // Same three-step cycle as the first stopwatch, on its own fields.
    stopwatch2Label.setOnMouseClicked(event -> {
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
    topPanel.getChildren().addAll(stopwatch1Label, currentTimeLabel, stopwatch2Label);
    startOrderCheckThread();
    addStopwatches();
    createTimer();
  }

  /**
   * Registers the cook fonts from config, then resolves each named role into a field that later
   * label and tile building reads.
   */
  @Override
  public void setupFonts() {
    super.setupFonts();
    registerFonts(activeConfig.getFonts());
    titleFont = setupCookFont("title");
    subtitleFont = setupCookFont("subtitle");
    topPanelFont = setupCookFont("topPanel");
    normalFont = setupCookFont("normal");
    orderItemTitleFont = setupCookFont("orderItemTitle");
    ingredientLabelFont = setupCookFont("ingredientLabel");
    locationLabelFont = setupCookFont("locationLabel");
  }

  /**
   * The task runs on the timer's background thread, so it only queries the service there and
   * passes every node change to Platform.runLater.
   */
  private void startOrderCheckThread() {
    task = new TimerTask() {
      @Override
      public void run() {
        try {
          List<Order> orders = orderService.findOrdersToBePrepared();
          // An empty result clears the pane, so the last tile disappears even though loadNewOrders
          // is not called.
          if (!orders.isEmpty()) {
            Platform.runLater(() -> loadNewOrders(orders));
          } else {
            Platform.runLater(() -> removeAllChildren(mainFlowPane));
          }
          // Reached only when the query did not throw; a failing poll leaves lastUpdate unchanged,
          // and after 30 seconds the top panel turns red.
          lastUpdate = LocalDateTime.now();
        } catch (Exception e) {
          ExceptionHandler.logException(e);
        }
      }
    };
    // Daemon thread, so the timer does not keep the JVM alive; the first run is immediate, then
    // one every 2000 ms at a fixed rate.
    timer = new Timer(true);
    timer.scheduleAtFixedRate(task, 0, 2000);
  }

  /**
   * Runs on the JavaFX thread and rebuilds the whole pane from scratch on each poll rather than
   * updating existing tiles.
   */
  private void loadNewOrders(List<Order> orders) {
    System.out.println("Cook - Found " + orders.size() + " orders.");
    removeAllChildren(mainFlowPane);
    ArrayList<ScheduledOrderItem> orderItems = new ArrayList<>();
    // Each serving position may map to several categories; their ids are flattened into one list.
    allowedCategories = activeConfig.getServingPositions().stream().flatMap(c -> categoryService.findByCookPosition(c).stream()).map(Category::getId).toList();
    for (Order order : orders) {
      // Only orders not yet marked as preparing are saved here, so the status update and the
      // possible sound happen when an order shows up with another status.
      if (order.getOrderStatus() != ORDER_STATUS.PREPARING) {
        order.setOrderStatus(ORDER_STATUS.PREPARING);
        orderService.update(order);
        if (order.isSchedulable()) {
          playSuccessSound();
        }
      }
      // Each item is wrapped with its order's finish time so that items of all orders can be
      // sorted together.
      orderItems.addAll(order.getOrderItems().stream().map(oi -> new ScheduledOrderItem(oi, order)).toList());
    }

    // Earliest finish time first; Comparator.comparing needs a non-null time on every item.
    orderItems.sort(Comparator.comparing(ScheduledOrderItem::getToBeFinishedDateTime));

    // A quantity of N gives N passes; each pass gives the item or its sub-items a copy index so
    // every portion gets its own finished record.
    for (ScheduledOrderItem orderItem : orderItems) {
      for (int i = 0; i < orderItem.getQuantity(); i++) {
        if (orderItem.getQuantity() > 1) {
          long dashCount = orderItem.getId().chars().filter(ch -> ch == '-').count();

          // More than 4 dashes means a copy index has already been appended to the id
          String strippedId = dashCount > 4 ? orderItem.getId().substring(0, orderItem.getId().lastIndexOf("-")) : orderItem.getId();
          // Example: an id with four dashes, "a-b-c-d-e", becomes "a-b-c-d-e-0" on pass 0; on pass
          // 1 it has five dashes, so "-0" is cut and it becomes "a-b-c-d-e-1".
          orderItem.setId(strippedId + "-" + i);
        }
        // An item with sub-items gets no tile of its own; each sub-item is shown instead, filtered
        // by its own category.
        if (orderItem.getSubItems() != null && !orderItem.getSubItems().isEmpty()) {
          for (OrderItem originalSubItem : orderItem.getSubItems()) {
            // A new wrapper is built from the original sub-item on each pass, so its id starts
            // without a copy index and takes the outer pass number i; it inherits the parent's
            // finish time.
            ScheduledOrderItem subItem = new ScheduledOrderItem(originalSubItem, orderItem.getToBeFinishedDateTime());

            // A sub-item with quantity above one under a parent of one still gets the suffix "-0"
            // and only one tile, since the pass count comes from the parent.
            if (orderItem.getQuantity() > 1 || subItem.getQuantity() > 1) {
              long dashCount = subItem.getId().chars().filter(ch -> ch == '-').count();

              // More than 4 dashes means a copy index has already been appended to the id
              String strippedId = dashCount > 4 ? subItem.getId().substring(0, subItem.getId().lastIndexOf("-")) : subItem.getId();
              subItem.setId(strippedId + "-" + i);
            }
            if (allowedCategories.contains(subItem.getMainProduct().getCategory())) {
              // A finished record for this id means the cook has already cleared this portion.
              if (!finishedItemService.existsById(subItem.getId())) {
                createProductTile(subItem);
              }
            }
          }

        } else {
          if (allowedCategories.contains(orderItem.getMainProduct().getCategory())) {
            if (!finishedItemService.existsById(orderItem.getId())) {
              createProductTile(orderItem);
            }
          }
        }
      }
    }
  }

  /**
   * Builds one 196-pixel-wide tile and appends it to the pane. It holds a title, then a row for
   * each cook-visible ingredient of the product and of its variant with quantity and stock
   * location, then a name-only row for each free variant.
   */
  private void createProductTile(ScheduledOrderItem orderItem) {
    String orderItemId = orderItem.getId();
    Product product = orderItem.getMainProduct();
    ProductVariant variant = orderItem.getMainProductVariant();
    List<ProductFreeVariant> freeVariants = orderItem.getFreeVariants();
    // A chosen variant's name replaces the product name as the title.
    String title = variant != null ? variant.getName() : product.getName();
    List<CategoryColor> categoryColors = activeConfig.getColors().getCategories();

    VBox orderItemVBox = new VBox();
    orderItemVBox.setPrefSize(196, 100);
    orderItemVBox.setMaxSize(196, 740);

    // get the color of the category (for the background) - (-1 means default color - can be set in the config)
    String color = categoryColors.stream()
        .filter(c -> c.getCategoryId().intValue() == product.getCategory())
        .findFirst()
        .orElse(categoryColors.stream()
            .filter(c -> c.getCategoryId().intValue() == -1)
            .findFirst()
            .orElse(new CategoryColor("#aaa7ad"))).getColor();

    int borderWidth = 1;
    int innerBorderWidth = 2;

    orderItemVBox.setStyle("-fx-background-color: " + color + ";\n" +
        "-fx-border-color:  gray;\n" +
        "-fx-border-width: " + borderWidth + "px;\n" +
        "-fx-border-style: solid;");

    // Click and touch both save a finished record under this tile's id and remove the tile at
    // once, without waiting for the next poll; the id is captured when the tile is built.
    orderItemVBox.setOnMouseClicked(event -> {
      finishedItemService.save(new FinishedItem(orderItemId));
      mainFlowPane.getChildren().remove(orderItemVBox);
    });

    orderItemVBox.setOnTouchPressed(event -> {
      finishedItemService.save(new FinishedItem(orderItemId));
      mainFlowPane.getChildren().remove(orderItemVBox);
    });

    Label itemName = replaceItemName(product, title);
    itemName.setPrefWidth(196);
    itemName.setAlignment(Pos.CENTER);

    // Titles over 15 characters wrap at the fixed font; shorter ones stay on one line and are
    // fitted by FontUtils.setIdealFont. The length is measured before replaceItemName shortens the
    // text.
    if (title.length() > 15) {
      itemName.setWrapText(true);
      itemName.setFont(orderItemTitleFont);
    } else {
      itemName.setWrapText(false);
      FontUtils.setIdealFont(itemName, orderItemTitleFont, 4);
    }

    VBox.setMargin(itemName, new Insets(0, 0, 0, 0));

    VBox ingredientsVBox = new VBox();
    ingredientsVBox.setPrefSize(100, 196);
    ingredientsVBox.setSpacing(5);
    VBox.setMargin(ingredientsVBox, LayoutUtils.getInsets(10d, 0d, 10d, 0d));

    // Only ingredients flagged for the cook are listed; each name is cut at its first dash, so
    // "A-B" shows as "A".
    for (CompositionItem compositionItem : product.getIngredients()) {
      if (compositionItem.getIngredient() != null && compositionItem.getIngredient().getCookSee()) {
        HBox ingredientHBox = createIngredientHBox(compositionItem.getIngredient().getName().split("-")[0]);
        HBox quantityHBox = createQuantityHBox(compositionItem);

        VBox ingredientVBox = new VBox();
        VBox.setVgrow(ingredientHBox, Priority.ALWAYS);
        VBox.setVgrow(quantityHBox, Priority.ALWAYS);
        ingredientVBox.setStyle("-fx-border-color:  lightgray transparent transparent transparent;\n" +
            "-fx-border-width: " + innerBorderWidth + "px 0 0 0;\n" +
            "-fx-border-style: solid;");
        ingredientVBox.setSpacing(5);
        ingredientVBox.setBackground(new Background(new BackgroundFill(Color.valueOf(color), CornerRadii.EMPTY, javafx.geometry.Insets.EMPTY)));
        ingredientVBox.getChildren().addAll(ingredientHBox, quantityHBox);
        ingredientVBox.setMaxHeight(75);
        VBox.setVgrow(ingredientVBox, Priority.ALWAYS);

        ingredientsVBox.getChildren().add(ingredientVBox);
      }
    }

    // Variant ingredients follow the product's own, on the same background colour.
    if (variant != null) {
      for (CompositionItem compositionItem : variant.getIngredients()) {
        if (compositionItem.getIngredient() != null && compositionItem.getIngredient().getCookSee()) {
          HBox ingredientHBox = createIngredientHBox(compositionItem.getIngredient().getName().split("-")[0]);
          HBox quantityHBox = createQuantityHBox(compositionItem);

          VBox ingredientVBox = new VBox();
          ingredientVBox.setStyle("-fx-border-color:  lightgray transparent transparent transparent;\n" +
              "-fx-border-width: " + innerBorderWidth + "px 0 0 0;\n" +
              "-fx-border-style: solid;");
          ingredientVBox.setSpacing(5);
          ingredientVBox.setBackground(new Background(new BackgroundFill(Color.valueOf(color), CornerRadii.EMPTY, javafx.geometry.Insets.EMPTY)));
          ingredientVBox.getChildren().addAll(ingredientHBox, quantityHBox);

          ingredientsVBox.getChildren().add(ingredientVBox);
        }
      }
    }

    // Free variants have no composition item, so they get a name row but no quantity or location
    // row.
    for (ProductFreeVariant freeVariant : freeVariants) {
      HBox ingredientHBox = createIngredientHBox(freeVariant.getName());

      VBox ingredientVBox = new VBox();
      ingredientVBox.setStyle("-fx-border-color:  lightgray transparent transparent transparent;\n" +
          "-fx-border-width: " + innerBorderWidth + "px 0 0 0;\n" +
          "-fx-border-style: solid;");
      ingredientVBox.setSpacing(5);
      ingredientVBox.setBackground(new Background(new BackgroundFill(Color.valueOf(color), CornerRadii.EMPTY, javafx.geometry.Insets.EMPTY)));
      ingredientVBox.getChildren().addAll(ingredientHBox);

      ingredientsVBox.getChildren().add(ingredientVBox);
    }

    orderItemVBox.getChildren().addAll(itemName, ingredientsVBox);

    mainFlowPane.getChildren().add(orderItemVBox);
  }

  /**
   * Shrinks the title font in steps by text length: up to 15 characters keeps full size, 16 to 19
   * gives 90%, 20 to 25 gives 80%, and anything longer gives 70%.
   */
  private Font getItemLabelSize(Label itemName) {
    Font font;
    if (itemName.getText().length() <= 15) {
      font = orderItemTitleFont;
    } else if (itemName.getText().length() <= 19) {
      font = new Font(orderItemTitleFont.getFamily(), orderItemTitleFont.getSize() * 0.9);
    } else if (itemName.getText().length() <= 25) {
      font = new Font(orderItemTitleFont.getFamily(), orderItemTitleFont.getSize() * 0.8);
    } else {
      font = new Font(orderItemTitleFont.getFamily(), orderItemTitleFont.getSize() * 0.7);
    }
    return font;
  }

  /**
   * Shortens one word in the title for each of the listed category ids; any other category keeps
   * the title unchanged. Where two forms are given, both the lower- and upper-case word are
   * replaced.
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
      itemName.setText(itemName.getText().replace("limonáda", "lim.").replace("Limonáda", "Lim."));
    }
    if (product.getCategory() == 2) {
      itemName.setText(itemName.getText().replace("polévka", "p.").replace("Polévka", "P."));
    }
    if (product.getCategory() == 7) {
      itemName.setText(itemName.getText().replace("zmrzlina", "zm.").replace("Zmrzlina", "Zm."));
    }
    return itemName;
  }

  /**
   * Builds a wrapped ingredient name row, shortening "omáčka" to "om." before the font is chosen,
   * so the length check sees the shortened text.
   */
  private HBox createIngredientHBox(String label) {
    HBox hBox = new HBox();
    hBox.setMinSize(196, 30);
    hBox.setPrefSize(196, 100);
    hBox.setSpacing(2);
    hBox.setPadding(new Insets(1, 0, 1, 0));
    Label label1 = new Label(label);
    label1.setText(label1.getText().replace("omáčka", "om."));
    label1.setMaxHeight(48);

    Font font = getFontSize(label1);

    label1.setAlignment(Pos.TOP_LEFT);
    label1.setFont(font);
    label1.setWrapText(true);
    HBox.setMargin(label1, new Insets(2, 0, 0, 0));

    hBox.getChildren().addAll(label1);
    return hBox;
  }

  /**
   * Picks the ingredient font and a minimum label height from text length. Example: an
   * 18-character name gets 90% of the size and a 32-pixel minimum height; a name over 25
   * characters gets 75% and 48 pixels, equal to the label's max height.
   */
  private Font getFontSize(Label label1) {
    Font font;
    if (label1.getText().length() <= 15) {
      font = ingredientLabelFont;
      label1.setMinHeight(16);
    } else if (label1.getText().length() <= 20) {
      font = new Font(ingredientLabelFont.getFamily(), ingredientLabelFont.getSize() * 0.9);
      label1.setMinHeight(32);
    } else if (label1.getText().length() <= 25) {
      font = new Font(ingredientLabelFont.getFamily(), ingredientLabelFont.getSize() * 0.85);
      label1.setMinHeight(48);
    } else {
      font = new Font(ingredientLabelFont.getFamily(), ingredientLabelFont.getSize() * 0.75);
      label1.setMinHeight(48);
    }
    return font;
  }

  /**
   * Row with the quantity on the left and the stock location pushed to the right edge by a spacer
   * region that takes the free width.
   */
  private HBox createQuantityHBox(CompositionItem compositionItem) {
    HBox hBox = new HBox();
    hBox.setMinSize(196, 30);
    hBox.setPrefSize(196, 100);

    Label quantityLabel = getQuantityLabel(compositionItem);
    HBox.setMargin(quantityLabel, new Insets(2, 0, 0, 0));

    Region region = new Region();
    region.setPrefSize(1, 1);
    HBox.setHgrow(region, Priority.ALWAYS);

    // Without a quantity, no stock lookup is made and the location reads N/A.
    Label locationLabel = new Label(ValidationUtils.isDoubleNotNull(compositionItem.getQuantity())
        ? getRecommendedLocationForIngredient(compositionItem.getIngredient(), compositionItem.getQuantity().doubleValue()) : "N/A");
    locationLabel.setFont(locationLabelFont);
    locationLabel.setAlignment(Pos.TOP_RIGHT);
    locationLabel.setPadding(new Insets(0, 2, 0, 0));

    hBox.getChildren().addAll(quantityLabel, region, locationLabel);
    return hBox;
  }

  /**
   * The alternative unit takes priority over the unit, and if both are missing the unit is left
   * empty; a missing quantity shows as "?". The number is formatted through
   * FormatUtils.formatCurrency.
   */
  private Label getQuantityLabel(CompositionItem compositionItem) {
    String ingredientUnit = ValidationUtils.isStringNotNullOrEmpty(compositionItem.getIngredient().getAlternativeUnit()) ? compositionItem.getIngredient().getAlternativeUnit() :
        ValidationUtils.isStringNotNullOrEmpty(compositionItem.getIngredient().getUnit()) ? compositionItem.getIngredient().getUnit() : "";
    String ingredientQuantity = ValidationUtils.isDoubleNotNull(compositionItem.getQuantity()) ? FormatUtils.formatCurrency(compositionItem.getQuantity().doubleValue()) : "?";
    Label label1 = new Label(ingredientQuantity + " " + ingredientUnit);
    label1.setFont(ingredientLabelFont);
    label1.setMaxHeight(48);
    label1.setWrapText(true);
    label1.setAlignment(Pos.TOP_LEFT);
    return label1;
  }

  /**
   * Asks the stock service for a stock item of this ingredient for the given quantity and shows
   * its location, or N/A when it returns null. Because tiles are rebuilt on each poll, this call
   * runs for every listed ingredient row every two seconds.
   */
  private String getRecommendedLocationForIngredient(Ingredient ingredient, double quantity) {
    StockItem recommendedItem = stockItemService.findSoonestExpiringByIngredientId(ingredient.getId(), quantity);
    if (recommendedItem != null) {
      return recommendedItem.getLocation();
    }
    return "N/A";
  }

  /**
   * Each AnimationTimer runs once per frame on the JavaFX thread, the same thread as the click
   * handlers, so both read and write the stopwatch fields there. A running stopwatch measures up
   * to now, a stopped one up to its stop time.
   */
  private void addStopwatches() {
    AnimationTimer timer = new AnimationTimer() {
      @Override
      public void handle(long now) {
        if (stopwatch1Start != null) {
          Duration duration;
          if (stopwatch1Stop == null) {
            duration = Duration.between(stopwatch1Start, LocalDateTime.now());
          } else {
            duration = Duration.between(stopwatch1Start, stopwatch1Stop);
          }
          // Hours are not wrapped, so 90 minutes shows as 1:30:00 and 25 hours as 25:00:00.
          stopwatch1Label.setText(String.format("%d:%02d:%02d", duration.toHours(), duration.toMinutesPart(), duration.toSecondsPart()));
        } else {
          stopwatch1Label.setText("0:00:00");
        }
      }
    };
    timer.start();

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
          stopwatch2Label.setText(String.format("%d:%02d:%02d", duration.toHours(), duration.toMinutesPart(), duration.toSecondsPart()));
        } else {
          stopwatch2Label.setText("0:00:00");
        }
      }
    };
    timer2.start();
  }

  /**
   * Updates the clock each frame and colours the top panel red once more than 30 whole seconds
   * have passed since lastUpdate, green otherwise; getSeconds truncates, so 30.9 seconds still
   * shows green.
   */
  private void createTimer() {
    AnimationTimer timer = new AnimationTimer() {
      @Override
      public void handle(long now) {
        currentTimeLabel.setText(LocalDateTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss")));

        if (Duration.between(lastUpdate, LocalDateTime.now()).getSeconds() > 30) {
          topPanel.setStyle("-fx-background-color: #FF7F7F");
        } else {
          topPanel.setStyle("-fx-background-color: #90EE90");
        }
      }
    };
    timer.start();
  }

  /**
   * Stopping and seeking to zero make each call start the sound from the beginning even if it is
   * still playing; failures are only logged, so order loading goes on.
   */
  private void playSuccessSound() {
    try {
      successMediaPlayer.stop();
      successMediaPlayer.seek(javafx.util.Duration.ZERO);
      successMediaPlayer.play();
    } catch (Exception e) {
      ExceptionHandler.logException(e);
    }
  }

  /**
   * Order item copy that carries a finish time, used for sorting and passed down to sub-items;
   * each value is taken from the source item's getters.
   */
  static class ScheduledOrderItem extends OrderItem {
    private LocalDateTime toBeFinishedDateTime;

    /**
     * Takes the finish time from the whole order.
     */
    public ScheduledOrderItem(OrderItem orderItem, Order order) {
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
      this.toBeFinishedDateTime = order.getToBeFinishedDateTime();
    }

    /**
     * Takes an explicit finish time; sub-items use it so they carry their parent's time.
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
      this.toBeFinishedDateTime = toBeFinished;
    }

    public LocalDateTime getToBeFinishedDateTime() {
      return toBeFinishedDateTime;
    }

    public void setToBeFinishedDateTime(final LocalDateTime toBeFinishedDateTime) {
      this.toBeFinishedDateTime = toBeFinishedDateTime;
    }
  }
}
