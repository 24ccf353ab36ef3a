/*
 * Shows a JavaFX popup in which a kiosk customer picks one variant of a product. loadPopup keeps
 * the variants that are enabled, have ingredients, and have every ingredient found by the stock
 * lookup. It then shows a first level with a "choose" tile and, when a non-Decaffeinato variant
 * exists, a pre-drawn random variant tile. The choose tile swaps in a grid of all kept variants
 * and rebinds the back button so it returns to the first level instead of closing. Both picking a
 * tile and closing go through deliverChoice, which acts once per load, and hide unregisters the
 * popup from the opened-popups list.
 */
package cz.jalsanex.spagetka.controllers.popup.customerMainController;

import cz.jalsanex.spagetka.controllers.CustomerBaseController;
import cz.jalsanex.spagetka.controllers.CustomerMainController;
import cz.jalsanex.spagetka.factory.ImageFactory;
import cz.jalsanex.spagetka.models.CompositionItem;
import cz.jalsanex.spagetka.models.Product;
import cz.jalsanex.spagetka.models.ProductVariant;
import cz.jalsanex.spagetka.models.gui.buttons.CancelButton;
import cz.jalsanex.spagetka.utils.FormatUtils;
import cz.jalsanex.spagetka.utils.ImageUtils;
import cz.jalsanex.spagetka.utils.LayoutUtils;
import cz.jalsanex.spagetka.utils.ResourceHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.Consumer;

import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TouchEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Popup;

public class VariantSelectionPopup extends Popup {

    /**
     * Supplies config, fonts, colours, the stage, the stock service and order handling, and holds
     * the opened-popups list that this popup joins and leaves.
     */
    private CustomerMainController customerMainController;

    private Label popupTitle = new Label();
    private FlowPane variantsFlowPane = new FlowPane();
    private AnchorPane mainAnchorPane;

    /**
     * Min and max are set to the same 90% of the configured resolution, which fixes the popup
     * size; for 1920x1080 that is 1728 by 972.
     */
    private double popupMinWidth;
    private double popupMinHeight;
    private double popupMaxWidth;
    private double popupMaxHeight;

    private Product product;
    private List<ProductVariant> variants;
    /**
     * Filled by loadPopup; both the variant grid and the random pick read from it.
     */
    private List<ProductVariant> enabledVariants = new ArrayList<>();

    private CancelButton backButton = new CancelButton();

    /**
     * Holds the first-level tiles; it and variantsFlowPane take turns in mainAnchorPane at the
     * same anchors.
     */
    private FlowPane firstLevelFlowPane = new FlowPane();

    private FlowPane titleFlowPane = new FlowPane();
    /**
     * Kept in a field so switchBackToFirstLevel can restore the title's offset after loadVariants
     * moves the title up to 10.
     */
    private double titleFlowPaneTopAnchor;

    private final ImageFactory imageFactory = new ImageFactory(new ResourceHelper());

    /**
     * Called with the chosen variant, or with null if the popup was cancelled.
     */
    private Consumer<ProductVariant> onVariantChosen;
    /**
     * Stops a second delivery when a tile pick is followed by hide; each loadPopup resets it.
     */
    private boolean choiceDelivered;

