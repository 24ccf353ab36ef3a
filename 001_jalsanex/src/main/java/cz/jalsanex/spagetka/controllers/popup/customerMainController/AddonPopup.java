/*
 * Shows a touch-friendly addon picker over the main stage. loadPopup stores the categories and the
 * decision callback, clears the previous selection, builds the category tabs and shows the popup.
 * A StringProperty holding the selected category id drives the tab styles and decides which
 * products fill the tile grid. The observable selectedProducts list drives the confirm button's
 * disabled state and every tick mark. Tapping a tile toggles its product, first asking the main
 * controller for a variant when the product has selectable ones; confirm passes a copy of the
 * selection to the callback, and closing through hide passes an empty list unless a decision was
 * already sent.
 */
package cz.jalsanex.spagetka.controllers.popup.customerMainController;

import cz.jalsanex.spagetka.controllers.CustomerBaseController;
import cz.jalsanex.spagetka.controllers.CustomerMainController;
import cz.jalsanex.spagetka.factory.ImageFactory;
import cz.jalsanex.spagetka.models.AddonCategory;
import cz.jalsanex.spagetka.models.AddonCategoryProduct;
import cz.jalsanex.spagetka.models.Product;
import cz.jalsanex.spagetka.models.config.ScreenResolution;
import cz.jalsanex.spagetka.models.gui.buttons.CancelButton;
import cz.jalsanex.spagetka.models.gui.buttons.ConfirmButton;
import cz.jalsanex.spagetka.models.gui.panes.TouchScrollPane;
import cz.jalsanex.spagetka.utils.FontUtils;
import cz.jalsanex.spagetka.utils.FormatUtils;
import cz.jalsanex.spagetka.utils.ImageUtils;
import cz.jalsanex.spagetka.utils.LayoutUtils;
import cz.jalsanex.spagetka.utils.ResourceHelper;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import javafx.beans.binding.Bindings;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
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

/**
 * Popup pro vyber doplnku rozdelenych do kategorii. Pokud je kategorii vice, prepinaji se
 * zalozkami vlevo; vysledny vyber se preda callbacku z {@link #loadPopup}.
 */
public class AddonPopup extends Popup {

   /**
    * Supplies the config, fonts, colours, localized strings, addon service and variant chooser
    * that every build step reads from.
    */
   private final CustomerMainController customerMainController;
   private final AnchorPane mainAnchorPane = new AnchorPane();
   private final Label popupTitle = new Label();
   private final FlowPane categoriesFlowPane = new FlowPane();
   private final FlowPane bottomFlowPane = new FlowPane();
   private final TilePane productsTilePane = new TilePane();
   private final TouchScrollPane productsScrollPane = new TouchScrollPane();
   private final ConfirmButton confirmButton = new ConfirmButton();
   private final CancelButton skipButton = new CancelButton();

   /**
    * Current picks, at most one per product id, because toggleProduct removes an existing entry
    * before it can add one. The list is observable, so the confirm button's disable binding and
    * the tick bindings on tiles and tabs recompute on every add or remove.
    */
   private final ObservableList<AddonSelection> selectedProducts =
         FXCollections.observableArrayList();

   private final ImageFactory imageFactory = new ImageFactory(new ResourceHelper());

   /**
    * A 110 px tab image leaves room for the wrapped category name inside the fixed 200x200 tab
    * button.
    */
   private static final double TAB_IMAGE_SIZE = 110;
   private static final double TAB_TICK_SIZE = 36;
   private final double popupWidth;
   private final double popupHeight;
   private final double leftPaneWidth = 200;
   private final String tabButtonStyleSelected;
   private final String tabButtonStyleUnselected;

   /**
    * Empty until loadPopup replaces it; loadCategories reads it on each opening.
    */
   private List<AddonCategory> addonCategories = List.of();
   private Consumer<List<AddonSelection>> onDecision;
   /**
    * Keeps the callback to at most one call per opening; loadPopup resets it to false.
    */
   private boolean decisionSent;

