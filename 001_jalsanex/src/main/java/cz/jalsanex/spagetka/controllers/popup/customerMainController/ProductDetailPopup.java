/*
 * Shows the details of one product or product variant in a popup covering 90% of the display in
 * both directions. The constructor builds the fixed parts once: a title row, a vertical content
 * pane with description, vegetarian, ingredients and allergens blocks, and a back button. Each
 * loadPopup overload fills those nodes from its argument and swaps in a freshly built image row.
 * It then registers the popup in the controller's opened-popups list, shows it on the controller's
 * stage and sets the override-disable flag. The back button hides the popup and clears the flag,
 * and the overridden hide removes the list entry.
 */
package cz.jalsanex.spagetka.controllers.popup.customerMainController;

import cz.jalsanex.spagetka.controllers.CustomerBaseController;
import cz.jalsanex.spagetka.controllers.CustomerMainController;
import cz.jalsanex.spagetka.factory.ImageFactory;
import cz.jalsanex.spagetka.models.Product;
import cz.jalsanex.spagetka.models.ProductVariant;
import cz.jalsanex.spagetka.models.gui.buttons.CancelButton;
import cz.jalsanex.spagetka.utils.FontUtils;
import cz.jalsanex.spagetka.utils.ImageUtils;
import cz.jalsanex.spagetka.utils.ResourceHelper;

import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TouchEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.VBox;
import javafx.stage.Popup;

public class ProductDetailPopup extends Popup {
    /**
     * Supplies config, fonts, colors, locale binding, the allergen service, the owner stage and
     * the disable flag.
     */
    private CustomerMainController customerMainController;

    private CancelButton backButton;

    private AnchorPane mainAnchorPane;
    private FlowPane contentFlowPane;

    private Label title;
    private Label descriptionTitle;
    private Label descriptionTextArea;
    private Label ingredientsTitle;
    private Label ingredientsTextArea;
    private VBox ingredientsVBox;
    private Label allergensTitle;
    private Label allergensTextArea;

    private double popupMinWidth;
    private double popupMinHeight;

    private double popupMaxWidth;
    private double popupMaxHeight;

    private double imageViewFitWidth;
    private double imageViewFitHeight;

    /**
     * Shared by both loadPopup overloads, which build a new image row at this offset on every
     * call.
     */
    private double imageFlowPaneTopAnchor;

    private FlowPane vegetarianFlowPane;

    /**
     * Holds the image row added by the previous load so the next load can remove it; null until
     * the first load.
     */
    private FlowPane shownImageFlowPane;

    private VBox allergensVBox;

    /**
     * One factory per popup, used for the vegetarian icon here and for each product or variant
     * image at load time.
     */
    private final ImageFactory imageFactory = new ImageFactory(new ResourceHelper());

