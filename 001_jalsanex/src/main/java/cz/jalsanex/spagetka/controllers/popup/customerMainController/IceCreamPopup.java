/*
 * Shows a product-options popup with two screens. The first screen offers two tiles: one adds the
 * product to the order straight away, and the other opens a screen for choosing free variants. The
 * variant screen lists each usable variant category as a button on the left and that category's
 * enabled variants as tiles on the right. selectedAddProducts records at most one variant id per
 * category id, and the confirm button unlocks only when every category has an entry. Callers
 * construct the popup once and then call loadPopup(product) for each product. Every close goes
 * through hide(), which deregisters the popup and asks the controller to refresh it.
 */
package cz.jalsanex.spagetka.controllers.popup.customerMainController;

import cz.jalsanex.spagetka.controllers.CustomerBaseController;
import cz.jalsanex.spagetka.controllers.CustomerMainController;
import cz.jalsanex.spagetka.factory.ImageFactory;
import cz.jalsanex.spagetka.models.OrderItem;
import cz.jalsanex.spagetka.models.Product;
import cz.jalsanex.spagetka.models.ProductFreeVariant;
import cz.jalsanex.spagetka.models.ProductFreeVariantCategory;
import cz.jalsanex.spagetka.models.gui.buttons.CancelButton;
import cz.jalsanex.spagetka.models.gui.buttons.ConfirmButton;
import cz.jalsanex.spagetka.models.gui.panes.TouchScrollPane;
import cz.jalsanex.spagetka.utils.FontUtils;
import cz.jalsanex.spagetka.utils.FormatUtils;
import cz.jalsanex.spagetka.utils.ImageUtils;
import cz.jalsanex.spagetka.utils.LayoutUtils;
import cz.jalsanex.spagetka.utils.ResourceHelper;

import java.util.ArrayList;
import java.util.List;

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

public class IceCreamPopup extends Popup {

    /**
     * Owner supplying services, fonts, strings, the stage and the active configuration. Confirmed
     * or plain order items are also handed back to it.
     */
    private CustomerMainController customerMainController;

    /**
     * Root of the first screen, holding the title, the two top tiles and the bottom button row. It
     * is built once in the constructor and swapped back in by back-button mode 3.
     */
    private FlowPane variantsMainFlowPane = new FlowPane();
    /**
     * Root of the variant screen. loadVariants replaces it with a new pane each time it runs.
     */
    private AnchorPane productSelectionMainAnchorPane = new AnchorPane();
    /**
     * Button row shared by both screens. Because a JavaFX node can have only one parent, adding it
     * to the variant pane removes it from the first screen, so mode 3 must reinsert it there.
     */
    private FlowPane bottomFlowPane = new FlowPane();
    private Label popupTitle = new Label();
    private TilePane topTilePane = new TilePane();

    /**
     * Back button of the first screen. Its handlers are reassigned by the back-button modes and by
     * createFirstLevelTile.
     */
    private CancelButton backButton = new CancelButton();


    /**
     * Tile and popup sizes, derived once in the constructor from the display resolution.
     */
    private double tileMinWidth;
    private double tileMinHeight;
    private double popupMinWidth;
    private double popupMinHeight;
    private double popupMaxWidth;
    private double popupMaxHeight;


    /**
     * Categories of the current product, stored by loadPopup. selectTab compares the selection
     * count against the size of this list.
     */
    private List<ProductFreeVariantCategory> variantCategories;
    private TilePane lastStepInnerTilePane;
    private TouchScrollPane lastStepInnerScrollPane;
    /**
     * Maps category id to the chosen variant id for the open variant screen. It is recreated on
     * every loadVariants call, so earlier choices are dropped.
     */
    private ObservableMap<String, String> selectedAddProducts;
    private ConfirmButton lastStepConfirmButton;
    private Product product;
    /**
     * Every free variant, loaded once at construction. The confirm handler resolves selected ids
     * against this list.
     */
    private List<ProductFreeVariant> allProductVariants;
    private final ImageFactory imageFactory = new ImageFactory(new ResourceHelper());