   public AddonPopup(CustomerMainController customerMainController) {
      this.customerMainController = customerMainController;
      ScreenResolution resolution = customerMainController.activeConfig.getDisplayConfig()
            .getResolution();
      // The popup takes 89% of the configured screen in each dimension, so a 1920x1080 resolution
      // gives 1708.8 x 961.2.
      popupWidth = resolution.getWidth() * 0.89;
      popupHeight = resolution.getHeight() * 0.89;
      String buttonStyle =
            """
                      -fx-background-color: %s;
                  -fx-background-radius: 30 30 30 30;
                  -fx-border-radius: 30 30 30 30;
                  -fx-font-size: 32px;
                  -fx-font-family: \"lobster\";
                  """.formatted(customerMainController.activeConfig.getColors().getPrimary());
      // Both tab styles share the base colour, radius and font and differ only in the effect: idle
      // tabs get an outer drop shadow, and the selected tab gets an inner shadow so it looks
      // pressed.
      tabButtonStyleUnselected = buttonStyle + """

            -fx-effect: dropshadow( gaussian , rgba(0,0,0,0.75) , 4,0,0,2 );""";
      tabButtonStyleSelected =
            buttonStyle + """

                  -fx-effect: innershadow( gaussian , gray , 4,0,0,2 );""";
      // popupWidth and popupHeight are assigned above because setupMainPane and setupTitle read
      // them. All setup must finish before the configured nodes are added to the anchor pane.
      setupMainPane();
      setupTitle();
      setupCategoriesPane();
      setupProductsPane();
      setupButtons();
      mainAnchorPane.getChildren()
            .addAll(popupTitle,
                  categoriesFlowPane,
                  productsScrollPane,
                  bottomFlowPane);
      getContent().add(mainAnchorPane);
      // With auto-hide off, a touch outside the popup does not close it; the skip and confirm
      // buttons close it through hide.
      setAutoHide(false);
   }

   private void setupMainPane() {
      mainAnchorPane.getStyleClass().add("popup-main-pane");
      mainAnchorPane.setStyle("-fx-background-color: " +
                              customerMainController.popupBackgroundColor + ";");
      // Equal min and max sizes pin the pane to the computed popup size, whatever its content
      // wants.
      mainAnchorPane.setMinSize(popupWidth, popupHeight);
      mainAnchorPane.setMaxSize(popupWidth, popupHeight);
   }

   private void setupTitle() {
      popupTitle.getStyleClass().add("popup-title");
      popupTitle.setFont(customerMainController.popupTitleFont);
      popupTitle.setMinWidth(popupWidth);
      popupTitle.setAlignment(Pos.CENTER);
      popupTitle.setWrapText(true);
      popupTitle.setTextAlignment(TextAlignment.CENTER);
      // The title spans the full width at 50 px from the top and wraps long localized text.
      AnchorPane.setTopAnchor(popupTitle, 50.0);
      AnchorPane.setLeftAnchor(popupTitle, 0.0);
      AnchorPane.setRightAnchor(popupTitle, 0.0);
   }

   private void setupCategoriesPane() {
      categoriesFlowPane.setMinWidth(leftPaneWidth);
      categoriesFlowPane.setMaxWidth(leftPaneWidth);
      categoriesFlowPane.setOrientation(Orientation.VERTICAL);
      categoriesFlowPane.setAlignment(Pos.TOP_CENTER);
      categoriesFlowPane.setVgap(30);
      categoriesFlowPane.setStyle("""
                -fx-background-color: %s;
            -fx-background-radius: 30 30 30 30;
            -fx-border-radius: 30 30 30 30;
            """.formatted(customerMainController.popupBackgroundColor));
      // Uses the same 230 px top and bottom anchors as the product scroll pane, so the tab column
      // and the grid line up between the title and the button row.
      AnchorPane.setTopAnchor(categoriesFlowPane, 230.0);
      AnchorPane.setBottomAnchor(categoriesFlowPane, 230.0);
      AnchorPane.setLeftAnchor(categoriesFlowPane, 10.0);
   }

   private void setupProductsPane() {
      productsTilePane.setPadding(LayoutUtils.getInsets(10.0, 5.0, 10.0, 20.0));
      productsTilePane.setStyle("-fx-background-color: " +
                                customerMainController.popupBackgroundColor + ";");
      // Prefers two columns of the fixed 325 px tiles built in createProductTile.
      productsTilePane.setPrefColumns(2);
      productsTilePane.setHgap(20);
      productsTilePane.setVgap(20);

      productsScrollPane.getStyleClass().add("edge-to-edge");
      productsScrollPane.setStyle("""
                -fx-background-color: %s;
            -fx-background-radius: 10 10 10 10;
            -fx-border-radius: 10 10 10 10;""".formatted(customerMainController.popupBackgroundColor));
      productsScrollPane.setContent(productsTilePane);
      // The left anchor is set in loadCategories, because it depends on whether the tab column is
      // shown.
      AnchorPane.setTopAnchor(productsScrollPane, 230.0);
      AnchorPane.setBottomAnchor(productsScrollPane, 230.0);
      AnchorPane.setRightAnchor(productsScrollPane, 10.0);
   }