    public ProductDetailPopup(CustomerMainController customerMainController) {
        this.backButton = new CancelButton();
        this.customerMainController = customerMainController;

        // Min and max are equal in both directions, so the popup has a fixed size of 90% of the
        // display; 1080x1920 gives 972x1728.
        popupMinWidth = customerMainController.activeConfig.getDisplayConfig().getResolution().getWidth() * 0.9;
        popupMinHeight = customerMainController.activeConfig.getDisplayConfig().getResolution().getHeight() * 0.9;

        popupMaxWidth = customerMainController.activeConfig.getDisplayConfig().getResolution().getWidth() * 0.9;
        popupMaxHeight = customerMainController.activeConfig.getDisplayConfig().getResolution().getHeight() * 0.9;

        imageViewFitWidth = popupMinWidth;
        imageViewFitHeight = 500;

        double titleFlowPaneHeight = 100;
        double titleFlowPaneTopAnchor = 50;

        // The 100 px title row at offset 50 ends at 150, so the max picks the 200 px floor and the
        // image row starts at 200.
        imageFlowPaneTopAnchor = Math.max(titleFlowPaneHeight + titleFlowPaneTopAnchor, 200);

        // Content starts 150 px below the 500 px image: 200 + 500 + 150 = 850; the ingredients and
        // allergens offsets step on by 150 to 1000 and 1150.
        double contentBeginning = imageFlowPaneTopAnchor + imageViewFitHeight + 150;
        double descriptionVBoxTopAnchor = imageFlowPaneTopAnchor + imageViewFitHeight + 150;

        double ingredientsVBoxTopAnchor = descriptionVBoxTopAnchor + 150;
        double allergensVBoxTopAnchor = ingredientsVBoxTopAnchor + 150;

        /* Content flow pane */
        contentFlowPane = new FlowPane();
        // A vertical FlowPane stacks the blocks top to bottom with 50 px between them, so a
        // hidden, unmanaged block leaves no gap.
        contentFlowPane.setOrientation(Orientation.VERTICAL);
        contentFlowPane.setVgap(50);
        contentFlowPane.setStyle("-fx-background-color: " + customerMainController.popupBackgroundColor + ";");
        contentFlowPane.setAlignment(Pos.TOP_CENTER);
        AnchorPane.setLeftAnchor(contentFlowPane, 0.0);
        AnchorPane.setRightAnchor(contentFlowPane, 0.0);
        AnchorPane.setTopAnchor(contentFlowPane, contentBeginning);
        // A top anchor of 850 and a bottom anchor of 200 leave 678 px for the blocks in a 1728 px
        // popup and keep them above the button row.
        AnchorPane.setBottomAnchor(contentFlowPane, 200.0);

        /* Main layout */
        mainAnchorPane = new AnchorPane();
        mainAnchorPane.getStyleClass().add("popup-main-pane");
        mainAnchorPane.setStyle("-fx-background-color: " + customerMainController.popupBackgroundColor + ";");
        mainAnchorPane.setMinWidth(popupMinWidth);
        mainAnchorPane.setMinHeight(popupMinHeight);
        mainAnchorPane.setMaxWidth(popupMaxWidth);
        mainAnchorPane.setMaxHeight(popupMaxHeight);

        FlowPane titleFlowPane = new FlowPane();
        titleFlowPane.setMaxHeight(titleFlowPaneHeight);
        AnchorPane.setTopAnchor(titleFlowPane, titleFlowPaneTopAnchor);
        AnchorPane.setLeftAnchor(titleFlowPane, 0.0);
        AnchorPane.setRightAnchor(titleFlowPane, 0.0);
        titleFlowPane.setAlignment(Pos.CENTER);

        title = new Label();
        title.setMaxWidth(popupMaxWidth * 0.9);
        title.setAlignment(Pos.CENTER);
        title.getStyleClass().add("popup-title");
        // Unlike the other labels, the title is not bound to a locale key; each load sets it to
        // the product or variant name.
        FontUtils.setIdealFont(title, customerMainController.popupTitleFont);

        titleFlowPane.getChildren().add(title);

        VBox descriptionVBox = new VBox();
        AnchorPane.setTopAnchor(descriptionVBox, descriptionVBoxTopAnchor);
        AnchorPane.setLeftAnchor(descriptionVBox, 0.0);
        AnchorPane.setRightAnchor(descriptionVBox, 0.0);
        descriptionVBox.setAlignment(Pos.CENTER);
        descriptionVBox.setSpacing(30);
        // Blocks are 20 px narrower than the popup, e.g. 952 px for 972, leaving a small margin
        // for wrapped text.
        descriptionVBox.setMaxWidth(popupMaxWidth - 20);

        descriptionTitle = new Label();
        descriptionTitle.setMaxWidth(popupMaxWidth - 20);
        customerMainController.bindStringToLocale(descriptionTitle, "productDetail.label.description", customerMainController.subtitleFont);
        FontUtils.setIdealFont(descriptionTitle, customerMainController.subtitleFont);
        descriptionTitle.setMaxWidth(popupMaxWidth);
        descriptionTitle.setAlignment(Pos.CENTER);

        descriptionTextArea = new Label();
        descriptionTextArea.setMaxWidth(popupMaxWidth - 20);
        descriptionTextArea.setWrapText(true);
        descriptionTextArea.setFont(customerMainController.normalFont);
        descriptionTextArea.setAlignment(Pos.CENTER);

        /* Vegetarian */
        ImageView vegetarianIconImageView = new ImageView((Image) imageFactory.create("/resources/images/vegetarian_128.png").get());
        vegetarianIconImageView.setFitWidth(64);
        vegetarianIconImageView.setFitHeight(64);

        Label vegetarianTitle = new Label();
        vegetarianTitle.setMaxWidth(popupMaxWidth * 0.9);
        customerMainController.bindStringToLocale(vegetarianTitle, "productDetail.label.vegetarianMeal", customerMainController.normalFont);
        FontUtils.setIdealFont(vegetarianTitle, customerMainController.normalFont);

        vegetarianFlowPane = new FlowPane();
        vegetarianFlowPane.setOrientation(Orientation.HORIZONTAL);
        vegetarianFlowPane.setAlignment(Pos.CENTER);
        vegetarianFlowPane.setHgap(30);
        vegetarianFlowPane.getChildren().addAll(vegetarianIconImageView, vegetarianTitle);

        descriptionVBox.getChildren().addAll(descriptionTitle, descriptionTextArea, vegetarianFlowPane);

        ingredientsVBox = new VBox();
        AnchorPane.setTopAnchor(ingredientsVBox, ingredientsVBoxTopAnchor);
        AnchorPane.setLeftAnchor(ingredientsVBox, 0.0);
        AnchorPane.setRightAnchor(ingredientsVBox, 0.0);
        ingredientsVBox.setAlignment(Pos.CENTER);
        ingredientsVBox.setSpacing(30);

        ingredientsTitle = new Label();
        ingredientsTitle.setMaxWidth(popupMaxWidth * 0.9);
        customerMainController.bindStringToLocale(ingredientsTitle, "productDetail.label.ingredients", customerMainController.subtitleFont);
        FontUtils.setIdealFont(ingredientsTitle, customerMainController.subtitleFont);
        ingredientsTitle.setAlignment(Pos.CENTER);

        ingredientsTextArea = new Label();
        ingredientsTextArea.setWrapText(true);
        ingredientsTextArea.setFont(customerMainController.normalFont);
        ingredientsTextArea.setAlignment(Pos.CENTER);

        ingredientsVBox.getChildren().addAll(ingredientsTitle, ingredientsTextArea);

        allergensVBox = new VBox();
        AnchorPane.setTopAnchor(allergensVBox, allergensVBoxTopAnchor);
        AnchorPane.setLeftAnchor(allergensVBox, 0.0);
        AnchorPane.setRightAnchor(allergensVBox, 0.0);
        allergensVBox.setAlignment(Pos.CENTER);
        allergensVBox.setSpacing(30);
        allergensVBox.setMaxWidth(popupMaxWidth - 20);

        allergensTitle = new Label();
        allergensTitle.setMaxWidth(popupMaxWidth * 0.9);
        customerMainController.bindStringToLocale(allergensTitle, "productDetail.label.allergens", customerMainController.subtitleFont);
        FontUtils.setIdealFont(allergensTitle, customerMainController.subtitleFont);
        allergensTitle.setAlignment(Pos.CENTER);

        // Holds either the bound generic allergen text or a list built in loadPopup(Product), so
        // its text property switches between bound and unbound.
        allergensTextArea = new Label();
        allergensTextArea.setMaxWidth(popupMaxWidth - 20);
        allergensTextArea.setWrapText(true);
        FontUtils.setIdealFont(allergensTextArea, customerMainController.normalFont);
        allergensTextArea.setAlignment(Pos.CENTER);

        allergensVBox.getChildren().addAll(allergensTitle, allergensTextArea);

        contentFlowPane.getChildren().addAll(
                descriptionVBox,
                ingredientsVBox,
                allergensVBox);

        FlowPane buttonsFlowPane = new FlowPane();
        AnchorPane.setBottomAnchor(buttonsFlowPane, 50.0);
        AnchorPane.setLeftAnchor(buttonsFlowPane, 0.0);
        AnchorPane.setRightAnchor(buttonsFlowPane, 0.0);
        buttonsFlowPane.setAlignment(Pos.CENTER);
        buttonsFlowPane.setOrientation(Orientation.HORIZONTAL);
        buttonsFlowPane.setHgap(50);

        customerMainController.bindStringToLocale(backButton, "productDetail.button.back", customerMainController.titleFont);
        backButton.setPrefWidth(296);
        backButton.setPrefHeight(100);
        FontUtils.setIdealFont(backButton, customerMainController.titleFont);

        backButton.setOnMouseClicked(event -> {
            // On a touch screen JavaFX also delivers a synthesized mouse click for a tap that the
            // touch handler below has already closed on, so that click is ignored to avoid
            // handling one tap twice.
            if (event.isSynthesized()) return;
            hide();

            customerMainController.getOverrideMainDisableProperty().set(false);
        });

        // Acts on press rather than release and does the same as a real mouse click: hide, then
        // re-enable the main screen.
        backButton.setOnTouchPressed(event -> {
            hide();

            customerMainController.getOverrideMainDisableProperty().set(false);
        });

        buttonsFlowPane.getChildren().add(backButton);

        mainAnchorPane.getChildren().addAll(titleFlowPane, contentFlowPane, buttonsFlowPane);

        getContent().add(mainAnchorPane);

        setAutoHide(false);

        /* Reset the inactivity counter on any press inside the popup */
        addEventFilter(MouseEvent.MOUSE_PRESSED, event -> CustomerBaseController.lastPressTime = System.currentTimeMillis());
        // Filters run in the capturing phase, so presses the button consumes still refresh the
        // shared static lastPressTime.
        addEventFilter(TouchEvent.TOUCH_PRESSED, event -> CustomerBaseController.lastPressTime = System.currentTimeMillis());
    }

