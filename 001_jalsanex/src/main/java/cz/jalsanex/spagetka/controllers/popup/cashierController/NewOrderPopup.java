/*
 * Builds a cashier popup for assembling an order by touch or mouse. The left area drills down from
 * categories to products, then to variants or menu options with their product groups, replacing
 * its buttons at each step. The right column lists the current order's items, the total, and
 * cancel and confirm buttons. All steps share one order, and changes to its item list rebuild that
 * column. loadPopup must run first, because it stores the category, product and menu lists that
 * every later step reads. Confirming saves the order through the controller's order service and
 * hands it back to the controller.
 */
package cz.jalsanex.spagetka.controllers.popup.cashierController;

import cz.jalsanex.spagetka.controllers.CashierController;
import cz.jalsanex.spagetka.models.Category;
import cz.jalsanex.spagetka.models.MenuOption;
import cz.jalsanex.spagetka.models.Order;
import cz.jalsanex.spagetka.models.OrderItem;
import cz.jalsanex.spagetka.models.Product;
import cz.jalsanex.spagetka.models.ProductFreeVariant;
import cz.jalsanex.spagetka.models.ProductVariant;
import cz.jalsanex.spagetka.models.ProductsGroup;
import cz.jalsanex.spagetka.models.enums.PAYMENT_METHOD;
import cz.jalsanex.spagetka.models.gui.buttons.CancelButton;
import cz.jalsanex.spagetka.models.gui.buttons.ConfirmButton;
import cz.jalsanex.spagetka.utils.FormatUtils;
import cz.jalsanex.spagetka.utils.LayoutUtils;

import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.ObservableMap;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.effect.DropShadow;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.stage.Popup;

/**
 * A fixed 950 by 700 anchor pane is its only content, split into a button area on the left and a
 * 450-wide order column on the right.
 */
public class NewOrderPopup extends Popup {

    /**
     * Supplies fonts, the stage to show on, the active config for currency formatting, the order
     * service, and the actual hiding of this popup.
     */
    private CashierController cashierController;

    private AnchorPane popupAnchor;

    /**
     * Its children are cleared and refilled on every navigation step, so it only ever holds the
     * buttons of the current level.
     */
    private FlowPane buttonsFlowPane;
    private Label titleLabel;

    /**
     * Set by loadPopup and reused by later steps and by goToHome, which passes them back to
     * loadPopup to redraw the category level.
     */
    private List<Category> categories;
    private List<Product> products;
    private List<MenuOption> menuOptions;

    /**
     * One order per popup instance, kept across all navigation steps until it is confirmed or the
     * popup is dropped.
     */
    private Order currentOrder = new Order();

    /**
     * Set by loadMenuOption and read at click time by the group buttons to count how many groups
     * need a choice.
     */
    private MenuOption selectedMenuOption;

    /**
     * Recreated on each loadMenuOption, so group handlers always reach the button of the menu
     * currently shown.
     */
    private Button menuOptionConfirmButton;
    
    private VBox orderOverviewVBox;