   private void setupButtons() {
      customerMainController.bindStringToLocale(confirmButton, "addons.button.confirm",
            customerMainController.titleFont);
      confirmButton.setPrefWidth(400);
      confirmButton.setPrefHeight(100);
      FontUtils.setIdealFont(confirmButton, customerMainController.titleFont);
      // Confirm stays disabled while nothing is selected, so the confirm path never hands the
      // callback an empty list; an empty list comes from hide.
      confirmButton.disableProperty().bind(Bindings.isEmpty(selectedProducts));
      // Mouse clicks synthesized from a touch are ignored, because the touch-pressed handler below
      // already reacted to that touch.
      confirmButton.setOnMouseClicked(event -> { if (!event.isSynthesized()) confirmSelection(); });
      confirmButton.setOnTouchPressed(event -> confirmSelection());

      customerMainController.bindStringToLocale(skipButton, "addons.button.skip",
            customerMainController.titleFont);
      skipButton.setPrefWidth(400);
      skipButton.setPrefHeight(100);
      FontUtils.setIdealFont(skipButton, customerMainController.titleFont);
      // Skip only hides; hide then sends the empty decision.
      skipButton.setOnMouseClicked(event -> { if (!event.isSynthesized()) hide(); });
      skipButton.setOnTouchPressed(event -> hide());

      bottomFlowPane.setOrientation(Orientation.HORIZONTAL);
      bottomFlowPane.setHgap(50);
      bottomFlowPane.setAlignment(Pos.CENTER);
      bottomFlowPane.getChildren()
            .addAll(skipButton, confirmButton); // skip vlevo, confirm vpravo
      AnchorPane.setLeftAnchor(bottomFlowPane, 0.0);
      AnchorPane.setRightAnchor(bottomFlowPane, 0.0);
      // The button row spans the full width, centred, 50 px above the bottom edge.
      AnchorPane.setBottomAnchor(bottomFlowPane, 50.0);
   }

   /**
    * Naplni popup doplnky, prizpusobi texty a ukaze se nad hlavnim oknem.
    */
   public void loadPopup(List<AddonCategory> addonCategories,
         Consumer<List<AddonSelection>> onDecision) {
      // Each press anywhere in the popup updates the shared static
      // CustomerBaseController.lastPressTime. Event filters run during the capturing phase, so
      // they record presses before buttons and tiles handle them.
      addEventFilter(MouseEvent.MOUSE_PRESSED, (MouseEvent event) -> {
         CustomerBaseController.lastPressTime = System.currentTimeMillis();
      });
      addEventFilter(TouchEvent.TOUCH_PRESSED, (TouchEvent event) -> {
         CustomerBaseController.lastPressTime = System.currentTimeMillis();
      });
      // Registers this popup in the config's list of opened popups; hide removes it again.
      customerMainController.activeConfig.getOpenedPopups().add(this);
      this.addonCategories = addonCategories;
      this.onDecision = onDecision;
      // Cleared so that this opening can deliver its own decision, even if an earlier opening
      // already sent one.
      decisionSent = false;
      selectedProducts.clear(); // kazde otevreni zacina bez vyberu
      popupTitle.setText(customerMainController.strings.getString("addons.label.title"));
      // Must run after addonCategories is assigned, since it builds the tabs from that list.
      loadCategories();
      show(customerMainController.stage);
      // Focuses the main anchor pane, the only content node added in the constructor.
      getContent().get(0).requestFocus();
   }

   private void loadCategories() {
      categoriesFlowPane.getChildren().clear();
      productsTilePane.getChildren().clear();
      // A fresh property on each load, so tab buttons and style bindings from an earlier opening
      // share no state with the new tabs.
      StringProperty selectedCategoryId = new SimpleStringProperty();
      // With a single category, the tab column is hidden and unmanaged, and the grid's left anchor
      // drops from leftPaneWidth + 20 = 220 to 10, so the products use the freed width.
      boolean showTabs = addonCategories.size() > 1;
      categoriesFlowPane.setVisible(showTabs);
      categoriesFlowPane.setManaged(showTabs);
      AnchorPane.setLeftAnchor(productsScrollPane, showTabs ? leftPaneWidth + 20 : 10.0);
      if (showTabs) {
         for (AddonCategory addonCategory : addonCategories) {
            categoriesFlowPane.getChildren()
                  .add(createCategoryTabButton(addonCategory, selectedCategoryId));
         }
      }
      // Zmena vybrane kategorie zobrazi jeji produkty; na zacatku je vybrana prvni kategorie.
      selectedCategoryId.addListener(
            (obs, oldValue, newValue) -> showCategoryProducts(newValue));
      // Setting the id after the listener is attached fires it, because the new property starts
      // null, and that fills the grid with the first category's products. At least one category is
      // required, since get(0) on an empty list throws IndexOutOfBoundsException.
      selectedCategoryId.set(addonCategories.get(0).getId());
   }