    /**
     * The steps run in this order: register, fill the nodes, show, focus the root pane, then set
     * the override-disable flag so the main screen ignores input while the popup is open.
     */
    public void loadPopup(Product product) {
        customerMainController.activeConfig.getOpenedPopups().add(this);

        title.setText(product.getName());

        FlowPane imageFlowPane = new FlowPane();
        AnchorPane.setTopAnchor(imageFlowPane, imageFlowPaneTopAnchor);
        AnchorPane.setLeftAnchor(imageFlowPane, 0.0);
        AnchorPane.setRightAnchor(imageFlowPane, 0.0);
        imageFlowPane.setAlignment(Pos.CENTER);

        Image image = imageFactory.create(product.getImageFilePath()).get();
        // The image is cropped to the popup width by 500 px, then fitted to the same box with its
        // ratio kept, and centered by ImageUtils.
        ImageView imageView = ImageUtils.getCroppedImageView(image, popupMinWidth, imageViewFitHeight);

        imageView.setPreserveRatio(true);
        imageView.setFitWidth(popupMinWidth);
        imageView.setFitHeight(500);

        ImageUtils.centerImage(imageView);

        imageFlowPane.getChildren().add(imageView);

        // Removing the previous row keeps a single image row in the pane; on the first call
        // shownImageFlowPane is null and nothing matches.
        mainAnchorPane.getChildren().remove(shownImageFlowPane);
        shownImageFlowPane = imageFlowPane;
        mainAnchorPane.getChildren().add(imageFlowPane);

        descriptionTextArea.setText(product.getDescription());

        // Setting managed along with visible makes the layout skip the row entirely for a
        // non-vegetarian product.
        vegetarianFlowPane.setVisible(product.isVegetarian());
        vegetarianFlowPane.setManaged(product.isVegetarian());

        // Ingredients appear only when the active config enables them; otherwise the block is
        // hidden and unmanaged, and any earlier text stays in the hidden label.
        if (customerMainController.activeConfig.isShowIngredientsInProductDetail()) {
            ingredientsVBox.setVisible(true);
            ingredientsVBox.setManaged(true);
            ingredientsTextArea.setText(product.getIngredientsString());
        } else {
            ingredientsVBox.setVisible(false);
            ingredientsVBox.setManaged(false);
        }

        // With no allergens the label is bound to the generic localized text.
        if (product.getAlergens().isEmpty()) {
            customerMainController.bindStringToLocale(allergensTextArea, "productDetail.label.allergensGeneric", customerMainController.normalFont);
        } else {
            // A bound text property throws on setText, so a binding left by an earlier generic
            // load is removed before the label is filled by hand.
            allergensTextArea.textProperty().unbind();
            allergensTextArea.setText("");
            for (String allergen : product.getAlergens()) {
                // Each entry is parsed as an integer id and looked up in the allergen service;
                // entries "1" and "7" give "1 - " plus its name, a newline, then "7 - " plus its
                // name and a newline. A non-numeric entry makes Integer.valueOf throw
                // NumberFormatException.
                allergensTextArea.setText(allergensTextArea.getText() + allergen + " - " + customerMainController.allergenService.findById(Integer.valueOf(allergen)).getName() + "\n");
            }
        }

        /* Load popup */
        show(customerMainController.stage);

        /* Fix focus */
        getContent().get(0).requestFocus();

        /* Disable main */
        customerMainController.getOverrideMainDisableProperty().set(true);
    }

