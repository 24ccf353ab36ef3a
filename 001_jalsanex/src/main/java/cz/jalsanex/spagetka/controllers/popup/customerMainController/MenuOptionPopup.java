package cz.jalsanex.spagetka.controllers.popup.customerMainController;

import cz.jalsanex.spagetka.controllers.CustomerBaseController;
import cz.jalsanex.spagetka.controllers.CustomerMainController;
import cz.jalsanex.spagetka.factory.ImageFactory;
import cz.jalsanex.spagetka.models.MenuOption;
import cz.jalsanex.spagetka.models.OrderItem;
import cz.jalsanex.spagetka.models.Product;
import cz.jalsanex.spagetka.models.ProductGroupsPrice;
import cz.jalsanex.spagetka.models.ProductsGroup;
import cz.jalsanex.spagetka.models.gui.buttons.CancelButton;
import cz.jalsanex.spagetka.models.gui.buttons.ConfirmButton;
import cz.jalsanex.spagetka.models.gui.panes.TouchScrollPane;
import cz.jalsanex.spagetka.utils.FontUtils;
import cz.jalsanex.spagetka.utils.FormatUtils;
import cz.jalsanex.spagetka.utils.ImageUtils;
import cz.jalsanex.spagetka.utils.LayoutUtils;
import cz.jalsanex.spagetka.utils.ResourceHelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableMap;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TouchEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.TilePane;
import javafx.scene.layout.VBox;
import javafx.scene.text.TextAlignment;
import javafx.stage.Popup;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Popup for choosing how a product is ordered. The first level offers meal deal or separate
 * product. A meal deal leads to the list of menu options, and an option with additional groups
 * leads to one product choice per group.
 */
public class MenuOptionPopup extends Popup {

  private CustomerMainController customerMainController;

  private FlowPane
      menuOptionMainFlowPane =
      new FlowPane();

  private AnchorPane
      productSelectionMainAnchorPane =
      new AnchorPane();

  private FlowPane
      bottomFlowPane =
      new FlowPane();

  private Label
      popupTitle =
      new Label();

  private TilePane
      topTilePane =
      new TilePane();

  private CancelButton
      backButton =
      new CancelButton();

  private double
      tileMinWidth;
  private double
      tileMinHeight;
  private double
      popupMinWidth;
  private double
      popupMinHeight;

  private double
      popupMaxWidth;
  private double
      popupMaxHeight;

  private List<MenuOption>
      menuOptions;

  private TilePane
      lastStepInnerTilePane;

  private TouchScrollPane
      lastStepInnerScrollPane;

  private ObservableMap<String, String>
      selectedAddProducts;

  private ConfirmButton
      lastStepConfirmButton;

  private ImageView
      greenTickImageView;

  private ImageView
      emptyImageView;

  private List<Product>
      allProducts;

  private ImageFactory
      imageFactory =
      new ImageFactory(new ResourceHelper());

  private enum TOP_LEVEL_TYPE {
    MENU, INDIVIDUAL
  }

  public MenuOptionPopup(CustomerMainController customerMainController) {
    this.customerMainController = customerMainController;
    // Products are loaded once, when the popup is built. The confirm handler looks up sub-item
    // products in this list by id.
    allProducts = customerMainController.productService.findAll();

    customerMainController.bindStringToLocale(backButton, "menuOptions.button.back",
                                              customerMainController.titleFont);
    backButton.setPrefWidth(296);
    backButton.setPrefHeight(100);
    FontUtils.setIdealFont(backButton, customerMainController.titleFont);

    int
        tileColumns =
        2;

    // The popup is 89% of the screen in both directions, and min equals max so it keeps a fixed
    // size. For 1080x1920 it is 961.2 x 1708.8.
    popupMinWidth =
        customerMainController.activeConfig.getDisplayConfig().getResolution().getWidth() *
        0.89d;
    popupMinHeight =
        customerMainController.activeConfig.getDisplayConfig().getResolution().getHeight() *
        0.89d;

    popupMaxWidth =
        customerMainController.activeConfig.getDisplayConfig().getResolution().getWidth() *
        0.89d;
    popupMaxHeight =
        customerMainController.activeConfig.getDisplayConfig().getResolution().getHeight() *
        0.89d;

    // The tile area keeps 70% of the popup height, for example 1196.16 of 1708.8.
    double
        topTileMinHeight =
        popupMinHeight *
        0.7d;

    // Two square tiles share 85% of the popup width. For a 961.2 wide popup each tile is 961.2 *
    // 0.85 / 2 = 408.51 on a side.
    tileMinWidth = popupMinWidth * 0.85d / tileColumns;
    tileMinHeight = tileMinWidth;

    // 10% of the popup width on all four sides, for example 96.12px for 961.2.
    Insets
        popupPadding =
        new Insets(popupMinWidth *
                   0.1d);

    menuOptionMainFlowPane.getStyleClass().add("popup-main-pane");
    menuOptionMainFlowPane.setStyle("-fx-background-color: " +
                                    customerMainController.popupBackgroundColor + ";");
    menuOptionMainFlowPane.setMinWidth(popupMinWidth);
    menuOptionMainFlowPane.setMinHeight(popupMinHeight);
    menuOptionMainFlowPane.setMaxWidth(popupMaxWidth);
    menuOptionMainFlowPane.setMaxHeight(popupMaxHeight);
    menuOptionMainFlowPane.setPadding(popupPadding);

    topTilePane.setMinWidth(popupMinWidth);
    topTilePane.setMinHeight(topTileMinHeight);
    topTilePane.setOrientation(Orientation.HORIZONTAL);
    topTilePane.setPrefColumns(tileColumns);
    topTilePane.setAlignment(Pos.CENTER);
    topTilePane.setHgap(50);
    topTilePane.setVgap(50);

    backButton.setOnMouseClicked(event -> {
        if (event.isSynthesized()) return;
      handlePopupBackButtonClick(1);
    });
    backButton.setOnTouchPressed(event -> {
      handlePopupBackButtonClick(1);
    });

    bottomFlowPane.setOrientation(Orientation.HORIZONTAL);
    bottomFlowPane.setHgap(50);
    bottomFlowPane.setAlignment(Pos.CENTER);
    bottomFlowPane.getChildren().removeAll(bottomFlowPane.getChildren());
    bottomFlowPane.getChildren().add(backButton);
    bottomFlowPane.setMinWidth(popupMinWidth);

    topTilePane.getChildren().removeAll(topTilePane.getChildren());

    popupTitle.setText(customerMainController.strings.getString("menuOptions.label.title1"));
    popupTitle.getStyleClass().add("popup-title");
    popupTitle.setFont(customerMainController.popupTitleFont);

    menuOptionMainFlowPane.setAlignment(Pos.TOP_CENTER);
    menuOptionMainFlowPane.setVgap(20);
    menuOptionMainFlowPane.getChildren().add(0, popupTitle);
    menuOptionMainFlowPane.getChildren().add(1, topTilePane);
    menuOptionMainFlowPane.getChildren().add(2, bottomFlowPane);
    getContent().add(menuOptionMainFlowPane);
    // The popup closes only through the back button or a selection, and both go through hide().
    setAutoHide(false);

    // Filters run before handlers, so every press inside the popup updates lastPressTime, even one
    // that a handler consumes. They are added once, here, not on every load.
    addEventFilter(MouseEvent.MOUSE_PRESSED,
                   event -> CustomerBaseController.lastPressTime = System.currentTimeMillis());
    addEventFilter(TouchEvent.TOUCH_PRESSED,
                   event -> CustomerBaseController.lastPressTime = System.currentTimeMillis());
  }