   private Button createCategoryTabButton(AddonCategory addonCategory,
         StringProperty selectedCategoryId) {
      Button button = new Button(addonCategory.getName());
      button.setFocusTraversable(false);
      button.setMinSize(200, 200);
      button.setMaxSize(200, 200);
      button.setGraphicTextGap(6.0);
      button.setContentDisplay(ContentDisplay.BOTTOM);
      button.setWrapText(true);
      button.setAlignment(Pos.TOP_CENTER);
      button.setTextAlignment(TextAlignment.CENTER);
      button.setPadding(new Insets(5.0, 2.0, 5.0, 2.0));
      // Tapping a tab only changes the shared property; the listener from loadCategories swaps the
      // grid, and the style bindings restyle the tabs.
      button.setOnMouseClicked(event -> { if (!event.isSynthesized()) selectedCategoryId.set(addonCategory.getId()); });
      button.setOnTouchPressed(event -> selectedCategoryId.set(addonCategory.getId()));
      // Re-evaluated on every change of selectedCategoryId, so the tab whose id equals the
      // property gets the pressed style and the others get the raised style.
      button.styleProperty().bind(Bindings.createStringBinding(() ->
            addonCategory.getId().equals(selectedCategoryId.get())
                  ? tabButtonStyleSelected
                  : tabButtonStyleUnselected,
            selectedCategoryId));
      button.setGraphic(createCategoryTabGraphic(addonCategory));
      return button;
   }

   /**
    * Matches by product id. If another category lists the same product, selecting it there also
    * ticks this tab.
    */
   private boolean hasSelectionIn(AddonCategory addonCategory) {
      // Kategorie, ze ktere je vybran aspon jeden produkt, dostane v zalozce zelenou fajfku.
      List<String> categoryProductIds = addonCategory.getAvailableProducts().stream()
            .map(addonProduct -> addonProduct.getProduct().getId())
            .toList();
      return selectedProducts.stream()
            .anyMatch(selected -> categoryProductIds.contains(
                  selected.addonProduct().getProduct().getId()));
   }

   /**
    * Rebuilds the grid from scratch on each tab switch, in the order returned by
    * addonService.getSortedProducts. An id that matches no category leaves the grid empty.
    */
   private void showCategoryProducts(String addonCategoryId) {
      productsTilePane.getChildren().clear();
      AddonCategory addonCategory = addonCategories.stream()
            .filter(c -> c.getId().equals(addonCategoryId))
            .findFirst()
            .orElse(null);
      if (addonCategory == null) {
         return;
      }
      for (AddonCategoryProduct addonProduct : customerMainController.addonService.getSortedProducts(
            addonCategory)) {
         productsTilePane.getChildren().add(createProductTile(addonProduct));
      }
   }