    /**
     * Builds the first screen once. Later loadPopup calls only refill its tiles and reuse the same
     * nodes.
     */
    public IceCreamPopup(CustomerMainController customerMainController) {
        this.customerMainController = customerMainController;

        allProductVariants = customerMainController.productFreeVariantService.findAll();

        customerMainController.bindStringToLocale(backButton, "iceCream.button.back", customerMainController.titleFont);
        backButton.setPrefWidth(296);
        backButton.setPrefHeight(100);
        FontUtils.setIdealFont(backButton, customerMainController.titleFont);

        int tileColumns = 2;
        // Width and height limits are both 89 % of the display. For a 1080 x 1920 display that
        // gives 961.2 x 1708.8, so each of the two tile columns is 0.85 * 961.2 / 2 = 408.51 wide
        // and square, and the padding is 96.12 on every side.
        popupMinWidth = 0.89 * customerMainController.activeConfig.getDisplayConfig().getResolution().getWidth();
        popupMinHeight = 0.89 * customerMainController.activeConfig.getDisplayConfig().getResolution().getHeight();
        popupMaxWidth = 0.89 * customerMainController.activeConfig.getDisplayConfig().getResolution().getWidth();
        popupMaxHeight = 0.89 * customerMainController.activeConfig.getDisplayConfig().getResolution().getHeight();

        double topTileMinHeight = popupMinHeight * 0.7;
        tileMinWidth = 0.85 * popupMinWidth / tileColumns;
        tileMinHeight = tileMinWidth;
        Insets popupPadding = new Insets(popupMinWidth * 0.1);

        variantsMainFlowPane.getStyleClass().add("popup-main-pane");
        variantsMainFlowPane.setStyle("-fx-background-color: " + customerMainController.popupBackgroundColor + ";");
        variantsMainFlowPane.setMinWidth(popupMinWidth);
        variantsMainFlowPane.setMinHeight(popupMinHeight);
        variantsMainFlowPane.setMaxWidth(popupMaxWidth);
        variantsMainFlowPane.setMaxHeight(popupMaxHeight);
        variantsMainFlowPane.setPadding(popupPadding);

        topTilePane.setMinWidth(popupMinWidth);
        topTilePane.setMinHeight(topTileMinHeight);
        topTilePane.setOrientation(Orientation.HORIZONTAL);
        topTilePane.setPrefColumns(tileColumns);
        topTilePane.setAlignment(Pos.CENTER);
        topTilePane.setHgap(50);
        topTilePane.setVgap(50);


        // A touch press also generates synthesized mouse events. The mouse handler ignores those
        // so that a single tap does not run the action twice.
        backButton.setOnMouseClicked(e -> { if (!e.isSynthesized()) handlePopupBackButtonClick(1); });
        backButton.setOnTouchPressed(e -> handlePopupBackButtonClick(1));


        bottomFlowPane.setOrientation(Orientation.HORIZONTAL);
        bottomFlowPane.setHgap(50);
        bottomFlowPane.setAlignment(Pos.CENTER);
        // Clears the row before adding the back button, so the row holds exactly that one button.
        bottomFlowPane.getChildren().removeAll(bottomFlowPane.getChildren());
        bottomFlowPane.getChildren().add(backButton);

        bottomFlowPane.setMinWidth(popupMinWidth);


        topTilePane.getChildren().removeAll(topTilePane.getChildren());


        popupTitle.setText(customerMainController.strings.getString("iceCream.label.title1"));
        popupTitle.getStyleClass().add("popup-title");
        popupTitle.setFont(customerMainController.popupTitleFont);


        variantsMainFlowPane.setAlignment(Pos.TOP_CENTER);
        // The fixed child order is title at 0, tiles at 1 and button row at 2. Mode 3 relies on
        // index 2 when it puts the row back.
        variantsMainFlowPane.getChildren().add(0, popupTitle);
        variantsMainFlowPane.getChildren().add(1, topTilePane);
        variantsMainFlowPane.getChildren().add(2, bottomFlowPane);


        getContent().add(variantsMainFlowPane);


        // With auto-hide off, clicks outside the popup do not close it. Only the back button or
        // completing a choice ends the popup through hide().
        setAutoHide(false);

        // Set listeners for mouse and touch press events
        this.addEventFilter(MouseEvent.MOUSE_PRESSED, (e -> CustomerBaseController.lastPressTime = System.currentTimeMillis()));
        // Event filters run before any child handler, so every mouse or touch press inside the
        // popup updates the shared last-press timestamp, even when a button consumes the event.
        this.addEventFilter(TouchEvent.TOUCH_PRESSED, (e -> CustomerBaseController.lastPressTime = System.currentTimeMillis()));
    }

    /**
     * Entry point for showing the popup for one product. It registers the popup as open, stores
     * the product and its categories, and rebuilds the two top tiles before showing. The top tiles
     * need the product, which is why the rebuild comes first.
     */
    public void loadPopup(Product product) {

        // Add pop up to list of opened popups
        customerMainController.activeConfig.getOpenedPopups().add(this);

        this.product = product;
        this.variantCategories = product.getProductFreeVariantCategories();

        loadFirstMenu();
        this.show(customerMainController.stage);

        ((Node) this.getContent().get(0)).requestFocus();
    }