  public void loadPopup(List<MenuOption> menuOptions) {
    customerMainController.activeConfig.getOpenedPopups().add(this);
    this.menuOptions =
        menuOptions.stream().sorted(Comparator.comparing(MenuOption::getName).reversed()).toList();

    loadFirstMenu();
    show(customerMainController.stage);
    getContent().get(0).requestFocus();

  }

  public void loadFirstMenu() {

    // Clear previous tiles
    topTilePane.getChildren().removeAll(topTilePane.getChildren());

    Product
        product =
        menuOptions.get(0).getMainProduct();

    VBox
        menuButtonVBox =
        createFirstLevelTile(TOP_LEVEL_TYPE.MENU, tileMinWidth, tileMinHeight, product);
    VBox
        individualButtonVBox =
        createFirstLevelTile(TOP_LEVEL_TYPE.INDIVIDUAL, tileMinWidth, tileMinHeight, product);
    topTilePane.getChildren().addAll(menuButtonVBox, individualButtonVBox);
  }

  private void loadMenus() {

    // Clear previous tiles
    topTilePane.getChildren().removeAll(topTilePane.getChildren());

    for (MenuOption menuOption : menuOptions) {
      topTilePane.getChildren().add(createMenuOptionTile(menuOption, tileMinWidth, tileMinHeight));
    }
    // These handlers are set after the tiles are built, because createFirstLevelTile resets the
    // back button to mode 1.
    backButton.setOnMouseClicked(event -> { if (!event.isSynthesized()) handlePopupBackButtonClick(2); });
    backButton.setOnTouchPressed(event -> handlePopupBackButtonClick(2));
  }

  private void handlePopupBackButtonClick(int mode) {
    // Modes: 1 closes the popup, 2 goes from the menu-option list back to the first level, 3 goes
    // from product selection back to the menu-option list. Each mode rewires the back button to
    // the mode one level up.
    switch (mode) {
      case
          1:
        this.hide(); break;
      case
          2:
        popupTitle.setText(customerMainController.strings.getString("menuOptions.label.title1"));
        loadFirstMenu();
        backButton.setOnMouseClicked(event -> { if (!event.isSynthesized()) handlePopupBackButtonClick(1); });
        backButton.setOnTouchPressed(event -> handlePopupBackButtonClick(1));
        break;
      case
          3:
        getContent().remove(productSelectionMainAnchorPane);
        getContent().add(menuOptionMainFlowPane);

        bottomFlowPane.getChildren().removeAll(bottomFlowPane.getChildren());

        bottomFlowPane.getChildren().add(backButton);
        // bottomFlowPane was moved into productSelectionMainAnchorPane, and adding it there took
        // it out of this pane. It has to be inserted again at index 2, below the title and tiles.
        menuOptionMainFlowPane.getChildren().add(2, bottomFlowPane);

        backButton.setOnMouseClicked(event -> { if (!event.isSynthesized()) handlePopupBackButtonClick(2); });
        backButton.setOnTouchPressed(event -> handlePopupBackButtonClick(2));
        break;
    }
  }