    /**
     * Only builds the layout and wires the order listener; no data is shown until loadPopup is
     * called.
     */
    public NewOrderPopup(CashierController cashierController) {
        this.cashierController = cashierController;
        int popupWidth = 950;
        int popupHeight = 700;

        popupAnchor = new AnchorPane();
        popupAnchor.setMinWidth(popupWidth);
        popupAnchor.setMaxWidth(popupWidth);
        popupAnchor.setMinHeight(popupHeight);
        popupAnchor.setMaxHeight(popupHeight);
        popupAnchor.getStyleClass().add("login_anchor_pane");

        Label orderOverviewTitle = new Label("Objednávka");
        orderOverviewTitle.setFont(cashierController.titleFont);
        orderOverviewTitle.setMaxWidth(400.0);
        orderOverviewTitle.setMaxHeight(100.0);
        orderOverviewTitle.setAlignment(Pos.CENTER);

        AnchorPane.setTopAnchor(orderOverviewTitle, 0.0);
        AnchorPane.setRightAnchor(orderOverviewTitle, 0.0);
        AnchorPane.setBottomAnchor(orderOverviewTitle, 0.0);

        orderOverviewVBox = new VBox();
        orderOverviewVBox.setPrefHeight(700);
        orderOverviewVBox.setMaxHeight(700);
        orderOverviewVBox.setMaxWidth(450);
        orderOverviewVBox.setPrefWidth(450);
        orderOverviewVBox.setStyle("-fx-background-color: gray");
        orderOverviewVBox.setSpacing(10.0);
        orderOverviewVBox.setPadding(LayoutUtils.getInsets(5.0,2.0,2.0,5.0));

        // The 100 px top offset leaves room for the title label above.
        AnchorPane.setTopAnchor(orderOverviewVBox, 100.0);
        AnchorPane.setRightAnchor(orderOverviewVBox, 0.0);
        AnchorPane.setBottomAnchor(orderOverviewVBox, 0.0);

        titleLabel = new Label();
        titleLabel.setFont(cashierController.titleFont);
        titleLabel.setMaxWidth(500.0);
        titleLabel.setMaxHeight(100.0);
        titleLabel.setAlignment(Pos.CENTER);

        AnchorPane.setTopAnchor(titleLabel, 0.0);
        AnchorPane.setLeftAnchor(titleLabel, 0.0);
        // The 450 px right anchor keeps the title clear of the 450-wide order column.
        AnchorPane.setRightAnchor(titleLabel, 450.0);

        buttonsFlowPane = new FlowPane();
        // Vertical orientation fills a column top-down and wraps to a new column; at 490 px, two
        // 225 px buttons with the 20 px gap fit side by side (225 + 20 + 225 = 470).
        buttonsFlowPane.setOrientation(Orientation.VERTICAL);
        buttonsFlowPane.setPrefHeight(600);
        buttonsFlowPane.setMaxHeight(600);
        buttonsFlowPane.setPrefWidth(490);
        buttonsFlowPane.setMaxWidth(490);
        buttonsFlowPane.setHgap(20.0);
        buttonsFlowPane.setVgap(20.0);

        AnchorPane.setTopAnchor(buttonsFlowPane, 100.0);
        AnchorPane.setLeftAnchor(buttonsFlowPane, 10.0);
        AnchorPane.setBottomAnchor(buttonsFlowPane, 0.0);

        // When the item list changes, the overview is redrawn and a quantity listener is attached
        // to every item now in the list, so quantity edits also redraw it.
        currentOrder.orderItemsProperty().addListener((observable, oldValue, newValue) -> {
            refreshOrderOverviewBox();
            listenToQuantityChanges(newValue);
        });

        popupAnchor.getChildren().addAll(orderOverviewTitle, orderOverviewVBox, titleLabel, buttonsFlowPane);
        getContent().add(popupAnchor);
    }

    /**
     * Called with the whole list each time, not just the added items.
     */
    private void listenToQuantityChanges(ObservableList<OrderItem> items) {
        for (OrderItem item : items) {
            item.quantityProperty().addListener((observable, oldValue, newValue) ->
                    refreshOrderOverviewBox());
        }
    }

    /**
     * Stores the data lists, shows the category level, redraws the order column and shows the
     * popup on the controller's stage; goToHome calls it again after each added item.
     */
    public void loadPopup(List<Category> categories,List<Product> products, List<MenuOption> menuOptions) {

        this.categories = categories;
        this.products = products;
        this.menuOptions = menuOptions;

        titleLabel.setText("Kategorie");

        // only categories with at least one enabled product get a button
        for (Category category : categories) {
            // A category qualifies when some product has its id as category and is enabled;
            // products are matched by id, not by object.
            if (!products.stream().filter(p -> (p.getCategory() == category.getId() && p.isEnabled())).toList()
                    .isEmpty()
            ) {
                Button button = createCategoryButton(category);
                button.setPrefHeight(100);
                buttonsFlowPane.getChildren().add(button);
            }
        }
        // Halves button height once ten or more categories exist: at 100 px with 20 px gaps a 600
        // px column holds 5 buttons (580 px), so two columns hold 10; at 50 px it holds 8 (540
        // px), so 16.
        if (buttonsFlowPane.getChildren().size() >= 10) {
            buttonsFlowPane.getChildren().forEach(node -> ((Region) node).setPrefHeight(50));
        }

        refreshOrderOverviewBox();

        show(cashierController.stage);
    }