   private VBox createProductTile(AddonCategoryProduct addonProduct) {
      Product product = addonProduct.getProduct();
      // A fixed 325x325 tile: the image takes the top 60% (195 px), and the name label starts 5 px
      // below it, at 200 px.
      int tileWidth = 325;
      int tileHeight = 325;
      int tileCornerRadius = 50;
      double imageViewFitHeight = tileHeight * 0.6;
      double imageViewFitWidth = tileWidth;
      VBox vBox = new VBox(5.0);
      vBox.setMinSize(tileWidth, tileHeight);
      vBox.setMaxSize(tileWidth, tileHeight);
      vBox.setStyle(
            """
            -fx-border-color:  lightgray;
              -fx-border-width: 0px;
              -fx-border-style: solid;
              -fx-border-radius: %spx;
              -fx-background-radius: %spx;"""
                  .formatted(tileCornerRadius, tileCornerRadius));
      vBox.getStyleClass().add("product-vbox");
      AnchorPane anchorPane = new AnchorPane();
      anchorPane.setMinSize(tileWidth, tileHeight);
      anchorPane.setMaxSize(tileWidth, tileHeight);
      ImageView imageView = ImageUtils.getCroppedImageView(
            imageFactory.create(product.getImageFilePath()).get(),
            imageViewFitWidth,
            imageViewFitHeight);
      imageView.setPreserveRatio(true);
      imageView.setFitWidth(imageViewFitWidth);
      imageView.setFitHeight(imageViewFitHeight);
      // round the imageView only at the top corners
      imageView.setClip(
            ImageUtils.round(imageView, tileCornerRadius, tileCornerRadius, 0, 0));
      StackPane stackPane = new StackPane();
      stackPane.setAlignment(Pos.CENTER);
      AnchorPane.setTopAnchor(stackPane, 0.0);
      AnchorPane.setLeftAnchor(stackPane, 0.0);
      AnchorPane.setRightAnchor(stackPane, 0.0);
      stackPane.getChildren().add(imageView);
      // Uses the short name when it is non-null and non-empty, otherwise the full product name.
      Label nameLabel = new Label(product.getShortName() != null
                                  && !product.getShortName().isEmpty()
            ? product.getShortName()
            : product.getName());
      nameLabel.setFont(customerMainController.productTitleFont);
      nameLabel.setWrapText(true);
      nameLabel.setAlignment(Pos.CENTER);
      nameLabel.setTextAlignment(TextAlignment.CENTER);
      AnchorPane.setTopAnchor(nameLabel, imageViewFitHeight + 5);
      AnchorPane.setLeftAnchor(nameLabel, 2.0);
      AnchorPane.setRightAnchor(nameLabel, 2.0);
      // The 39 px bottom anchor keeps the wrapped name above the price and tick row, which sits 10
      // px from the bottom.
      AnchorPane.setBottomAnchor(nameLabel, 39.0);
      // Formats the actual price with the currency symbol for the currently selected locale.
      Label priceLabel = new Label(FormatUtils.formatCurrency(
            product.getActualPrice().doubleValue(),
            customerMainController.activeConfig.getKioskInfo()
                  .getCurrency()
                  .getSymbol(customerMainController.activeConfig.getSelectedLocale())));
      priceLabel.setFont(customerMainController.priceLabelFont);
      AnchorPane.setBottomAnchor(priceLabel, 10.0);
      AnchorPane.setLeftAnchor(priceLabel, 20.0);
      ImageView tickImageView = createTickImageView();
      AnchorPane.setBottomAnchor(tickImageView, 10.0);
      AnchorPane.setRightAnchor(tickImageView, 20.0);
      // fajfka je videt, dokud je produkt ve vyberu
      tickImageView.visibleProperty()
            .bind(Bindings.createBooleanBinding(() -> isSelected(product), selectedProducts));
      anchorPane.getChildren().addAll(stackPane, nameLabel, priceLabel, tickImageView);
      vBox.getChildren().add(anchorPane);
      vBox.setAlignment(Pos.CENTER);
      // Tapping the tile toggles its product; the synthesized-click check stops one tap from
      // toggling twice and undoing itself.
      vBox.setOnMouseClicked(event -> { if (!event.isSynthesized()) toggleProduct(addonProduct, vBox); });
      vBox.setOnTouchPressed(event -> toggleProduct(addonProduct, vBox));
      // Tiles are rebuilt on every tab switch, so a product already in the selection needs the
      // selected style class here, alongside its tick binding.
      if (isSelected(product)) {
         vBox.getStyleClass()
               .add("selected");
      }
      return vBox;
   }


   private boolean isSelected(Product product) {
      return findSelection(product).isPresent();
   }

   /**
    * Identity is the product id, not the AddonSelection record. This lets a selection made with a
    * variant be found again when the same product is tapped.
    */
   private Optional<AddonSelection> findSelection(Product product) {
      return selectedProducts.stream()
            .filter(selected -> selected.addonProduct().getProduct().getId().equals(
                  product.getId()))
            .findFirst();
   }

   /**
    * A second tap removes the existing selection for that product id, including its variant. A
    * first tap adds the product directly only when findSelectableVariants returns an empty list;
    * otherwise the selection waits for the variant chooser.
    */
   private void toggleProduct(AddonCategoryProduct addonProduct, VBox tile) {
      Product product = addonProduct.getProduct();
      Optional<AddonSelection> alreadySelected = findSelection(product);
      if (alreadySelected.isPresent()) { // dalsi klik na stejny produkt odznaci
         selectedProducts.remove(alreadySelected.get());
         tile.getStyleClass()
               .remove("selected");
         return;
      }
      if (customerMainController.findSelectableVariants(product).isEmpty()) {
         selectedProducts.add(new AddonSelection(addonProduct, null));
         tile.getStyleClass()
               .add("selected");
      } else { // produkt s variantami se vybere az po zvoleni varianty
         askForVariant(addonProduct, tile);
      }
   }