  /**
   * Builds one of the two first-level tiles. A MENU tile opens the menu-option list. An INDIVIDUAL
   * tile closes the popup and orders the product alone.
   */
  private VBox createFirstLevelTile(TOP_LEVEL_TYPE type,
                                    double tileMinWidth,
                                    double tileMinHeight,
                                    Product product
  ) {
    double
        tileWidth =
        tileMinWidth; // Total width of the tile
    double
        tileHeight =
        tileMinHeight; // Total height of the tile
    int
        tileCornerRadius =
        50; // Radius for the rounded corners
    int
        borderWidth =
        1; // Width of the border
    // With a 1px border the content is 2px narrower and shorter than the tile, for example 406.51
    // inside a 408.51 tile.
    double
        internalTileWidth =
        tileWidth -
        (2 *
         borderWidth); // Width inside the border
    double
        internalTileHeight =
        tileHeight -
        (2 *
         borderWidth); // Height inside the border

    double
        imageHeight =
        (internalTileHeight *
         0.6d); // Image takes 60% of the internal tile height
    double
        imageWidth =
        (internalTileWidth *
         1.0d); // Image takes the full internal tile width

    double
        nameLabelTopAnchor =
        (imageHeight +
         5); // Distance from the top for the name label

    double
        buttonWidth =
        (tileWidth /
         3); // Width for each button

    VBox
        vBox =
        new VBox(5); // Create a VBox with a 5-pixel spacing

    vBox.setMinSize(tileWidth, tileHeight); // Set the tile size
    vBox.setMaxSize(tileWidth, tileHeight); // Set the tile size

    // Set the style of the VBox including the specified border color, width, and corner radius, and add a shadow effect
    vBox.setStyle("-fx-border-color: " +
                  " lightgray;\n" +
                  "  -fx-border-width: " +
                  borderWidth +
                  "px;\n" +
                  "  -fx-border-style: solid;\n" +
                  "  -fx-border-radius: " +
                  tileCornerRadius +
                  "px;\n" +
                  "  -fx-background-color: white;\n" +
                  "  -fx-background-radius: " +
                  tileCornerRadius +
                  "px;\n" +
                  "  -fx-effect: dropshadow( gaussian , rgba(0,0,0,0.75) , 4,0,0,2 );");

    // Create an AnchorPane to arrange components within the VBox
    AnchorPane
        anchorPane =
        new AnchorPane();
    anchorPane.setMaxSize(internalTileWidth, internalTileHeight);
    anchorPane.setMinSize(internalTileWidth, internalTileHeight);

    String
        filePath =
        "";
    if (type == TOP_LEVEL_TYPE.MENU) {
      if (product.getCategory() == 7) { // Ice cream category
        filePath = "/resources/images/iceCreamExtra.png";
      } else {
        filePath = "/resources/images/menu_generic.jpg";
      }
    } else if (type == TOP_LEVEL_TYPE.INDIVIDUAL) {
      filePath = product.getImageFilePath();
    }

    Image
        fullImage =
        imageFactory.create(filePath).get();

    // Crop the image to the right size
    ImageView
        imageView =
        ImageUtils.getCroppedImageView(fullImage, imageWidth, imageHeight);
    imageView.setPreserveRatio(true);
    imageView.setFitWidth(imageWidth);
    imageView.setFitHeight(imageHeight);

    // Round the top corners of the image to match the tile's corner radius
    imageView.setClip(ImageUtils.round(imageView, tileCornerRadius, tileCornerRadius, 0, 0));

    // Create a StackPane to center the image within the AnchorPane
    StackPane
        stackPane =
        new StackPane();
    stackPane.setAlignment(Pos.CENTER);
    AnchorPane.setTopAnchor(stackPane, 0.d);
    AnchorPane.setLeftAnchor(stackPane, 0.d);
    AnchorPane.setRightAnchor(stackPane, 0.d);
    stackPane.getChildren().add(imageView);

    String
        labelText =
        "";
    if (product.getCategory() == 7) {  // Ice cream category
      if (type == TOP_LEVEL_TYPE.MENU) {
        labelText = customerMainController.strings.getString("iceCream.label.iceCreamExtra");
      } else if (type == TOP_LEVEL_TYPE.INDIVIDUAL) {
        labelText = customerMainController.strings.getString("iceCream.label.iceCreamOnly");
      }
    } else {
      if (type == TOP_LEVEL_TYPE.MENU) {
        labelText = customerMainController.strings.getString("menuOptions.label.mealDeal");
      } else if (type == TOP_LEVEL_TYPE.INDIVIDUAL) {
        labelText = customerMainController.strings.getString("menuOptions.label.separateProduct");
      }
    }

    // Create a Label for the product name and configure its properties
    Label
        nameLabel =
        new Label(labelText);
    nameLabel.setFont(customerMainController.productTitleFont);
    nameLabel.setWrapText(true);
    nameLabel.setAlignment(Pos.CENTER);
    nameLabel.setTextAlignment(TextAlignment.CENTER);
    AnchorPane.setTopAnchor(nameLabel, nameLabelTopAnchor);
    AnchorPane.setBottomAnchor(nameLabel, 0d); // Set the space from the bottom
    AnchorPane.setLeftAnchor(nameLabel, 2.d);
    AnchorPane.setRightAnchor(nameLabel, 2.d);

    // Add the StackPane and name label to the AnchorPane
    anchorPane.getChildren().addAll(stackPane, nameLabel);

    // Add the AnchorPane to the VBox
    vBox.getChildren().add(anchorPane);
    vBox.setAlignment(Pos.CENTER);

    if (type == TOP_LEVEL_TYPE.MENU) {
      vBox.setOnMouseClicked(event -> { if (!event.isSynthesized()) loadMenus(); });
      vBox.setOnTouchPressed(event -> loadMenus());

    } else if (type == TOP_LEVEL_TYPE.INDIVIDUAL) {
      vBox.setOnMouseClicked(event ->
                             {
                               hide();
                               customerMainController.addProductToOrder(product);
                             });
    }

    // Building the first-level tiles points the back button's mouse handler at mode 1, which
    // closes the popup. loadMenus later switches it to mode 2.
    backButton.setOnMouseClicked(event -> handlePopupBackButtonClick(1));

    return vBox; // Return the construct
  }