    /**
     * Replaces the contents of the top tile pane with the two first-level tiles. Clearing first
     * keeps repeated loads from stacking duplicate tiles.
     */
    public void loadFirstMenu() {
        topTilePane.getChildren().removeAll(topTilePane.getChildren());

        VBox menuButtonVBox = createFirstLevelTile(TOP_LEVEL_TYPE.MENU, tileMinWidth, tileMinHeight);
        VBox individualButtonVBox = createFirstLevelTile(TOP_LEVEL_TYPE.INDIVIDUAL, tileMinWidth, tileMinHeight);

        topTilePane.getChildren().addAll(menuButtonVBox, individualButtonVBox);
    }

    /**
     * Mode 1 closes the popup. Mode 2 resets the title and the first menu. Mode 3 swaps the
     * variant screen back for the first screen. Modes 2 and 3 rebind the back button to mode 1,
     * since the first screen is then showing.
     */
    private void handlePopupBackButtonClick(int mode) {
        // Modes 2 and 3 each leave the first screen visible, so both finish by pointing the back
        // button at mode 1.
        switch (mode) {
            case 1 -> {
                hide();
            }
            case 2 -> {
                popupTitle.setText(customerMainController.strings.getString("iceCream.label.title1"));
                loadFirstMenu();
                backButton.setOnMouseClicked(e -> { if (!e.isSynthesized()) handlePopupBackButtonClick(1); });
                backButton.setOnTouchPressed(e -> handlePopupBackButtonClick(1));
            }
            case 3 -> {
                // Swaps the variant screen for the first screen inside the popup content.
                getContent().remove(productSelectionMainAnchorPane);

                getContent().add(variantsMainFlowPane);

                bottomFlowPane.getChildren().removeAll(bottomFlowPane.getChildren());
                bottomFlowPane.getChildren().add(backButton);
                // loadVariants moved the row into the variant pane, so it is reinserted at index 2
                // of the first screen, below the title and the tiles.
                variantsMainFlowPane.getChildren().add(2, bottomFlowPane);

                backButton.setOnMouseClicked(e -> { if (!e.isSynthesized()) handlePopupBackButtonClick(1); });
                backButton.setOnTouchPressed(e -> handlePopupBackButtonClick(1));

            }
        }
    }

