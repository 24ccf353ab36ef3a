/*
 * A popup that lets the cashier browse enabled products by category and shows each one as a
 * checkbox. The constructor builds a fixed 900×700 anchor holding a title label and a vertical
 * flow pane for the category buttons. loadPopup stores the lists, adds one button for each
 * category that has at least one enabled product, and shows the popup on the controller's stage.
 * Clicking or touching a category button replaces the whole anchor content with a VBox of
 * checkboxes, one per enabled product in that category. Each checkbox is also collected in
 * checkboxesList.
 */
package cz.jalsanex.spagetka.controllers.popup.cashierController;

import cz.jalsanex.spagetka.controllers.CashierController;
import cz.jalsanex.spagetka.models.Category;
import cz.jalsanex.spagetka.models.MenuOption;
import cz.jalsanex.spagetka.models.Product;
import cz.jalsanex.spagetka.utils.LayoutUtils;

import java.util.ArrayList;
import java.util.List;

import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.VBox;
import javafx.stage.Popup;

public class ProductsSettingsPopup extends Popup {
    private CashierController cashierController;
    private AnchorPane popupAnchor;
    private FlowPane buttonsFlowPane;
    /**
     * Entries are only ever added, so the list grows with every category the user opens.
     */
    private List<CheckBox> checkboxesList = new ArrayList<>();
    private List<Category> categories;
    private List<Product> products;
    private List<MenuOption> menuOptions;

    public ProductsSettingsPopup(CashierController cashierController) {
        this.cashierController = cashierController;
        int popupWidth = 900;
        int popupHeight = 700;
        int minButtonWidth = 220;
        int maxButtonWidth = 300;
        popupAnchor = new AnchorPane();
        popupAnchor.setMinWidth(popupWidth);
        popupAnchor.setMaxWidth(popupWidth);
        popupAnchor.setMinHeight(popupHeight);
        popupAnchor.setMaxHeight(popupHeight);
        popupAnchor.getStyleClass().add("login_anchor_pane");

        Label titleLabel = new Label("Nastavení produktů");
        titleLabel.setFont(cashierController.titleFont);
        titleLabel.setMaxWidth(400);
        titleLabel.setMaxHeight(100);
        titleLabel.setAlignment(Pos.CENTER);
        AnchorPane.setTopAnchor(titleLabel, 10d);
        AnchorPane.setRightAnchor(titleLabel, 10d);
        AnchorPane.setBottomAnchor(titleLabel, 10d);

        buttonsFlowPane = new FlowPane();
        // With vertical orientation the buttons fill a column top to bottom and wrap into a new
        // column at the 600 px height. With 100 px buttons and a 20 px gap, five fit in one column
        // (5·100 + 4·20 = 580), because a sixth would need 700.
        buttonsFlowPane.setOrientation(Orientation.VERTICAL);
        buttonsFlowPane.setPrefHeight(600);
        buttonsFlowPane.setMaxHeight(600);
        buttonsFlowPane.setPrefWidth(880);
        buttonsFlowPane.setMaxWidth(880);
        buttonsFlowPane.setHgap(20);
        buttonsFlowPane.setVgap(20);
        AnchorPane.setTopAnchor(buttonsFlowPane, 100d);
        AnchorPane.setLeftAnchor(buttonsFlowPane, 10d);
        AnchorPane.setBottomAnchor(buttonsFlowPane, 0d);

        popupAnchor.getChildren().addAll(titleLabel, buttonsFlowPane);
        this.getContent().add(popupAnchor);
    }

    /**
     * The flow pane is not cleared here, so calling this again appends another set of buttons to
     * the ones already shown.
     */
    public void loadPopup(List<Category> categories, List<Product> products, List<MenuOption> menuOptions) {
        this.categories = categories;
        this.products = products;
        this.menuOptions = menuOptions;
        for (Category category : categories) {
            // This uses the same filter as loadCategory, so every button shown leads to at least
            // one product checkbox.
            if (!products.stream().filter(p -> p.getCategory() == category.getId() && p.isEnabled()).toList().isEmpty()) {
                Button button = createCategoryButton(category);
                button.setPrefHeight(100);
                buttonsFlowPane.getChildren().add(button);
            }
        }
        show(cashierController.stage);
    }

    private Button createCategoryButton(Category category) {
        Button button = createButton(category.getName());
        // Mouse events synthesized from touch are ignored, so a touch triggers loadCategory once,
        // through the touch handler, instead of twice.
        button.setOnMouseClicked(event -> { if (!event.isSynthesized()) loadCategory(category); });
        button.setOnTouchPressed(event -> loadCategory(category));
        return button;
    }

    private Button createButton(String label) {
        Button button = new Button(label);
        button.setPrefWidth(225);
        button.setMaxWidth(225);
        button.setPrefHeight(50);
        button.setFont(cashierController.normalFont);
        button.setStyle("-fx-background-color: gray");
        button.setWrapText(true);
        button.setPadding(LayoutUtils.getInsets(10, 5, 10, 5));
        return button;
    }

    private void loadCategory(Category category) {
        // Empties the flow pane and then the anchor itself. The title label and the category
        // buttons are removed, and only the product list remains.
        buttonsFlowPane.getChildren().clear();
        List<Product> enabledProducts = products.stream().filter(p -> p.getCategory() == category.getId() && p.isEnabled()).toList();
        VBox productsVBox = new VBox();
        productsVBox.setSpacing(10);
        AnchorPane.setLeftAnchor(productsVBox, 10d);
        AnchorPane.setTopAnchor(productsVBox, 100d);
        AnchorPane.setBottomAnchor(productsVBox, 0d);
        for (Product product : enabledProducts) {
            CheckBox productHBox = createProductCheckBox(product);
            // Fewer than ten products get tall 100 px rows. For example, six products take 6·100 +
            // 5·10 = 650 px of the 700 px popup. Ten or more keep their default height so they
            // fit.
            if (enabledProducts.size() < 10) productHBox.setPrefHeight(100);
            productsVBox.getChildren().add(productHBox);
        }
        popupAnchor.getChildren().clear();
        popupAnchor.getChildren().add(productsVBox);
    }

    private CheckBox createProductCheckBox(Product product) {
        CheckBox checkBox = new CheckBox();
        checkBox.setText(product.getName());
        checkBox.setFont(cashierController.normalFont);
        // The product id becomes the checkbox id so a checked box can be traced back to its
        // product. The disable flag is always false on this path, because loadCategory passes only
        // enabled products.
        checkBox.setId(product.getId());
        checkBox.setSelected(false);
        checkBox.setDisable(!product.isEnabled());
        checkboxesList.add(checkBox);
        return checkBox;
    }
}