  /**
   * Builds a menu-option tile with image, name and price. Choosing it opens group selection or
   * orders the option directly.
   */
  private VBox createMenuOptionTile(MenuOption menuOption,
                                    double tileMinWidth,
                                    double tileMinHeight
  ) {
    double
        tileWidth =
        tileMinWidth; // Total width of the tile
    double
        tileHeight =
        tileMinHeight; // Total height of the tile
    int
        tileCornerRadius =
        50; // Radius for the rounded corners
    int
        borderWidth =
        1; // Width of the border
    double
        internalTileWidth =
        tileWidth -
        (2 *
         borderWidth); // Width inside the border
    double
        internalTileHeight =
        tileHeight -
        (2 *
         borderWidth); // Height inside the border

    double
        imageHeight =
        (internalTileHeight *
         0.6d); // Image takes 60% of the internal tile height
    double
        imageWidth =
        (internalTileWidth *
         1.0d); // Image takes the full internal tile width

    double
        nameLabelTopAnchor =
        (imageHeight +
         5); // Distance from the top for the name label

    double
        buttonWidth =
        (tileWidth /
         3); // Width for each button

    VBox
        vBox =
        new VBox(5); // Create a VBox with a 5-pixel spacing

    vBox.setMinSize(tileWidth, tileHeight); // Set the tile size
    vBox.setMaxSize(tileWidth, tileHeight); // Set the tile size

    // Set the style of the VBox including the specified border color, width, and corner radius, and add a shadow effect
    vBox.setStyle("-fx-border-color: " +
                  " lightgray;\n" +
                  "  -fx-border-width: " +
                  borderWidth +
                  "px;\n" +
                  "  -fx-border-style: solid;\n" +
                  "  -fx-border-radius: " +
                  tileCornerRadius +
                  "px;\n" +
                  "  -fx-background-color: white;\n" +
                  "  -fx-background-radius: " +
                  tileCornerRadius +
                  "px;\n" +
                  "  -fx-effect: dropshadow( gaussian , rgba(0,0,0,0.75) , 4,0,0,2 );");

    // Create an AnchorPane to arrange components within the VBox
    AnchorPane
        anchorPane =
        new AnchorPane();
    anchorPane.setMaxSize(internalTileWidth, internalTileHeight);
    anchorPane.setMinSize(internalTileWidth, internalTileHeight);

    Image
        fullImage =
        imageFactory.create(menuOption.getImageFilePath()).get();

    // Crop the image to the right size
    ImageView
        imageView =
        ImageUtils.getCroppedImageView(fullImage, imageWidth, imageHeight);
    imageView.setPreserveRatio(true);
    imageView.setFitWidth(imageWidth);
    imageView.setFitHeight(imageHeight);

    // Round the top corners of the image to match the tile's corner radius
    imageView.setClip(ImageUtils.round(imageView, tileCornerRadius, tileCornerRadius, 0, 0));

    // Create a StackPane to center the image within the AnchorPane
    StackPane
        stackPane =
        new StackPane();
    stackPane.setAlignment(Pos.CENTER);
    AnchorPane.setTopAnchor(stackPane, 0.d);
    AnchorPane.setLeftAnchor(stackPane, 0.d);
    AnchorPane.setRightAnchor(stackPane, 0.d);
    stackPane.getChildren().add(imageView);

    // Create a Label for the product name and configure its properties
    Label
        nameLabel =
        new Label(menuOption.getName());
    nameLabel.setFont(customerMainController.productTitleFont);
    nameLabel.setWrapText(true);
    nameLabel.setAlignment(Pos.CENTER);
    nameLabel.setTextAlignment(TextAlignment.CENTER);
    AnchorPane.setTopAnchor(nameLabel, nameLabelTopAnchor);
    // The name stops 39px above the bottom, leaving a strip for the price label anchored 10px from
    // the bottom.
    AnchorPane.setBottomAnchor(nameLabel, 39d); // Set the space from the bottom
    AnchorPane.setLeftAnchor(nameLabel, 2.d);
    AnchorPane.setRightAnchor(nameLabel, 2.d);

    Label
        priceLabel =
        new Label();
    priceLabel.setText(FormatUtils.formatCurrency(menuOption.getPrice().doubleValue(),
                                                  customerMainController.activeConfig.getKioskInfo()
                                                      .getCurrency()
                                                      .getSymbol(customerMainController.activeConfig.getSelectedLocale())));
    priceLabel.setFont(customerMainController.priceLabelFont);
    priceLabel.setAlignment(Pos.CENTER_RIGHT);

    AnchorPane.setBottomAnchor(priceLabel, 10.d);
    AnchorPane.setRightAnchor(priceLabel, 20.d);

    // Add the StackPane, name label and price label to the AnchorPane
    anchorPane.getChildren().addAll(stackPane, nameLabel, priceLabel);

    // Add the AnchorPane to the VBox
    vBox.getChildren().add(anchorPane);
    vBox.setAlignment(Pos.CENTER);
    vBox.setOnMouseClicked(event -> { if (!event.isSynthesized()) handleMenuOptionSelection(menuOption); });
    vBox.setOnTouchPressed(event -> handleMenuOptionSelection(menuOption));

    return vBox; // Return the construct

  }