    /**
     * Rebuilds the whole column each time: one row per item, then a spacer, the total row and a
     * fresh pair of cancel and confirm buttons.
     */
    private void refreshOrderOverviewBox() {
        clearOrderOverviewVBox();

        List<OrderItem> orderItems = currentOrder.getOrderItems();

        for (OrderItem orderItem : orderItems) {
            HBox vbox = createOverviewItem(orderItem);
            orderOverviewVBox.getChildren().add(vbox);
        }

        // The growing spacer pushes the total and buttons to the bottom of the column however few
        // items there are.
        Region regionVBox = new Region();
        regionVBox.setPrefSize(1,1);
        VBox.setVgrow(regionVBox, Priority.ALWAYS);

        HBox totalPriceHBox = new HBox();
        Label totalPriceLabel = new Label("Celkem");
        totalPriceLabel.setFont(cashierController.mainSceneButtonsFont);
        Region regionHBox = new Region();
        regionHBox.setPrefSize(1,1);
        HBox.setHgrow(regionHBox, Priority.ALWAYS);
        // The total comes from the order itself and is formatted with the kiosk currency's symbol
        // for the selected locale.
        Label totalPriceValue = new Label(FormatUtils.formatCurrency(currentOrder.getTotalPrice(),cashierController.activeConfig.getKioskInfo().getCurrency().getSymbol(cashierController.activeConfig.getSelectedLocale())));
        totalPriceValue.setFont(cashierController.mainSceneButtonsFont);
        totalPriceHBox.setStyle("-fx-background-color: white");
        totalPriceHBox.getChildren().addAll(totalPriceLabel, regionHBox, totalPriceValue);

        HBox buttonsHBox = new HBox();
        buttonsHBox.setSpacing(50.0);

        CancelButton cancelButton = new CancelButton("Zrušit");
        cancelButton.setFont(cashierController.mainSceneButtonsFont);

        // Mouse clicks synthesized from touch are ignored and the touch press calls the action
        // directly, so one tap acts once; the same pattern is used on the other buttons.
        cancelButton.setOnMouseClicked(mouseEvent -> { if (!mouseEvent.isSynthesized()) cancelButtonAction(); });
        cancelButton.setOnTouchPressed(touchEvent -> cancelButtonAction());

        ConfirmButton completeButton = new ConfirmButton("Potvrdit");
        completeButton.setFont(cashierController.mainSceneButtonsFont);

        completeButton.setOnMouseClicked(mouseEvent -> { if (!mouseEvent.isSynthesized()) completeOrderAction(); });
        completeButton.setOnTouchPressed(touchEvent -> completeOrderAction());

        buttonsHBox.getChildren().addAll(cancelButton, completeButton);

        orderOverviewVBox.getChildren().addAll(regionVBox, totalPriceHBox, buttonsHBox);
    }

    private void cancelButtonAction() {
        hidePopup();
    }
    
    /**
     * An empty order does nothing. Payment is set to cash, and the id returned by the save is
     * stored on the order before the controller gets it, so confirmOrderPaid sees the saved id.
     */
    private void completeOrderAction() {
        if (currentOrder.getOrderItems().isEmpty()) {
            return;
        }
        currentOrder.setPaymentMethod(PAYMENT_METHOD.CASH);
        String newId = cashierController.orderService.saveNewPersonalOrder(currentOrder);
        currentOrder.setId(newId);
        cashierController.confirmOrderPaid(currentOrder);
        hidePopup();
    }