    /**
     * Builds one first-level tile. The MENU tile opens the variant screen, and the INDIVIDUAL tile
     * adds the product to the order as it is. For a tile width of 408.51 with a border of 1, the
     * inner width is 406.51, the image is 60 % of the inner height and the name label starts 5 px
     * below the image.
     */
    private VBox createFirstLevelTile(TOP_LEVEL_TYPE type, double tileMinWidth, double tileMinHeight) {
        double tileWidth = tileMinWidth;
        double tileHeight = tileMinHeight;
        int tileCornerRadius = 50;
        int borderWidth = 1;
        double internalTileWidth = tileWidth - (2 * borderWidth);
        double internalTileHeight = tileHeight - (2 * borderWidth);

        double imageHeight = internalTileHeight * 0.60;
        double imageWidth = internalTileWidth * 1.00;

        double nameLabelTopAnchor = imageHeight + 5;
        double buttonWidth = tileWidth / 3;


        VBox vBox = new VBox(5);
        vBox.setMinSize(tileWidth, tileHeight);
        vBox.setMaxSize(tileWidth, tileHeight);

        vBox.setStyle("-fx-border-color:  lightgray;\n" +
                "  -fx-border-width: " + borderWidth + "px;\n" +
                "  -fx-border-style: solid;\n" +
                "  -fx-border-radius: " + tileCornerRadius + "px;\n" +
                "  -fx-background-color: white;\n" +
                "  -fx-background-radius: " + tileCornerRadius + "px;\n" +
                "  -fx-effect: dropshadow( gaussian , rgba(0,0,0,0.75) , 4,0,0,2 );");


        AnchorPane anchorPane = new AnchorPane();
        anchorPane.setMaxSize(internalTileWidth, internalTileHeight);
        anchorPane.setMinSize(internalTileWidth, internalTileHeight);

        String filePath = "";

        if (type == TOP_LEVEL_TYPE.MENU) {
            filePath = "/resources/images/iceCreamExtra.png";
        } else if (type == TOP_LEVEL_TYPE.INDIVIDUAL) {
            // The product image comes either from a fresh database lookup or from the current
            // offer's product list. In the offer case, findFirst().get() throws if the product is
            // not in that list.
            if (customerMainController.activeConfig.isAlwaysFetchFromDB()) {
                filePath = customerMainController.productService.findById(product.getId()).getImageFilePath();
            } else {
                filePath = customerMainController.activeConfig.getCurrentOffer().getProducts().stream()
                        .filter(p -> p.getId().equals(product.getId())).findFirst().get().getImageFilePath();
            }
        }

        ImageView imageView = ImageUtils.getCroppedImageView(imageFactory.create(filePath).get(), imageWidth, imageHeight);
        imageView.setPreserveRatio(true);
        imageView.setFitWidth(imageWidth);
        imageView.setFitHeight(imageHeight);
        // The image is clipped with the tile's corner radius so that it follows the rounded border
        // of the tile.
        imageView.setClip(ImageUtils.round(imageView, tileCornerRadius, tileCornerRadius, 0, 0));

        StackPane stackPane = new StackPane();
        stackPane.setAlignment(Pos.CENTER);
        AnchorPane.setTopAnchor(stackPane, 0D);
        AnchorPane.setLeftAnchor(stackPane, 0D);
        AnchorPane.setRightAnchor(stackPane, 0D);
        stackPane.getChildren().add(imageView);

        String labelText = "";
        if (type == TOP_LEVEL_TYPE.MENU) {
            labelText = customerMainController.strings.getString("iceCream.label.iceCreamExtra");
        } else if (type == TOP_LEVEL_TYPE.INDIVIDUAL) {
            labelText = customerMainController.strings.getString("iceCream.label.iceCreamOnly");
        }
        Label nameLabel = new Label(labelText);
        nameLabel.setFont(customerMainController.productTitleFont);
        nameLabel.setWrapText(true);
        nameLabel.setAlignment(Pos.CENTER);
        nameLabel.setTextAlignment(TextAlignment.CENTER);
        AnchorPane.setTopAnchor(nameLabel, nameLabelTopAnchor);
        AnchorPane.setBottomAnchor(nameLabel, 0D);
        AnchorPane.setLeftAnchor(nameLabel, 2D);
        AnchorPane.setRightAnchor(nameLabel, 2D);

        anchorPane.getChildren().addAll(stackPane, nameLabel);

        vBox.getChildren().add(anchorPane);
        vBox.setAlignment(Pos.CENTER);

        // Only the MENU tile listens for touch. The INDIVIDUAL tile closes the popup before adding
        // the product, so hide() has deregistered the popup by the time the order changes.
        if (type == TOP_LEVEL_TYPE.MENU) {
            vBox.setOnMouseClicked(event -> {
                if (event.isSynthesized()) return;
                loadVariants();
            });

            vBox.setOnTouchPressed(event -> {
                loadVariants();
            });
        } else if (type == TOP_LEVEL_TYPE.INDIVIDUAL) {
            vBox.setOnMouseClicked(event -> {
                hide();
                customerMainController.addProductToOrder(this.product);
            });
        }

        // Every tile build resets the back button's mouse handler to close the popup.
        backButton.setOnMouseClicked(e -> handlePopupBackButtonClick(1));

        return vBox;
    }