  /**
   * Options without additional groups are ordered at once. Otherwise the popup content is replaced
   * by a tab per group plus the main product, with the product grid of the current tab beside it.
   */
  private void handleMenuOptionSelection(MenuOption menuOption) {

    if (!menuOption.getAdditionalProductsGroups().isEmpty()) {

      StringProperty
          selectedTab =
          new SimpleStringProperty(menuOption.getAdditionalProductsGroups().get(0).getTitle());

      double
          leftPaneWidth =
          200.0;

      Label
          newTitle =
          new Label(); // Initialize new title
      newTitle.setText(customerMainController.strings.getString("menuOptions.label.title2"));
      newTitle.getStyleClass().add("popup-title"); // Apply CSS styling
      newTitle.setFont(customerMainController.popupTitleFont); // Set font
      newTitle.setMinWidth(popupMaxWidth); // Set minimum width
      newTitle.setAlignment(Pos.CENTER); // Center the title text
      AnchorPane.setTopAnchor(newTitle, 50.d); // 50px from top
      AnchorPane.setLeftAnchor(newTitle, 0.d); // No margin off the left edge
      AnchorPane.setRightAnchor(newTitle, 0.d); // No margin off the right edge

      OrderItem
          orderItem =
          new OrderItem(menuOption);

      // A fresh map for each opened option, so choices never carry over from another option.
      selectedAddProducts = FXCollections.observableHashMap();

      // A new button is stored in the field each time, so the handlers created in selectTab always
      // enable or disable the confirm button currently on screen.
      lastStepConfirmButton = new ConfirmButton();
      customerMainController.bindStringToLocale(lastStepConfirmButton,
                                                "menuOptions.button.confirm",
                                                customerMainController.titleFont);
      lastStepConfirmButton.setPrefWidth(296);
      lastStepConfirmButton.setPrefHeight(100);
      FontUtils.setIdealFont(lastStepConfirmButton, customerMainController.titleFont);

      lastStepConfirmButton.setDisable(true);
      lastStepConfirmButton.setOnMouseClicked(event -> {
        // Calculate the remaining price using Java Streams
        double
            remainingPrice =
            menuOption.getPrice() -
            menuOption.getAdditionalProductsPrices()
                .stream()
                .mapToDouble(ProductGroupsPrice::getPrice)
                .sum();

        ProductGroupsPrice
            tempPriceGroup =
            new ProductGroupsPrice();
        tempPriceGroup.setPrice(remainingPrice);

        Optional<Product>
            mainProductSubItem =
            allProducts.stream()
                .filter(p -> p.getId().equals(menuOption.getMainProduct().getId()))
                .findFirst();

        // If the main product id is not found in allProducts, no sub-items are added at all, but
        // the order item is still placed below.
        if (mainProductSubItem.isPresent()) {
          // Add the main product sub-item with the remaining price
          orderItem.addSubItem(new OrderItem(mainProductSubItem.get(),
                                             tempPriceGroup));
          // Add additional product sub-items
          for (String
              groupId :
              selectedAddProducts.keySet()) {

            // The "-1" entry stands for the main product, which was already added above with the
            // remaining price.
            if (!Objects.equals(groupId, "-1")) {

              String
                  productId =
                  selectedAddProducts.get(groupId);

              Optional<Product>
                  subItemProduct =
                  allProducts.stream()
                      .filter(p -> p.getId().equals(productId))
                      .findFirst();

              // Each selected group id needs a matching entry in getAdditionalProductsPrices().
              // get() throws NoSuchElementException when there is none.
              subItemProduct.ifPresent(product -> orderItem.addSubItem(new OrderItem(product,
                                                                                     menuOption.getAdditionalProductsPrices()
                                                                                         .stream()
                                                                                         .filter(g -> g.getProductsGroup().getId().equals(groupId))
                                                                                         .findFirst()
                                                                                         .get())));
            }
          }
        }

        hide();
        // Call addOrderItemToOrder
        customerMainController.addOrderItemToOrder(orderItem);
      });

      // Second back button returns to the menu option selection
      CancelButton secondBackButton = new CancelButton();
      customerMainController.bindStringToLocale(secondBackButton,
                                                "menuOptions.button.back",
                                                customerMainController.titleFont);
      secondBackButton.setPrefWidth(296);
      secondBackButton.setPrefHeight(100);
      FontUtils.setIdealFont(secondBackButton, customerMainController.titleFont);
      secondBackButton.setOnMouseClicked(event -> { if (!event.isSynthesized()) handlePopupBackButtonClick(3); });
      secondBackButton.setOnTouchPressed(event -> handlePopupBackButtonClick(3));

      bottomFlowPane.getChildren().removeAll(bottomFlowPane.getChildren());
      bottomFlowPane.getChildren().addAll(secondBackButton, lastStepConfirmButton);
      AnchorPane.setLeftAnchor(bottomFlowPane, 0.d); // No margin off the left edge
      AnchorPane.setRightAnchor(bottomFlowPane, 0.d); // No margin off the right edge
      AnchorPane.setBottomAnchor(bottomFlowPane, 50.d); // 50px from the bottom

      productSelectionMainAnchorPane = new AnchorPane();
      productSelectionMainAnchorPane.getStyleClass().add("popup-main-pane");
      productSelectionMainAnchorPane.setStyle("-fx-background-color: " +
                                              customerMainController.popupBackgroundColor +
                                              ";");
      productSelectionMainAnchorPane.setMinWidth(popupMinWidth);
      productSelectionMainAnchorPane.setMinHeight(popupMaxHeight);
      productSelectionMainAnchorPane.setMaxWidth(popupMaxWidth);
      productSelectionMainAnchorPane.setMaxHeight(popupMaxHeight);

      // Inner pane to hold product tiles
      lastStepInnerTilePane = new TilePane();
      lastStepInnerTilePane.setPadding(LayoutUtils.getInsets(10.d, 5.d, 10.d, 20.d));
      lastStepInnerTilePane.setStyle("-fx-background-color: " +
                                     customerMainController.popupBackgroundColor +
                                     ";");
      lastStepInnerTilePane.setPrefColumns(2);
      lastStepInnerTilePane.setHgap(20);
      lastStepInnerTilePane.setVgap(20);

      // Inner scroll pane for the product grid
      lastStepInnerScrollPane = new TouchScrollPane();
      lastStepInnerScrollPane.getStyleClass().add("edge-to-edge");
      lastStepInnerScrollPane.setStyle("    -fx-background-color: " +
                                       customerMainController.popupBackgroundColor +
                                       ";\n" +
                                       "-fx-background-radius: 10 10 10 10;\n" +
                                       "-fx-border-radius: 10 10 10 10;");
      lastStepInnerScrollPane.setContent(lastStepInnerTilePane);
      AnchorPane.setTopAnchor(lastStepInnerScrollPane, 230.d); // 230px from top
      AnchorPane.setBottomAnchor(lastStepInnerScrollPane, 230.d); // 230px from bottom
      // 220px from the left: the 200px tab column plus a 20px gap.
      AnchorPane.setLeftAnchor(lastStepInnerScrollPane,
                               leftPaneWidth +
                               20); // 200px + 20px spacing from left
      AnchorPane.setRightAnchor(lastStepInnerScrollPane, 10.d); // 10px from right

      FlowPane
          leftFlowPane =
          new FlowPane();

      leftFlowPane.setMinWidth(leftPaneWidth);
      leftFlowPane.setMaxWidth(leftPaneWidth);
      leftFlowPane.setOrientation(Orientation.VERTICAL);
      leftFlowPane.setAlignment(Pos.TOP_CENTER);
      leftFlowPane.setVgap(30);
      // The count covers only the additional groups. The main-product tab makes one more 200px
      // button, so a smaller gap lets the tabs fit between the top and bottom anchors.
      if (menuOption.getAdditionalProductsGroups().size() >= 5) {
        leftFlowPane.setVgap(20);
      }
      leftFlowPane.setStyle("    -fx-background-color: " +
                            customerMainController.popupBackgroundColor +
                            ";\n" +
                            "-fx-background-radius: 30 30 30 30;\n" +
                            "-fx-border-radius: 30 30 30 30;\n");

      AnchorPane.setTopAnchor(leftFlowPane, 230.d); // 230px from top
      AnchorPane.setBottomAnchor(leftFlowPane, 100.d); // 100px from bottom
      AnchorPane.setLeftAnchor(leftFlowPane, 10.d); // 10px from left

      String
          buttonStyle =
          "    -fx-background-color: " +
          customerMainController.activeConfig.getColors().getPrimary() +
          ";\n" +
          "-fx-background-radius: 30 30 30 30;\n" +
          "-fx-border-radius: 30 30 30 30;\n" +
          "-fx-font-size: 40px;\n" +
          "-fx-font-family: \"lobster\";\n";
      String
          buttonStyleUnselected =
          buttonStyle +
          "\n-fx-effect: dropshadow( gaussian , rgba(0,0,0,0.75) , 4,0,0,2 );";
      String
          buttonStyleSelected =
          buttonStyle +
          "\n-fx-effect: innershadow( gaussian , gray , 4,0,0,2 );";

      List<ProductsGroup>
          invalidGroups =
          new ArrayList<>();

      ProductsGroup
          mainProductGroup =
          new ProductsGroup();
      mainProductGroup.setId("-1");
      mainProductGroup.setTitle("Hlavní produkt");
      mainProductGroup.getProducts().add(orderItem.getMainProduct());

      ArrayList<ProductsGroup>
          newProductGroups =
          new ArrayList<>(menuOption.getAdditionalProductsGroups());
      newProductGroups.add(mainProductGroup);
      // The ids are compared as strings. "-1" sorts before any id that starts with a digit or
      // letter, so the main-product tab is normally listed first and chosen by get(0) below.
      newProductGroups.sort(Comparator.comparing(ProductsGroup::getId));

      // Pre-selects the main product under the pseudo-group id "-1". The map therefore starts at
      // size 1, and the confirm rule in selectTab counts the additional groups that get a tab plus one for this
      // entry. With 3 additional groups, confirm enables only once the map holds 4 keys.
      selectedAddProducts.put(mainProductGroup.getId(), orderItem.getMainProduct().getId());

      for (ProductsGroup
          productGroup :
          newProductGroups) {

        // A group with no enabled product gets no tab and is dropped from newProductGroups below.
        // selectTab would show nothing for it.
        if (productGroup != null && productGroup.getProducts().stream().anyMatch(Product::isEnabled)) {
          Button
              button =
              createSelectTabButton(productGroup.getTitle());
          button.setOnMouseClicked(event -> { if (!event.isSynthesized()) selectedTab.set(productGroup.getTitle()); });
          button.setOnTouchPressed(event -> selectedTab.set(productGroup.getTitle()));
          button.styleProperty()
              .bind(Bindings.createStringBinding(() -> selectedTab.get().equals(productGroup.getTitle())
                                                       ? buttonStyleSelected
                                                       : buttonStyleUnselected, selectedTab));

          // The binding observes the map itself, so the tab's tick appears as soon as a product of
          // that group is put.
          BooleanBinding
              containsKeyBinding =
              Bindings.createBooleanBinding(() -> selectedAddProducts.containsKey(productGroup.getId()),
                                            selectedAddProducts);

          // then() takes the ImageView held by the field at this moment, which
          // createSelectTabButton has just replaced with a fresh one. The button must therefore be
          // created before this bind. A node can be shown under only one parent, so each tab needs
          // its own tick and empty ImageView.
          button.graphicProperty().bind(Bindings.when(containsKeyBinding)
                                            .then(greenTickImageView)
                                            .otherwise(emptyImageView));

          leftFlowPane.getChildren().add(button);
        } else {
          invalidGroups.add(productGroup);
        }
      }

      newProductGroups.removeAll(invalidGroups);

      // Tabs are keyed by title, not id. If two groups share a title, findFirst always shows the
      // first one.
      selectedTab.addListener((observable, oldValue, newValue) ->
                              {
                                lastStepInnerTilePane.getChildren().clear();
                                ProductsGroup
                                    productGroup =
                                    newProductGroups.stream()
                                        .filter(g -> g.getTitle().equals(newValue))
                                        .findFirst()
                                        .orElse(null);
                                selectTab(productGroup, menuOption);
                              });

      // Create tiles for the selected tab
      ProductsGroup
          productGroup =
          newProductGroups.get(0);

      // The listener must already be registered here, because only a change of value runs
      // selectTab and fills the grid. Setting a title equal to the current value, which was
      // initialised at the top of this method, fires no change.
      selectedTab.set(productGroup.getTitle());

      // Add leftFlowPane, title, scroll pane and bottom buttons to productSelectionMainAnchorPane
      productSelectionMainAnchorPane.getChildren()
          .addAll(leftFlowPane, newTitle, lastStepInnerScrollPane, bottomFlowPane);

      // Add productSelectionMainAnchorPane to the popup's content
      getContent().remove(menuOptionMainFlowPane);
      getContent().add(productSelectionMainAnchorPane);
    } else {

      // No groups to choose, so the option is ordered directly without sub-items built here.
      OrderItem
          orderItem =
          new OrderItem(menuOption, false);
      hide();
      customerMainController.addOrderItemToOrder(orderItem);
    }
  }