    /**
     * Builds one overview row: the label starts with quantity and display name, then adds one
     * indented line per additional product and per free variant; the price is the item's final
     * price times its quantity, e.g. 2 × 89 gives 178.
     */
    private HBox createOverviewItem(OrderItem orderItem) {
        HBox hBox = new HBox();
        Label titleLabel = new Label(
                orderItem.getQuantity() + "x " + orderItem.getDisplayName());

        titleLabel.setMaxWidth(300.0);
        titleLabel.setWrapText(true);
        titleLabel.setFont(cashierController.normalFont);

        for (Product addProduct : orderItem.getAdditionalProducts()) {
            titleLabel.setText(titleLabel.getText() + "\n  - " + addProduct.getName());
        }
        for (ProductFreeVariant freeVariant : orderItem.getFreeVariants()) {
            titleLabel.setText(titleLabel.getText() + "\n  - " + freeVariant.getName());
        }

        Region region = new Region();
        region.setPrefSize(1,1);
        HBox.setHgrow(region, Priority.ALWAYS);

        Label priceLabel = new Label(FormatUtils.formatCurrency(orderItem.getFinalPrice() * orderItem.getQuantity(),cashierController.activeConfig.getKioskInfo().getCurrency().getSymbol(cashierController.activeConfig.getSelectedLocale())));
        priceLabel.setFont(cashierController.normalFont);
        hBox.getChildren().addAll(titleLabel, region, priceLabel);

        hBox.setStyle("-fx-background-color: white");
        return hBox;
    }

    /**
     * Shared base for every button here: 225 px wide, 50 px tall, gray, wrapping text; callers
     * change height, width and handlers as needed.
     */
    private Button createButton(String label) {
        Button button = new Button(label);
        button.setPrefWidth(225);
        button.setMaxWidth(225);
        button.setPrefHeight(50);
        button.setFont(cashierController.normalFont);
        button.setStyle("-fx-background-color: gray");
        button.setWrapText(true);
        button.setPadding(LayoutUtils.getInsets(10.0,5.0,10.0,5.0));
        return button;
    }

    private Button createCategoryButton(Category category) {
        Button button = createButton(category.getName());
        button.setOnMouseClicked(mouseEvent -> { if (!mouseEvent.isSynthesized()) loadCategory(category); });
        button.setOnTouchPressed(touchEvent -> loadCategory(category));
        return button;
    }

    private Button createProductButton(Product product) {
        Button button = createButton(product.getName());

        // abbreviate words repeated across a category to keep button labels short
        if (product.getCategory() == 1) {
            button.setText(button.getText().replace("Špagety", "Š."));
        }
        if (product.getCategory() == 6) {
            button.setText(button.getText().replace("Fusilli", "F."));
        }
        if (product.getCategory() == 3) {
            button.setText(
                    button.getText().replace("limonáda", "lim.").replace("Limonáda", "Lim."));
        }
        if (product.getCategory() == 2) {
            button.setText(button.getText().replace("polévka", "p.").replace("Polévka", "P."));
        }
        if (product.getCategory() == 7) {
            button.setText(button.getText().replace("zmrzlina", "zm.").replace("Zmrzlina", "Zm."));
        }

        button.setOnMouseClicked(mouseEvent -> { if (!mouseEvent.isSynthesized()) loadProduct(product); });
        button.setOnTouchPressed(touchEvent -> loadProduct(product));
        return button;
    }

    private Button createMenuOptionButton(MenuOption menuOption) {
        Button button = createButton(menuOption.getName());

        button.setOnMouseClicked(mouseEvent -> { if (!mouseEvent.isSynthesized()) loadMenuOption(menuOption); });
        button.setOnTouchPressed(touchEvent -> loadMenuOption(menuOption));

        return button;
    }

    /**
     * Adds an item for this product and variant on each tap without returning to the categories,
     * so the variant list stays shown for further taps.
     */
    private Button createProductVariantButton(Product product,ProductVariant variant) {
        Button button = createButton(variant.getName());

        button.setOnMouseClicked(mouseEvent -> { if (!mouseEvent.isSynthesized()) currentOrder.addOrderItem(new OrderItem(product,variant)); });
        button.setOnTouchPressed(touchEvent -> currentOrder.addOrderItem(new OrderItem(product,variant)));

        return button;
    }