    public VariantSelectionPopup(CustomerMainController customerMainController) {
        this.customerMainController = customerMainController;

        popupMinWidth = customerMainController.activeConfig.getDisplayConfig().getResolution().getWidth() * 0.9;
        popupMinHeight = customerMainController.activeConfig.getDisplayConfig().getResolution().getHeight() * 0.9;

        popupMaxWidth = customerMainController.activeConfig.getDisplayConfig().getResolution().getWidth() * 0.9;
        popupMaxHeight = customerMainController.activeConfig.getDisplayConfig().getResolution().getHeight() * 0.9;

        double titleFlowPaneHeight = 100.0;
        titleFlowPaneTopAnchor = 50.0;

        mainAnchorPane = new AnchorPane();
        mainAnchorPane.getStyleClass().add("popup-main-pane");
        mainAnchorPane.setStyle("-fx-background-color: " + customerMainController.popupBackgroundColor + ";");
        mainAnchorPane.setMinWidth(popupMinWidth);
        mainAnchorPane.setMinHeight(popupMinHeight);
        mainAnchorPane.setMaxWidth(popupMaxWidth);
        mainAnchorPane.setMaxHeight(popupMaxHeight);

        titleFlowPane.setMaxHeight(titleFlowPaneHeight);
        AnchorPane.setTopAnchor(titleFlowPane, titleFlowPaneTopAnchor);
        AnchorPane.setLeftAnchor(titleFlowPane, 0.0);
        AnchorPane.setRightAnchor(titleFlowPane, 0.0);
        titleFlowPane.setAlignment(Pos.CENTER);

        popupTitle = new Label("Vyberte si druh kávy");
        popupTitle.setAlignment(Pos.CENTER);
        popupTitle.getStyleClass().add("popup-title");
        popupTitle.setFont(customerMainController.popupTitleFont);

        titleFlowPane.getChildren().add(popupTitle);

        // initialize variants flow pane
        variantsFlowPane.setStyle("-fx-background-color: " + customerMainController.popupBackgroundColor + ";");
        variantsFlowPane.setMinWidth(popupMinWidth);
        variantsFlowPane.setMaxWidth(popupMaxWidth);
        variantsFlowPane.setHgap(20);
        variantsFlowPane.setVgap(20);
        variantsFlowPane.setAlignment(Pos.CENTER);
        // Both grids start just below the title band, at 50 + 100 = 150 from the top, and leave
        // 200 at the bottom for the back button, which sits 30 up.
        AnchorPane.setTopAnchor(variantsFlowPane, titleFlowPaneTopAnchor + titleFlowPaneHeight);
        AnchorPane.setLeftAnchor(variantsFlowPane, 20.0);
        AnchorPane.setRightAnchor(variantsFlowPane, 20.0);
        AnchorPane.setBottomAnchor(variantsFlowPane, 200.0);

        // initialize first level flow pane in same way as variants flow pane
        firstLevelFlowPane.setStyle("-fx-background-color: " + customerMainController.popupBackgroundColor + ";");
        firstLevelFlowPane.setMinWidth(popupMinWidth);
        firstLevelFlowPane.setMaxWidth(popupMaxWidth);
        firstLevelFlowPane.setHgap(20);
        firstLevelFlowPane.setVgap(20);
        firstLevelFlowPane.setAlignment(Pos.CENTER);
        AnchorPane.setTopAnchor(firstLevelFlowPane, titleFlowPaneTopAnchor + titleFlowPaneHeight);
        AnchorPane.setLeftAnchor(firstLevelFlowPane, 20.0);
        AnchorPane.setRightAnchor(firstLevelFlowPane, 20.0);
        AnchorPane.setBottomAnchor(firstLevelFlowPane, 200.0);

        backButton.setText("Zpět");
        backButton.setPrefWidth(296.0);
        backButton.setPrefHeight(100.0);
        backButton.setFont(customerMainController.titleFont);
        // Mouse handlers skip synthesized clicks because a touch also fires a synthesized mouse
        // click, and the touch handler already acts on it; without the check one tap would act
        // twice. The same pattern repeats on every tile.
        backButton.setOnMouseClicked(mouseEvent -> { if (!mouseEvent.isSynthesized()) hide(); });
        backButton.setOnTouchPressed(touchEvent -> hide());
        // Equal left and right anchors of (width − 296) / 2 centre the 296-wide button; for a
        // width of 1728 each anchor is 716.
        AnchorPane.setLeftAnchor(backButton, (popupMaxWidth - 296.0) / 2.0);
        AnchorPane.setRightAnchor(backButton, (popupMaxWidth - 296.0) / 2.0);
        AnchorPane.setBottomAnchor(backButton, 30.0);

        // variantsFlowPane is left out here; loadVariants adds it when the customer asks to
        // choose.
        mainAnchorPane.getChildren().addAll(titleFlowPane, firstLevelFlowPane, backButton);

        getContent().add(mainAnchorPane);

        // With auto-hide off, a tap outside does not close the popup; it closes only through hide,
        // so the choice is still delivered.
        setAutoHide(false);

        // reset inactive timer on activity when added popup is in the window
        addEventFilter(MouseEvent.MOUSE_PRESSED, mouseEvent -> CustomerBaseController.lastPressTime = System.currentTimeMillis());
        addEventFilter(TouchEvent.TOUCH_PRESSED, touchEvent -> CustomerBaseController.lastPressTime = System.currentTimeMillis());
    }