  /**
   * Besides the button, this replaces greenTickImageView and emptyImageView with new instances for
   * the tab being built.
   */
  private Button createSelectTabButton(String title) {

    Image
        greenTickImage =
        imageFactory.create("/resources/images/green_tick_64.png").get();
    greenTickImageView = new ImageView();
    greenTickImageView.setImage(greenTickImage);
    greenTickImageView.setPreserveRatio(true);
    greenTickImageView.setFitWidth(60);
    greenTickImageView.setFitHeight(60);

    emptyImageView = new ImageView();
    emptyImageView.setFitWidth(60);
    emptyImageView.setFitHeight(60);

    Button
        button =
        new Button(title);

    button.setFocusTraversable(false);

    button.setMinWidth(200);
    button.setMaxWidth(200);
    button.setMinHeight(200);
    button.setMaxHeight(200);

    button.setGraphicTextGap(10);
    button.setContentDisplay(ContentDisplay.BOTTOM);
    button.setWrapText(true);
    button.setAlignment(Pos.TOP_CENTER);
    button.setTextAlignment(TextAlignment.CENTER);
    button.setPadding(new Insets(5.d, 2.d, 5.d, 2.d));
    return button;
  }

  /**
   * Fills the grid with the enabled products of one group and marks the one already chosen for it.
   * A null group or one without enabled products leaves the grid empty, since the listener has
   * already cleared it.
   */
  private void selectTab(ProductsGroup productGroup, MenuOption menuOption) {

    if (productGroup == null || productGroup.getProducts().stream().noneMatch(Product::isEnabled)) {
      return;
    }
    // Confirm stays disabled until every additional group with a tab plus the main-product entry
    // has a choice.
    long choicesNeeded = menuOption.getAdditionalProductsGroups().stream()
        .filter(g -> g != null && g.getProducts().stream().anyMatch(Product::isEnabled)).count() + 1;
    for (Product
        product :
        productGroup.getProducts()) {

      if (product.isEnabled()) {
        VBox
            tile =
            createProductTile(product);

        if (selectedAddProducts.get(productGroup.getId()) != null) {
          String
              selectedProductId =
              selectedAddProducts.get(productGroup.getId());

          if (selectedProductId.equals(product.getId())) {
            tile.getStyleClass().add("selected");
          }
        }

        // These handlers replace the ones createProductTile set on the tile. Choosing a product
        // here clears the "selected" class from every tile in the grid before marking this one.
        // The put overwrites any earlier choice, so each group holds at most one product.
        tile.setOnMouseClicked(event -> {
            if (event.isSynthesized()) return;
          lastStepInnerTilePane.getChildren().forEach(ch -> ch.getStyleClass().remove("selected"));

          selectedAddProducts.put(productGroup.getId(), product.getId());

          tile.getStyleClass().add("selected");

          lastStepConfirmButton.setDisable(selectedAddProducts.size() != choicesNeeded);
        });

        tile.setOnTouchPressed(event -> {
          lastStepInnerTilePane.getChildren().forEach(ch -> ch.getStyleClass().remove("selected"));

          selectedAddProducts.put(productGroup.getId(), product.getId());

          tile.getStyleClass().add("selected");

          lastStepConfirmButton.setDisable(selectedAddProducts.size() != choicesNeeded);
        });

        lastStepInnerTilePane.getChildren().add(tile);
      }
    }
  }