    /**
     * One yellow box per product group with its title and a flow of product buttons; all boxes of
     * a menu share the same choice map.
     */
    private VBox createProductGroupVBox(ProductsGroup productsGroup, ObservableMap<String,String> additionalProducts) {
        VBox vBox = new VBox();

        vBox.setStyle("-fx-background-color: yellow");
        vBox.setEffect(new DropShadow());
        vBox.setPadding(LayoutUtils.getInsets(0.0,10.0,0.0,10.0));
        vBox.setMaxWidth(450.0);
        vBox.setPrefHeight(150.0);

        Label title = new Label(productsGroup.getTitle());
        title.setFont(cashierController.subtitleFont);

        FlowPane flowPane = new FlowPane();

        flowPane.setOrientation(Orientation.HORIZONTAL);
        flowPane.setHgap(10.0);
        flowPane.setVgap(10.0);
        flowPane.setPrefHeight(100);
        flowPane.setMaxWidth(450.0);

        for (Product product : productsGroup.getProducts()) {
            flowPane.getChildren().add(createProductGroupItemButton(product,flowPane,additionalProducts,productsGroup));
        }

        vBox.getChildren().addAll(title,flowPane);

        return vBox;

    }

    /**
     * Narrowed to 180 px so several choices fit in a row of the 450 px group box.
     */
    private Button createProductGroupItemButton(Product product, FlowPane flowPane, ObservableMap<String,String> additionalProducts, ProductsGroup productsGroup) {
        Button button = createButton(product.getName());

        button.setPrefWidth(180);

        // selecting a product marks it as the group's choice; confirm is enabled once every group has one
        button.setOnMouseClicked(mouseEvent -> {
            // Only buttons in this group's flow pane are reset to gray, so choices in other groups
            // keep their green mark.
            if (mouseEvent.isSynthesized()) return;
            for (Node otherButton : flowPane.getChildren()) {
                otherButton.setStyle("-fx-background-color: gray");
            }
            // Each group id holds at most one entry, so changing the choice within a group keeps
            // the map size; with two groups, the first pick gives size 1 (confirm stays disabled)
            // and a pick in the other group gives 2 (enabled).
            if (additionalProducts.containsKey(productsGroup.getId())) {
                additionalProducts.replace(productsGroup.getId(),product.getId());
            } else {
                additionalProducts.put(productsGroup.getId(),product.getId());
            }
            button.setStyle("-fx-background-color: green");
            menuOptionConfirmButton.setDisable(additionalProducts.size() != selectedMenuOption.getAdditionalProductsGroups().size());
            System.out.println("Map Size: " + additionalProducts.size());
            System.out.println("Group size: " + selectedMenuOption.getAdditionalProductsGroups().size());
        });

        // Touch path doing the same as the mouse handler above.
        button.setOnTouchPressed(touchEvent -> {
            for (Node otherButton : flowPane.getChildren()) {
                otherButton.setStyle("-fx-background-color: gray");
            }
            if (additionalProducts.containsKey(productsGroup.getId())) {
                additionalProducts.replace(productsGroup.getId(),product.getId());
            } else {
                additionalProducts.put(productsGroup.getId(),product.getId());
            }
            button.setStyle("-fx-background-color: green");
            menuOptionConfirmButton.setDisable(additionalProducts.size() != selectedMenuOption.getAdditionalProductsGroups().size());
            System.out.println("Map Size: " + additionalProducts.size());
            System.out.println("Group size: " + selectedMenuOption.getAdditionalProductsGroups().size());
        });

        return button;
    }

    /**
     * Replaces the buttons with the category's enabled products; under ten products they are 100
     * px tall, otherwise they keep the 50 px base height.
     */
    private void loadCategory(Category category) {
        titleLabel.setText(category.getName());
        clearButtonsFlowPane();

        List<Product> enabledProducts = products.stream()
                .filter(p -> (p.getCategory() == category.getId() && p.isEnabled())).toList();

        for (Product product : enabledProducts) {
            Button button = createProductButton(product);
            if (enabledProducts.size() < 10) {
                button.setPrefHeight(100);
            }
            buttonsFlowPane.getChildren().add(button);
        }

    }