    /**
     * Builds and shows the variant screen for the current product. If the product has no
     * categories, or none has an enabled variant, the product is added as a plain order item and
     * the popup closes instead. The local variantCategories here hides the field of the same name.
     */
    private void loadVariants() {
        List<ProductFreeVariantCategory> variantCategories = product.getProductFreeVariantCategories();

        if (!variantCategories.isEmpty()) {
            // Holds the name of the active category. Tabs are matched by name, so two categories
            // that share a name would both look selected.
            StringProperty selectedTab = new SimpleStringProperty(variantCategories.get(0).getName());
            double leftPaneWidth = 200;

            //title label

            Label newTitle = new Label();
            newTitle.setText(customerMainController.strings.getString("iceCream.label.title2"));
            newTitle.getStyleClass().add("popup-title");
            newTitle.setFont(customerMainController.popupTitleFont);
            newTitle.setMinWidth(popupMaxWidth);
            newTitle.setAlignment(Pos.CENTER);
            AnchorPane.setTopAnchor(newTitle, 50D);
            AnchorPane.setLeftAnchor(newTitle, 0D);
            AnchorPane.setRightAnchor(newTitle, 0D);


            // The order item is created before the handlers so the confirm handler can capture it
            // and fill in the chosen free variants.
            OrderItem orderItem = new OrderItem(product);
            selectedAddProducts = FXCollections.observableHashMap();

            //bottom buttons:


            lastStepConfirmButton = new ConfirmButton();

            customerMainController.bindStringToLocale(lastStepConfirmButton, "iceCream.button.confirm", customerMainController.titleFont);
            lastStepConfirmButton.setPrefWidth(296);
            lastStepConfirmButton.setPrefHeight(100);
            FontUtils.setIdealFont(lastStepConfirmButton, customerMainController.titleFont);

            // Confirm starts disabled. selectTab enables it once each category has a selection.
            lastStepConfirmButton.setDisable(true);
            lastStepConfirmButton.setOnMouseClicked(l -> {

                // Selected variant ids that start with "0" are left out. For example, choices
                // {a→"12", b→"05"} give the id list ["12"].
                List<String> selectedIds = selectedAddProducts.values().stream().filter(v -> !v.startsWith("0")).toList();

                // Keeps only loaded variants whose id is among the selections. The item is filled
                // before hide() and before it is handed to the controller.
                orderItem.setFreeVariants(allProductVariants.stream()
                        .filter(variant -> selectedIds.contains(variant.getId())).toList());
                hide();
                customerMainController.addOrderItemToOrder(orderItem);

            });

            CancelButton secondBackButton = new CancelButton();
            customerMainController.bindStringToLocale(secondBackButton, "iceCream.button.back", customerMainController.titleFont);
            secondBackButton.setPrefWidth(296);
            secondBackButton.setPrefHeight(100);
            FontUtils.setIdealFont(secondBackButton, customerMainController.titleFont);

            // The second back button returns to the first screen (mode 3) rather than closing the
            // popup.
            secondBackButton.setOnMouseClicked(e -> { if (!e.isSynthesized()) handlePopupBackButtonClick(3); });
            secondBackButton.setOnTouchPressed(e -> handlePopupBackButtonClick(3));

            bottomFlowPane.getChildren().removeAll(bottomFlowPane.getChildren());
            // The shared row now holds this screen's back and confirm buttons. Mode 3 later
            // restores the single close button.
            bottomFlowPane.getChildren().addAll(secondBackButton, lastStepConfirmButton);

            AnchorPane.setLeftAnchor(bottomFlowPane, 0D);
            AnchorPane.setRightAnchor(bottomFlowPane, 0D);
            AnchorPane.setBottomAnchor(bottomFlowPane, 50D);


            // main pane
            productSelectionMainAnchorPane = new AnchorPane();
            productSelectionMainAnchorPane.getStyleClass().add("popup-main-pane");
            productSelectionMainAnchorPane.setStyle("-fx-background-color: " + customerMainController.popupBackgroundColor + ";");
            productSelectionMainAnchorPane.setMinWidth(popupMinWidth);
            productSelectionMainAnchorPane.setMinHeight(popupMaxHeight);
            productSelectionMainAnchorPane.setMaxWidth(popupMaxWidth);
            productSelectionMainAnchorPane.setMaxHeight(popupMaxHeight);

            //inner tile pane

            lastStepInnerTilePane = new TilePane();
            lastStepInnerTilePane.setPadding(LayoutUtils.getInsets(10, 5, 10, 20));
            lastStepInnerTilePane.setStyle("-fx-background-color: " + customerMainController.popupBackgroundColor + ";");
            lastStepInnerTilePane.setPrefColumns(2);
            lastStepInnerTilePane.setHgap(20);
            lastStepInnerTilePane.setVgap(20);

            //inner scroll pane
            lastStepInnerScrollPane = new TouchScrollPane();
            lastStepInnerScrollPane.getStyleClass().add("edge-to-edge");
            lastStepInnerScrollPane.setStyle("    -fx-background-color: " + customerMainController.popupBackgroundColor + ";\n" +
                    "-fx-background-radius: 10 10 10 10;\n" +
                    "-fx-border-radius: 10 10 10 10;");
            lastStepInnerScrollPane.setContent(lastStepInnerTilePane);
            // The variant list sits 230 px from the top and bottom. Its left edge at 220 leaves
            // room for the 200 px category column plus a 20 px gap.
            AnchorPane.setTopAnchor(lastStepInnerScrollPane, 230D);
            AnchorPane.setBottomAnchor(lastStepInnerScrollPane, 230D);

            AnchorPane.setLeftAnchor(lastStepInnerScrollPane, leftPaneWidth + 20);
            AnchorPane.setRightAnchor(lastStepInnerScrollPane, 10D);

            FlowPane leftFlowPane = new FlowPane();
            leftFlowPane.setMinWidth(leftPaneWidth);
            leftFlowPane.setMaxWidth(leftPaneWidth);
            leftFlowPane.setOrientation(Orientation.VERTICAL);
            leftFlowPane.setAlignment(Pos.TOP_CENTER);
            leftFlowPane.setVgap(30D);
            leftFlowPane.setStyle("    -fx-background-color: " + customerMainController.popupBackgroundColor + ";\n" +
                    "-fx-background-radius: 30 30 30 30;\n" +
                    "-fx-border-radius: 30 30 30 30;\n");
            AnchorPane.setTopAnchor(leftFlowPane, 230D);
            AnchorPane.setBottomAnchor(leftFlowPane, 230D);
            AnchorPane.setLeftAnchor(leftFlowPane, 10D);

            // Both button states share this base style and differ only in effect: a drop shadow
            // when unselected and an inner shadow when selected.
            String buttonStyle = "    -fx-background-color: " + customerMainController.activeConfig.getColors().getPrimary() + ";\n" +
                    "-fx-background-radius: 30 30 30 30;\n" +
                    "-fx-border-radius: 30 30 30 30;\n" +
                    "-fx-font-size: 40px;\n" +
                    "-fx-font-family: \"lobster\";\n";

            String buttonStyleUnselected = buttonStyle + "\n" +
                    "-fx-effect: dropshadow( gaussian , rgba(0,0,0,0.75) , 4,0,0,2 );";

            String buttonStyleSelected = buttonStyle + "\n" +
                    "-fx-effect: innershadow( gaussian , gray , 4,0,0,2 );";


            // Collects categories that are null or have no enabled variant. These get no button
            // and are removed from the list after the loop.
            List<ProductFreeVariantCategory> invalidCategories = new ArrayList<>();

            for (ProductFreeVariantCategory variantCategory : variantCategories) {

                if (variantCategory != null
                        && variantCategory.getFreeVariants().stream().anyMatch(ProductFreeVariant::isEnabled)) {
                    // Each button gets its own tick and empty image views, because a JavaFX node
                    // can sit in only one place in the scene graph.
                    ImageView greenTickImageView = new ImageView();
                    greenTickImageView.setImage(imageFactory.create("/resources/images/green_tick_64.png").get());
                    greenTickImageView.setPreserveRatio(true);
                    greenTickImageView.setFitWidth(60);
                    greenTickImageView.setFitHeight(60);

                    ImageView emptyImageView = new ImageView();
                    emptyImageView.setFitWidth(60);
                    emptyImageView.setFitHeight(60);


                    Button button = createVariantButton(variantCategory, selectedTab);
                    button.styleProperty().bind(Bindings.createStringBinding(() -> {
                        return selectedTab.get().equals(variantCategory.getName())
                                ? buttonStyleSelected
                                : buttonStyleUnselected;
                    }, selectedTab));

                    // Depends on the observable map itself, so the button shows the tick whenever
                    // its category id gains a selection.
                    BooleanBinding containsKeyBinding = Bindings.createBooleanBinding(() ->
                            selectedAddProducts.containsKey(variantCategory.getId()), selectedAddProducts);
                    button.graphicProperty().bind(
                            Bindings.when(containsKeyBinding)
                                    .then(greenTickImageView)
                                    .otherwise(emptyImageView)
                    );

                    leftFlowPane.getChildren().add(button);
                } else {
                    invalidCategories.add(variantCategory);
                }
            }

            // Only categories that can be answered stay, and the confirm check counts categories
            // against the size of the stored list.
            variantCategories.removeAll(invalidCategories);

            if (variantCategories.isEmpty()) {
                hide();
                customerMainController.addOrderItemToOrder(new OrderItem(product));
                return;
            }

            // Switching tabs clears the tiles and rebuilds them for the category with the new
            // name. An unmatched name yields null, which selectTab ignores and leaves the list
            // empty.
            selectedTab.addListener((obs, oldValue, newValue) -> {
                lastStepInnerTilePane.getChildren().clear();
                ProductFreeVariantCategory category = variantCategories.stream()
                        .filter(g -> g.getName().equals(newValue))
                        .findFirst()
                        .orElse(null);
                selectTab(category);
            });

            // The listener does not fire for the starting value, so the first remaining category's
            // tiles are built explicitly here.
            ProductFreeVariantCategory variantCategory = variantCategories.get(0);
            selectTab(variantCategory);

            productSelectionMainAnchorPane.getChildren().addAll(leftFlowPane, newTitle, lastStepInnerScrollPane, bottomFlowPane);

            // The first screen is swapped out only once the variant screen is complete. The
            // early-return paths above never reach this swap.
            getContent().remove(variantsMainFlowPane);
            getContent().add(productSelectionMainAnchorPane);

        } else {
            // A product without categories skips the variant screen and goes straight into the
            // order.
            OrderItem orderItem = new OrderItem(product);
            hide();
            customerMainController.addOrderItemToOrder(orderItem);
        }

    }