  /**
   * Fixed 325px product tile. The image takes 195px, the name starts at 200 and ends 39px above
   * the bottom, leaving 86px for it. The info button and tick share the bottom strip.
   */
  public VBox createProductTile(Product product) {
    // Fixed size values
    int
        tileWidth =
        325; // Total width of the tile
    int
        tileHeight =
        325; // Total height of the tile
    int
        tileCornerRadius =
        50; // Radius for the rounded corners
    int
        borderWidth =
        0; // Width of the border
    int
        nameLabelHeight =
        30; // Height of the name label
    int
        buttonHeight =
        30; // Height for the buttons

    int
        internalTileWidth =
        tileWidth -
        (2 *
         borderWidth); // Width inside the border
    int
        internalTileHeight =
        tileHeight -
        (2 *
         borderWidth); // Height inside the border

    double
        imageViewFitHeight =
        (internalTileHeight *
         0.6d); // Image takes 60% of the internal tile height
    double
        imageViewFitWidth =
        (internalTileWidth *
         1.0d); // Image takes the full internal tile width

    double
        nameLabelTopAnchor =
        (imageViewFitHeight +
         5); // Distance from the top for the name label

    double
        imageBottomAnchor =
        (internalTileHeight -
         imageViewFitHeight); // Distance from the bottom for the image

    int
        buttonWidth =
        (tileWidth /
         3); // Width for each button

    VBox
        vBox =
        new VBox(5); // Create a VBox with a 5-pixel spacing

    vBox.setMinSize(tileWidth, tileHeight); // Set the tile size
    vBox.setMaxSize(tileWidth, tileHeight); // Set the tile size

    // Set the style of the VBox including the specified border color, width, and corner radius
    vBox.setStyle("-fx-border-color: " +
                  " lightgray;\n" +
                  "  -fx-border-width: " +
                  borderWidth +
                  "px;\n" +
                  "  -fx-border-style: solid;\n" +
                  "  -fx-border-radius: " +
                  tileCornerRadius +
                  "px;\n" +
                  "  -fx-background-radius: " +
                  tileCornerRadius +
                  "px;");

    vBox.getStyleClass().add("product-vbox");

    // Create an AnchorPane to arrange components within the VBox
    AnchorPane
        anchorPane =
        new AnchorPane();
    anchorPane.setMaxSize(internalTileWidth, internalTileHeight);
    anchorPane.setMinSize(internalTileWidth, internalTileHeight);

    Image
        fullImage =
        imageFactory.create(product.getImageFilePath()).get();

    // Crop the image to the right size
    ImageView
        imageView =
        ImageUtils.getCroppedImageView(fullImage, imageViewFitWidth, imageViewFitHeight);
    imageView.setPreserveRatio(true);
    imageView.setFitWidth(imageViewFitWidth);
    imageView.setFitHeight(imageViewFitHeight);

    // Round the top corners of the image to match the tile's corner radius
    imageView.setClip(ImageUtils.round(imageView, tileCornerRadius, tileCornerRadius, 0, 0));

    // Create a StackPane to center the image within the AnchorPane
    StackPane
        stackPane =
        new StackPane();
    stackPane.setAlignment(Pos.CENTER);
    AnchorPane.setTopAnchor(stackPane, 0.d);
    AnchorPane.setLeftAnchor(stackPane, 0.d);
    AnchorPane.setRightAnchor(stackPane, 0.d);
    stackPane.getChildren().add(imageView);

    // Create a Label for the product name and configure its properties
    Label
        nameLabel =
        new Label(product.getName());
    nameLabel.setFont(customerMainController.productTitleFont);
    nameLabel.setWrapText(true);
    nameLabel.setAlignment(Pos.CENTER);
    nameLabel.setTextAlignment(TextAlignment.CENTER);
    AnchorPane.setTopAnchor(nameLabel, nameLabelTopAnchor);
    AnchorPane.setLeftAnchor(nameLabel, 2.d);
    AnchorPane.setRightAnchor(nameLabel, 2.d);
    AnchorPane.setBottomAnchor(nameLabel, 39d); // Set the space from the bottom

    Image
        tickImage =
        imageFactory.create("/resources/images/green_tick_64.png").get();
    ImageView
        tickImageView =
        new ImageView();
    tickImageView.setImage(tickImage);
    tickImageView.setPreserveRatio(true);
    tickImageView.setFitWidth(60);
    tickImageView.setFitHeight(60);
    AnchorPane.setBottomAnchor(tickImageView, 10.d);
    AnchorPane.setRightAnchor(tickImageView, 20.d);
    // The tick follows the tile's "selected" style class. It shows or hides whenever selectTab
    // adds or removes that class.
    tickImageView.visibleProperty().bind(Bindings.createBooleanBinding(() -> vBox.getStyleClass()
                                                                           .contains(
                                                                               "selected"), vBox.getStyleClass()));

    var
        infoButton =
        LayoutUtils.createCircleButton(20d, "/resources/images/info_32.png");
    infoButton.setAlignment(Pos.CENTER);
    infoButton.setOnMouseClicked(event -> {
        if (event.isSynthesized()) return;
      ProductDetailPopup
          detailPopup =
          new ProductDetailPopup(customerMainController);
      detailPopup.loadPopup(product);
      // Consuming the event keeps the tile's own click handler from also running, so opening the
      // details does not select the product.
      event.consume(); // Stop the event from propagating to the parent
    });
    infoButton.setOnTouchPressed(event -> {
      ProductDetailPopup
          detailPopup =
          new ProductDetailPopup(customerMainController);
      detailPopup.loadPopup(product);
      event.consume(); // Stop the event from propagating to the parent
    });
    AnchorPane.setBottomAnchor(infoButton, 10.d);
    AnchorPane.setLeftAnchor(infoButton, 20.d);

    // Add the StackPane, name label, info button and tick to the AnchorPane
    anchorPane.getChildren().addAll(stackPane, nameLabel, infoButton, tickImageView);

    // Add the AnchorPane to the VBox
    vBox.getChildren().add(anchorPane);
    vBox.setAlignment(Pos.CENTER);
    vBox.setOnMouseClicked(event -> { if (!event.isSynthesized()) handleProductSelection(product); });
    vBox.setOnTouchPressed(event -> handleProductSelection(product));

    return vBox; // Return the construct
  }

  private void handleProductSelection(Product product) {

  }

  /**
   * Removes this popup from the open-popup list that loadPopup added it to, before it closes.
   */
  @Override
  public void hide() {
    customerMainController.activeConfig.getOpenedPopups().remove(this);
    super.hide();
    customerMainController.refreshMenuOptionsPopup();
  }

  /**
   * The field initializer already gives a working factory when the popup is built with new. This
   * setter replaces it.
   */
  @Autowired
  public void setImageFactory(ImageFactory imageFactory) {
    this.imageFactory = imageFactory;
  }
}