    /**
     * With no callback, a chosen variant is added to the order.
     */
    public void loadPopup(Product product) {
        loadPopup(product, null);
    }

    /**
     * Shows the chooser for the given product. If {@code chosen} is provided, it
     * is invoked with the selected variant (or with null when the popup is
     * cancelled) instead of adding anything to the order.
     */
    public void loadPopup(Product product, Consumer<ProductVariant> chosen) {
        // Reset here so the same instance can deliver again when it is loaded again.
        onVariantChosen = chosen;
        choiceDelivered = false;

        // Registered before it is shown; hide removes it again.
        customerMainController.activeConfig.getOpenedPopups().add(this);



        // collect available variants (enabled, with all ingredients on stock) into enabledVariants
        this.product = product;


        // Product variants
        System.out.println("Product: " + product.getName() + " : " + product.getId());
        variants = product.getProductVariants();
        System.out.println("Variants: " + variants.size());

        // A variant is kept only if it passes the stock check below and its own enabled and
        // ingredient checks.
        for (ProductVariant variant : variants) {

            System.out.println("Variant: " + variant.getName() + " : " + variant.getId());

            // the variant can be made only if every one of its ingredients is on stock
            boolean ingredientsAvailable = true;

            // Stops at the first ingredient for which the lookup with argument 0.1 returns null.
            // The check also runs for disabled variants.
            for (CompositionItem item : variant.getIngredients()) {
                System.out.println("Ingredient: " + item.getIngredient().getName() + " : " + item.getIngredient().getId());
                // find the ingredient in stock
                boolean ingredientExists = customerMainController.stockItemService.findSoonestExpiringByIngredientId(item.getIngredient().getId(), 0.1) != null;
                System.out.println("Ingredient exists: " + ingredientExists);
                if (!ingredientExists) {
                    System.out.println("Ingredient not available: " + item.getIngredient().getName() + " : " + item.getIngredient().getId());
                    ingredientsAvailable = false;
                    break;
                }
            }
            // A variant with no ingredients leaves ingredientsAvailable true, so the isEmpty test
            // is what excludes it.
            if (variant.isEnabled() && !variant.getIngredients().isEmpty() && ingredientsAvailable) {
                System.out.println("Adding enabled variant: " + variant.getName() + " : " + variant.getId());
                enabledVariants.add(variant);
            }
        }

        // initialize first level
        VBox chooseCoffeeButton = createTile("/resources/images/coffeeVariantSelect.png", "Vyberu si druh kávy", 2);
        chooseCoffeeButton.setOnMouseClicked(mouseEvent -> { if (!mouseEvent.isSynthesized()) loadVariants(); });
        chooseCoffeeButton.setOnTouchPressed(touchEvent -> loadVariants());

        // used to pick a random variant from the enabled ones
        Random rand = new Random();

        // The list is copied so that removing from it while iterating over enabledVariants does
        // not change the list being iterated. The contains test is case-sensitive and matches
        // anywhere in the name.
        List<ProductVariant> enabledWithoutDecaffeinato = new ArrayList<>(enabledVariants);

        for (ProductVariant variant : enabledVariants) {
            System.out.println("Checking variant: " + variant.getName() + " : " + variant.getId());
            if (variant.getName().contains("Decaffeinato")) {
                System.out.println("Removing decaffeinato variant: " + variant.getName() + " : " + variant.getId());
                enabledWithoutDecaffeinato.remove(variant);
            }
        }
        System.out.println("Enabled without decaffeinato: " + enabledWithoutDecaffeinato.size());

        // The random variant is drawn once, when the popup loads, not on tap. Its tile shows that
        // variant's price but a generic image and text. If every enabled variant was removed, only
        // the choose tile is shown.
        if (!enabledWithoutDecaffeinato.isEmpty()) {
            VBox randomCoffeeButton = createVariantTile(enabledWithoutDecaffeinato.get(rand.nextInt(enabledWithoutDecaffeinato.size())), "/resources/images/random_coffee.png", "Nechám se překvapit", 2);
            firstLevelFlowPane.getChildren().addAll(chooseCoffeeButton, randomCoffeeButton);
        } else {
            firstLevelFlowPane.getChildren().add(chooseCoffeeButton);
        }

        show(customerMainController.stage);
    }