    /**
     * Creates a fixed 200 x 200 category button, matching the left column width, that sets
     * selectedTab to the category name. Focus traversal is off, and the graphic (tick or empty
     * image) sits below the text with a 20 px gap.
     */
    private static Button createVariantButton(ProductFreeVariantCategory variantCategory, StringProperty selectedTab) {
        Button button = new Button(variantCategory.getName());
        button.setFocusTraversable(false);
        button.setMinWidth(200);
        button.setMaxWidth(200);
        button.setMinHeight(200);
        button.setMaxHeight(200);
        button.setOnMouseClicked(event -> {
            if (event.isSynthesized()) return;
            selectedTab.set(variantCategory.getName());
        });
        button.setOnTouchPressed(event -> {
            selectedTab.set(variantCategory.getName());
        });

        button.setGraphicTextGap(20);

        button.setContentDisplay(ContentDisplay.BOTTOM);
        return button;
    }

    /**
     * Fills the tile pane with one tile per enabled variant of the given category. A null category
     * or one with no enabled variant adds nothing. The tile of a previously chosen variant is
     * marked "selected" again, so returning to a tab shows the earlier choice.
     */
    private void selectTab(ProductFreeVariantCategory variantCategory) {

        if (variantCategory != null) {

            if (variantCategory.getFreeVariants().stream().anyMatch(ProductFreeVariant::isEnabled)) {

                for (ProductFreeVariant variant : variantCategory.getFreeVariants()) {

                    if (variant.isEnabled()) {
                        VBox tile = createProductTile(variant);
                        if (selectedAddProducts.get(variantCategory.getId()) != null) {
                            String selectedProductId = selectedAddProducts.get(variantCategory.getId());
                            if (selectedProductId.equals(variant.getId())) {
                                tile.getStyleClass().add("selected");
                            }
                        }

                        // setOnMouseClicked replaces the handler createProductTile installed.
                        // Picking a tile clears "selected" from every tile in the pane, records
                        // the variant under its category id, overwriting any earlier pick, and
                        // marks this tile.
                        tile.setOnMouseClicked( e -> {
                            this.lastStepInnerTilePane.getChildren().forEach(ch -> ch.getStyleClass().remove("selected"));
                            selectedAddProducts.put(variantCategory.getId(), variant.getId());
                            tile.getStyleClass().add("selected");
                            // Confirm stays disabled until the map has as many entries as there
                            // are categories. For example, 2 picks across 3 categories means 2 !=
                            // 3, so it stays disabled.
                            lastStepConfirmButton.setDisable(selectedAddProducts.size() != variantCategories.size());
                        });

                        tile.setOnTouchPressed( e -> {
                            this.lastStepInnerTilePane.getChildren().forEach(ch -> ch.getStyleClass().remove("selected"));
                            selectedAddProducts.put(variantCategory.getId(), variant.getId());
                            tile.getStyleClass().add("selected");
                            lastStepConfirmButton.setDisable(selectedAddProducts.size() != variantCategories.size());
                        });

                        lastStepInnerTilePane.getChildren().add(tile);

                    }
                }
            }

        }
    }