    /**
     * Chooses the next screen in a fixed order: enabled variants first, then enabled menu options
     * whose main product has this product's id, else the product is added as is and the categories
     * are shown again. A product with both variants and menus only offers its variants.
     */
    private void loadProduct(Product product) {
        List<MenuOption> productMenus = menuOptions.stream().filter(m ->
                m.getMainProduct().getId().equals(product.getId()) && m.isEnabled()).toList();

        List<ProductVariant> productVariants = product.getProductVariants().stream().filter(ProductVariant::isEnabled).toList();

        if (!productVariants.isEmpty()) {
            clearButtonsFlowPane();
            titleLabel.setText(product.getName());

            for (ProductVariant variant : productVariants) {
                Button button = createProductVariantButton(product,variant);
                if (productVariants.size() < 10) {
                    button.setPrefHeight(100);
                }
                buttonsFlowPane.getChildren().add(button);
            }
        } else if (!productMenus.isEmpty()) {
            clearButtonsFlowPane();
            titleLabel.setText(product.getName());

            for (MenuOption menuOption : productMenus) {
                Button button = createMenuOptionButton(menuOption);
                if (productMenus.size() < 10) {
                    button.setPrefHeight(100);
                }
                buttonsFlowPane.getChildren().add(button);
            }
            // Lets the product be ordered without any of its menu options, then returns to the
            // categories.
            Button justItemButton = createButton("Samotný produkt");

            justItemButton.setOnMouseClicked(mouseEvent -> {
                if (mouseEvent.isSynthesized()) return;
                currentOrder.addOrderItem(new OrderItem(product));
                goToHome();
            });
            justItemButton.setOnTouchPressed(touchEvent -> {
                currentOrder.addOrderItem(new OrderItem(product));
                goToHome();
            });

            // Sized by the number of menu options, like the buttons above it.
            if (productMenus.size() < 10) {
                justItemButton.setPrefHeight(100);
            }
            buttonsFlowPane.getChildren().add(justItemButton);
        } else {
            currentOrder.addOrderItem(new OrderItem(product));
            goToHome();
        }
    }

    /**
     * Each opened menu gets a fresh choice map, so choices from a previously opened menu never
     * carry over.
     */
    private void loadMenuOption(MenuOption menuOption) {
        selectedMenuOption = menuOption;
        List<ProductsGroup> productGroups = menuOption.getAdditionalProductsGroups();
        // product group id -> chosen product id
        ObservableMap<String,String> additionalProducts = FXCollections.observableHashMap();

        clearButtonsFlowPane();

        for (ProductsGroup productGroup : productGroups) {
            buttonsFlowPane.getChildren().add(createProductGroupVBox(productGroup,additionalProducts));
        }

        // The button is created after the groups, but the group handlers read this field at click
        // time, so they see it. With no groups, it starts enabled.
        menuOptionConfirmButton = createButton("OK");
        // Disabled while any group exists, since no group has a choice yet; a menu with no groups
        // can be confirmed at once.
        menuOptionConfirmButton.setDisable(!productGroups.isEmpty());

        // Adds a menu item whose additional products are taken from the stored product list and
        // then returns to the categories.
        menuOptionConfirmButton.setOnMouseClicked(mouseEvent -> {
            OrderItem orderItem = new OrderItem(menuOption);
            // Keeps every product whose id appears as a value in the map, in product-list order;
            // if two groups picked the same product, it appears once.
            orderItem.setAdditionalProducts(products.stream().filter(p ->
                    (additionalProducts.containsValue(p.getId()))).toList());
            currentOrder.addOrderItem(orderItem);
            goToHome();
        });

        buttonsFlowPane.getChildren().add(menuOptionConfirmButton);
    }

    private void clearButtonsFlowPane() {
        // Removes every child, leaving the pane empty for the next level.
        buttonsFlowPane.getChildren().removeAll(buttonsFlowPane.getChildren());
    }

    private void clearOrderOverviewVBox() {
        orderOverviewVBox.getChildren().removeAll(orderOverviewVBox.getChildren());
    }

    /**
     * Clears first so loadPopup adds the category buttons to an empty pane; loadPopup also calls
     * show again on the same stage.
     */
    private void goToHome() {
        clearButtonsFlowPane();
        loadPopup(categories,products,menuOptions);
    }

    /**
     * Hiding goes through the controller rather than this popup directly.
     */
    public void hidePopup() {
        cashierController.hideNewOrderPopup();
    }


}