    /**
     * Moves the title up and replaces the first-level pane with one three-column tile per enabled
     * variant. It then points the back button at switchBackToFirstLevel, so Back returns to the
     * first level instead of cancelling.
     */
    private void loadVariants() {

        AnchorPane.setTopAnchor(titleFlowPane, 10.0);
        mainAnchorPane.getChildren().remove(firstLevelFlowPane);

        // create tiles for each variant
        for (ProductVariant variant : enabledVariants) {
            VBox tile = createVariantTile(variant, 3);
            variantsFlowPane.getChildren().add(tile);
        }

        mainAnchorPane.getChildren().add(variantsFlowPane);
        backButton.setOnMouseClicked(mouseEvent -> { if (!mouseEvent.isSynthesized()) switchBackToFirstLevel(); });
        backButton.setOnTouchPressed(touchEvent -> switchBackToFirstLevel());
    }

    /**
     * Reverses loadVariants. It clears the variant tiles so the next loadVariants rebuilds them
     * without duplicates, and it rebinds the back button to hide.
     */
    private void switchBackToFirstLevel() {
        // switch back to first level (chooseButton and randomButton)
        AnchorPane.setTopAnchor(titleFlowPane, titleFlowPaneTopAnchor);
        variantsFlowPane.getChildren().removeAll(variantsFlowPane.getChildren());
        mainAnchorPane.getChildren().remove(variantsFlowPane);
        mainAnchorPane.getChildren().add(firstLevelFlowPane);
        backButton.setOnMouseClicked(mouseEvent -> { if (!mouseEvent.isSynthesized()) hide(); });
        backButton.setOnTouchPressed(touchEvent -> hide());
    }

    private VBox createTile(String imagePath, String text, int tileColumns) {

        return createTile(imagePath, text, 0.0, tileColumns);
    }

    /**
     * Sizes derive from the popup width. For a width of 1728 and 3 columns, the tile is 489.6 wide
     * and 499.6 high, the inner area is 487.6 by 497.6 after the 1-pixel borders, the image is
     * 298.56 high, and the name starts at 313.56.
     */
    private VBox createTile(String imagePath, String text, double price, int tileColumns) {
        double tileWidth = popupMinWidth * 0.85 / tileColumns;
        double tileHeight = tileWidth + 10;
        int tileCornerRadius = 50;
        int borderWidth = 1;
        double internalTileWidth = tileWidth - (2 * borderWidth);
        double internalTileHeight = tileHeight - (2 * borderWidth);
        double imageHeight = internalTileHeight * 0.6;
        double imageWidth = internalTileWidth * 1.0;
        double nameLabelTopAnchor = imageHeight + 15;
        double buttonWidth = tileWidth / 3.0;

        // create a vbox with image and text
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

        // obrázek produktu
        Image fullImage = imageFactory.create(imagePath).orElse(null);
        ImageView imageView = ImageUtils.getCroppedImageView(fullImage, imageWidth, imageHeight);
        imageView.setPreserveRatio(true);
        imageView.setFitWidth(imageWidth);
        imageView.setFitHeight(imageHeight);
        imageView.setClip(ImageUtils.round(imageView, tileCornerRadius, tileCornerRadius, 0.0, 0.0));

        StackPane stackPane = new StackPane();
        stackPane.setAlignment(Pos.CENTER);
        AnchorPane.setTopAnchor(stackPane, 0.0);
        AnchorPane.setLeftAnchor(stackPane, 0.0);
        AnchorPane.setRightAnchor(stackPane, 0.0);
        stackPane.getChildren().add(imageView);

        // jméno produktu
        Label nameLabel = new Label(text);
        nameLabel.setFont(customerMainController.productTitleFont);
        nameLabel.setWrapText(true);
        nameLabel.setAlignment(javafx.geometry.Pos.TOP_CENTER);
        nameLabel.setTextAlignment(javafx.scene.text.TextAlignment.CENTER);
        AnchorPane.setTopAnchor(nameLabel, nameLabelTopAnchor);
        AnchorPane.setBottomAnchor(nameLabel, 0.0);
        AnchorPane.setLeftAnchor(nameLabel, 2.0);
        AnchorPane.setRightAnchor(nameLabel, 2.0);

        // A price of exactly 0 shows no price label; the three-argument createTile passes 0.0, so
        // the "choose" tile has none either.
        if (price != 0.0) {
            // cena
            Label priceLabel = new Label("+" + FormatUtils.formatCurrency(price, customerMainController.activeConfig.getKioskInfo().getCurrency().getSymbol(customerMainController.activeConfig.getSelectedLocale())));
            priceLabel.setFont(customerMainController.priceLabelFont);
            priceLabel.setWrapText(false);
            priceLabel.setAlignment(javafx.geometry.Pos.BOTTOM_RIGHT);
            AnchorPane.setBottomAnchor(priceLabel, 0.0);
            AnchorPane.setRightAnchor(priceLabel, 20.0);
            anchorPane.getChildren().add(priceLabel);
        }

        // The price label is added before the image and name, so those two are drawn above it
        // where they overlap.
        anchorPane.getChildren().addAll(stackPane, nameLabel);
        vBox.getChildren().add(anchorPane);
        vBox.setAlignment(Pos.CENTER);
        return vBox;
    }