    /**
     * Builds a fixed 325 x 325 variant tile. With a border of 0, the image is 325 wide and 195
     * high, the name label runs from 200 down to 39 px above the bottom, and the tick
     * (bottom-left) and price (bottom-right) sit 10 px from the bottom edge.
     */
    public VBox createProductTile(ProductFreeVariant variant) {
        int tileWidth = 325;
        int tileHeight = 325;
        int tileCornerRadius = 50;
        int borderWidth = 0;

        int nameLabelHeight = 30;
        int buttonHeight = 30;
        int internalTileWidth = tileWidth - (2 * borderWidth);
        int internalTileHeight = tileHeight - (2 * borderWidth);

        double imageViewFitHeight = internalTileHeight * 0.60;
        double imageViewFitWidth = internalTileWidth * 1.00;

        double nameLabelTopAnchor = imageViewFitHeight + 5;
        double imageBottomAnchor = internalTileHeight - imageViewFitHeight;
        int buttonWidth = tileWidth / 3;


        VBox vBox = new VBox(5);
        vBox.setMinSize(tileWidth, tileHeight);
        vBox.setMaxSize(tileWidth, tileHeight);

        vBox.setStyle("-fx-border-color:  lightgray;\n" +
                "  -fx-border-width: " + borderWidth + "px;\n" +
                "  -fx-border-style: solid;\n" +
                "  -fx-border-radius: " + tileCornerRadius + "px;\n" +
                "  -fx-background-radius: " + tileCornerRadius + "px;");
        vBox.getStyleClass().add("product-vbox");


        AnchorPane anchorPane = new AnchorPane();
        anchorPane.setMaxSize(internalTileWidth, internalTileHeight);
        anchorPane.setMinSize(internalTileWidth, internalTileHeight);


        ImageView imageView = ImageUtils.getCroppedImageView(imageFactory.create(variant.getImageFilePath()).get(), imageViewFitWidth, imageViewFitHeight);
        imageView.setPreserveRatio(true);
        imageView.setFitWidth(imageViewFitWidth);
        imageView.setFitHeight(imageViewFitHeight);
        imageView.setClip(ImageUtils.round(imageView, tileCornerRadius, tileCornerRadius, 0, 0));

        StackPane stackPane = new StackPane();
        stackPane.setAlignment(Pos.CENTER);
        AnchorPane.setTopAnchor(stackPane, 0D);
        AnchorPane.setLeftAnchor(stackPane, 0D);
        AnchorPane.setRightAnchor(stackPane, 0D);
        stackPane.getChildren().add(imageView);

        Label nameLabel = new Label(variant.getName());
        nameLabel.setFont(customerMainController.productTitleFont);

        nameLabel.setWrapText(true);

        nameLabel.setAlignment(Pos.CENTER);
        nameLabel.setTextAlignment(TextAlignment.CENTER);
        AnchorPane.setTopAnchor(nameLabel, nameLabelTopAnchor);
        AnchorPane.setLeftAnchor(nameLabel, 2D);
        AnchorPane.setRightAnchor(nameLabel, 2D);
        AnchorPane.setBottomAnchor(nameLabel, 39.0D);

        ImageView tickImageView = new ImageView();
        tickImageView.setImage(imageFactory.create("/resources/images/green_tick_64.png").get());
        tickImageView.setPreserveRatio(true);
        tickImageView.setFitWidth(60);
        tickImageView.setFitHeight(60);
        AnchorPane.setBottomAnchor(tickImageView, 10D);
        AnchorPane.setLeftAnchor(tickImageView, 20D);

        // The tick is visible exactly while the tile's style classes contain "selected", so adding
        // or removing that class in selectTab shows or hides it.
        tickImageView.visibleProperty().bind(
                Bindings.createBooleanBinding(() ->
                        vBox.getStyleClass().contains("selected"), vBox.getStyleClass())
        );


        // The price is formatted with the kiosk currency's symbol for the selected locale.
        Label priceLabel = new Label(FormatUtils.formatCurrency(variant.getPrice().doubleValue(), customerMainController.activeConfig.getKioskInfo().getCurrency().getSymbol(customerMainController.activeConfig.getSelectedLocale())));
        priceLabel.setAlignment(Pos.CENTER);
        priceLabel.setFont(customerMainController.priceLabelFont);

        AnchorPane.setBottomAnchor(priceLabel, 10D);
        AnchorPane.setRightAnchor(priceLabel, 20D);


        anchorPane.getChildren().addAll(stackPane, nameLabel, priceLabel, tickImageView);

        vBox.getChildren().add(anchorPane);
        vBox.setAlignment(Pos.CENTER);
        vBox.setOnMouseClicked(event -> {
            if (event.isSynthesized()) return;
            handleProductSelection(variant);
        });

        vBox.setOnTouchPressed(event -> {
            handleProductSelection(variant);
        });

        return vBox;
    }

    private void handleProductSelection(ProductFreeVariant variant) {

    }

    /**
     * Deregisters the popup from the opened list before hiding it, then has the controller refresh
     * its popup after it is hidden. The confirm, plain-add, INDIVIDUAL and mode 1 paths all close
     * through this method.
     */
    @Override
    public void hide() {
        this.customerMainController.activeConfig.getOpenedPopups().remove(this);
        super.hide();
        this.customerMainController.refreshIceCreamPopup();
    }

    /**
     * MENU marks the tile that opens the variant screen, and INDIVIDUAL marks the tile that adds
     * the product without variants.
     */
    private enum TOP_LEVEL_TYPE {
        MENU, INDIVIDUAL
    }
}