    /**
     * This overload runs like the Product one, but the vegetarian row and ingredients block are
     * always hidden and the allergen label always binds to the generic text.
     */
    public void loadPopup(ProductVariant variant) {
        customerMainController.activeConfig.getOpenedPopups().add(this);

        title.setText(variant.getName());

        FlowPane imageFlowPane = new FlowPane();
        AnchorPane.setTopAnchor(imageFlowPane, imageFlowPaneTopAnchor);
        AnchorPane.setLeftAnchor(imageFlowPane, 0.0);
        AnchorPane.setRightAnchor(imageFlowPane, 0.0);
        imageFlowPane.setAlignment(Pos.CENTER);

        Image image = imageFactory.create(variant.getImageFilePath()).get();
        ImageView imageView = ImageUtils.getCroppedImageView(image, popupMinWidth, imageViewFitHeight);

        imageView.setPreserveRatio(true);
        imageView.setFitWidth(popupMinWidth);
        imageView.setFitHeight(500);

        ImageUtils.centerImage(imageView);

        imageFlowPane.getChildren().add(imageView);

        mainAnchorPane.getChildren().remove(shownImageFlowPane);
        shownImageFlowPane = imageFlowPane;
        mainAnchorPane.getChildren().add(imageFlowPane);

        descriptionTextArea.setText(variant.getDescription());

        vegetarianFlowPane.setVisible(false);
        vegetarianFlowPane.setManaged(false);

        ingredientsVBox.setVisible(false);
        ingredientsVBox.setManaged(false);

        customerMainController.bindStringToLocale(allergensTextArea, "productDetail.label.allergensGeneric", customerMainController.normalFont);

        /* Load popup */
        show(customerMainController.stage);

        /* Fix focus */
        getContent().get(0).requestFocus();

        /* Disable main */
        customerMainController.getOverrideMainDisableProperty().set(true);
    }

    /**
     * Both back-button handlers close through this override, so the opened-popups entry is removed
     * before the window is hidden.
     */
    @Override
    public void hide() {
        customerMainController.activeConfig.getOpenedPopups().remove(this);

        super.hide();
    }

}