    /**
     * Used for the random tile, which takes its image and text from the arguments but its price
     * and choice from the variant.
     */
    private VBox createVariantTile(ProductVariant variant, String imagePath, String text, int tileColumns) {
        VBox tile = createTile(imagePath, text, variant.getPrice().doubleValue(), tileColumns);
        tile.setOnMouseClicked(mouseEvent -> { if (!mouseEvent.isSynthesized()) chooseVariant(variant); });
        tile.setOnTouchPressed(touchEvent -> chooseVariant(variant));
        return tile;
    }

    private VBox createVariantTile(ProductVariant variant, int tileColumns) {
        VBox tile = createTile(variant.getImageFilePath(), variant.getName(), variant.getPrice().doubleValue(), tileColumns);
        tile.setOnMouseClicked(mouseEvent -> { if (!mouseEvent.isSynthesized()) chooseVariant(variant); });
        tile.setOnTouchPressed(touchEvent -> chooseVariant(variant));

        // get anchor pane from vbox
        AnchorPane tileAnchorPane = (AnchorPane) tile.getChildren().get(0);

        Button infoButton = LayoutUtils.createCircleButton(20.0, "/resources/images/info_32.png");
        infoButton.setAlignment(Pos.CENTER);

        // Consuming the click keeps it from reaching the tile's handler, which would choose the
        // variant. Unlike the other mouse handlers, this one does not skip synthesized clicks, so
        // a touch still opens the details through its synthesized click.
        infoButton.setOnMouseClicked(event -> {
            ProductDetailPopup detailPopup = new ProductDetailPopup(customerMainController);
            detailPopup.loadPopup(variant);
            event.consume();
        });
        // The touch press is consumed as well, so it does not reach the tile's touch handler.
        infoButton.setOnTouchPressed(touchEvent -> touchEvent.consume());

        AnchorPane.setBottomAnchor(infoButton, 10.0);
        AnchorPane.setLeftAnchor(infoButton, 20.0);

        tileAnchorPane.getChildren().add(infoButton);

        return tile;
    }

    /**
     * Delivers first and then hides; the deliverChoice(null) inside hide is then a no-op because
     * the flag is already set.
     */
    private void chooseVariant(ProductVariant variant) {
        deliverChoice(variant);
        hide();
    }

    /**
     * Hands the chosen variant to the callback, or adds it to the order when
     * no callback was supplied. Delivered at most once.
     */
    private void deliverChoice(ProductVariant variant) {
        // Only the first call after loadPopup acts, so a selection is never followed by a cancel
        // notice.
        if (choiceDelivered) {
            return;
        }
        choiceDelivered = true;

        if (onVariantChosen != null) {
            onVariantChosen.accept(variant);
        } else if (variant != null) {
            customerMainController.addVariantToOrder(product, variant);
        }
    }

    @Override
    public void hide() {
        // Unregisters first, then tells the callback about a cancel if nothing was chosen, closes
        // the window, and finally calls back into the main controller.
        customerMainController.activeConfig.getOpenedPopups().remove(this);
        deliverChoice(null);
        super.hide();
        customerMainController.refreshVariantSelectionPopup();
    }
}