   private void askForVariant(AddonCategoryProduct addonProduct, VBox tile) {
      Node content = getContent().get(0);
      // The whole popup content is disabled while the variant chooser is open, so no other tile or
      // button reacts. The callback re-enables it before checking the result, so a cancelled
      // choice (null variant) also unlocks the popup.
      content.setDisable(true);
      customerMainController.openVariantSelectionForAddon(addonProduct.getProduct(), variant -> {
         content.setDisable(false);
         if (variant == null) {
            return; // zrusil variantu → produkt zustane nevybrany
         }
         selectedProducts.add(new AddonSelection(addonProduct, variant));
         tile.getStyleClass()
               .add("selected");
      });
   }

   private ImageView createTickImageView() {
      ImageView imageView =
            new ImageView(imageFactory.create("/resources/images/green_tick_64.png").get());
      imageView.setPreserveRatio(true);
      imageView.setFitWidth(60.0);
      imageView.setFitHeight(60.0);
      return imageView;
   }

   /**
    * Grafika zalozky kategorie: obrazek kategorie s fajfkou v pravem dolnim rohu, ktera je
    * videt, kdyz je z kategorie neco vybrane.
    */
   private Node createCategoryTabGraphic(AddonCategory addonCategory) {
      ImageView tick = createTickImageView();
      // Overrides the 60 px size set by createTickImageView, so the tick fits the 110 px tab
      // graphic.
      tick.setFitWidth(TAB_TICK_SIZE);
      tick.setFitHeight(TAB_TICK_SIZE);
      // Recomputed whenever selectedProducts changes, so the tab tick appears or disappears as
      // products are toggled in any category.
      tick.visibleProperty().bind(Bindings.createBooleanBinding(
            () -> hasSelectionIn(addonCategory), selectedProducts));
      String imagePath = customerMainController.addonService.getImageFilePath(addonCategory);
      // A null or blank path skips the image factory. The factory may also return an empty
      // Optional, and both cases fall back to the bare tick.
      Optional<Image> image = imagePath != null && !imagePath.isBlank()
            ? imageFactory.create(imagePath)
            : Optional.empty();
      if (image.isEmpty()) {
         return tick; // bez obrazku zustava samostatna fajfka
      }
      ImageView imageView = new ImageView(image.get());
      imageView.setPreserveRatio(true);
      imageView.setFitWidth(TAB_IMAGE_SIZE);
      imageView.setFitHeight(TAB_IMAGE_SIZE);
      StackPane graphic = new StackPane(imageView, tick);
      graphic.setMinSize(TAB_IMAGE_SIZE, TAB_IMAGE_SIZE);
      graphic.setPrefSize(TAB_IMAGE_SIZE, TAB_IMAGE_SIZE);
      StackPane.setAlignment(tick, Pos.BOTTOM_RIGHT);
      return graphic;
   }

   // Event handlers
   private void confirmSelection() {
      // Passes an unmodifiable copy, so clearing selectedProducts on the next loadPopup does not
      // change the list the callback received. The hide that follows also calls sendDecision, but
      // decisionSent makes that call return early.
      sendDecision(List.copyOf(selectedProducts));
      hide();
   }

   /**
    * Preda rozhodnuti callbacku nejvyse jednou za otevreni popupu; pri zruseni se posila
    * prazdny seznam.
    */
   private void sendDecision(List<AddonSelection> products) {
      // A null callback turns every decision into a no-op.
      if (decisionSent || onDecision == null) {
         return;
      }
      // The flag is set before accept, so a hide triggered from inside the callback cannot send a
      // second, empty decision.
      decisionSent = true;
      onDecision.accept(products);
   }

   @Override
   public void hide() {
      // Unregisters the popup first, then sends the empty decision when none was sent yet, closes
      // the window, and finally lets the main controller run refreshAddonPopup.
      customerMainController.activeConfig.getOpenedPopups().remove(this);
      sendDecision(List.of()); // projde jen, kdyz odpoved jeste nebyla odeslana
      super.hide();
      customerMainController.refreshAddonPopup();
   }
}
