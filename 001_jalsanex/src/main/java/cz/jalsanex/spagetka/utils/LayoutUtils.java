/*
 * Static JavaFX helpers that build the point-of-sale screen pieces: buttons with images, round
 * icon buttons, a numeric keypad grid, one row of an order summary, and AnchorPane constraints.
 * Image files come from the classpath, either read directly or through one shared ImageFactory.
 * The keypad builder makes every key with createKeyboardButton, so all keys share one click
 * handler and differ only in their id. The order row builder formats the price with FormatUtils
 * and narrows the name column for add-on items.
 */
package cz.jalsanex.spagetka.utils;

import cz.jalsanex.spagetka.factory.ImageFactory;
import cz.jalsanex.spagetka.models.OrderItem;
import cz.jalsanex.spagetka.models.Product;
import cz.jalsanex.spagetka.models.ProductFreeVariant;
import cz.jalsanex.spagetka.models.gui.buttons.GrayButton;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.LinkedList;
import java.util.List;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.RowConstraints;
import javafx.scene.shape.Circle;
import javafx.scene.text.Font;

public class LayoutUtils {
    /**
     * Created once when the class loads and shared by createCircleButton and createNumberKeyboard,
     * so every image request goes through the same factory.
     */
    private static final ImageFactory imageFactory = new ImageFactory(new ResourceHelper());

    /**
     * Left padding in pixels for add-on rows; the same amount is subtracted from the name label
     * width so an indented row still fits the maximum width.
     */
    private static final double ADDON_INDENT = 24.0;

    public static Insets getInsets(double top, double right, double bottom, double left) {
        return new Insets(top, right, bottom, left);
    }

    /**
     * The stream is closed by try-with-resources once the Image has been built, and an IOException
     * from closing is rethrown unchecked. The "weight" argument is used as the fit width, so with
     * the ratio kept the picture fits inside a height by weight box.
     */
    public static void setImageForButton(String pathImage, Button button, int height, int weight) {
        Image image;
        try (InputStream is = LayoutUtils.class.getResourceAsStream(pathImage)) {
            image = new Image(is);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }

        ImageView imageView = new ImageView(image);
        imageView.setPreserveRatio(true);
        imageView.setFitHeight(height);
        imageView.setFitWidth(weight);
        button.setGraphic(imageView);
    }

    public static Button createCircleButton(double radius, String imageName) {
        // Setting both the minimum and maximum to the diameter fixes the size, and the Circle
        // shape clips the background; for example, radius 30 gives a 60 by 60 round button.
        double diameter = radius * 2;

        // Create the button
        Button button = new Button();

        // Set the shape to a circle
        button.setShape(new Circle(radius));

        // Set the size
        button.setMinSize(diameter, diameter);
        button.setMaxSize(diameter, diameter);

        // Center the content
        button.setAlignment(Pos.CENTER);

        // Create an ImageView with your image
        ImageView imageView = new ImageView(imageFactory.create(imageName).get());
        // The icon is fitted to the radius, which is half the diameter, so a 60 pixel button shows
        // an icon of at most 30 pixels with a margin around it.
        imageView.setFitHeight(radius); // Scale image if necessary
        imageView.setFitWidth(radius); // Scale image if necessary
        imageView.setPreserveRatio(true);

        // Set the image as button graphics
        button.setGraphic(imageView);
        return button;
    }

    /**
     * Builds a 3 by 4 grid: digits 1 to 9 go into the top three rows in calculator order, and 0
     * and backspace go into the bottom row. Every key gets the same keyPressMethod, so the handler
     * must tell keys apart by their id, "keyboard_" plus the label.
     */
    public static GridPane createNumberKeyboard(Font keyFont, EventHandler<? super Event> keyPressMethod) {
        List<Integer> buttonsOrder = new LinkedList<>(List.of(7, 8, 9, 4, 5, 6, 1, 2, 3));
        GridPane gridPane = new GridPane();
        for (int i = 0; i <= 2; i++) {
            ColumnConstraints column = new ColumnConstraints();
            column.setHgrow(Priority.SOMETIMES);
            column.setMinWidth(10.0);
            column.setPrefWidth(100.0);
            gridPane.getColumnConstraints().add(column);
        }
        for (int i = 0; i <= 3; i++) {
            RowConstraints row = new RowConstraints();
            row.setVgrow(Priority.SOMETIMES);
            row.setMinHeight(10.0);
            row.setPrefHeight(100.0);
            gridPane.getRowConstraints().add(row);
        }

        for (Integer i = 1; i <= 9; i++) {
            GrayButton button = createKeyboardButton(String.valueOf(i), keyFont, keyPressMethod);

            // The grid cell comes from the digit's position in buttonsOrder: 4 sits at index 3,
            // giving row 1 and column 0, and 1 sits at index 6, giving row 2 and column 0, so 7 8
            // 9 forms the top row.
            int buttonIndex = buttonsOrder.indexOf(i);
            int rowNumber = (int) Math.floor(buttonIndex / 3.0);
            int columnNumber = buttonIndex % 3;
            gridPane.add(button, columnNumber, rowNumber);
        }
        GrayButton buttonZero = createKeyboardButton(String.valueOf(0), keyFont, keyPressMethod);
        // 0 takes the middle of the bottom row, and the bottom-left cell (0, 3) is left empty.
        gridPane.add(buttonZero, 1, 3);

        // The label "x" only sets the id "keyboard_x"; createKeyboardButton sets no text for it,
        // so the key shows just the backspace image.
        GrayButton buttonBackSpace = createKeyboardButton("x", keyFont, keyPressMethod);
        buttonBackSpace.setGraphic(new ImageView(imageFactory.create("/resources/images/backspace_64.png").get()));
        gridPane.add(buttonBackSpace, 2, 3);

        return gridPane;
    }

    /**
     * Each key is fixed at 70 by 70 and gets a 33 pixel left margin inside its GridPane cell.
     */
    public static GrayButton createKeyboardButton(String label, Font font, EventHandler<? super Event> keyPressMethod) {
        GrayButton button = new GrayButton();
        button.setId("keyboard_" + label);
        button.setFont(font);
        button.setAlignment(Pos.CENTER);
        button.setContentDisplay(ContentDisplay.CENTER);
        // A key that is not focus traversable does not take focus when clicked, so focus stays on
        // the control that receives the typed digits.
        button.setFocusTraversable(false);
        // The handler is bound to mouse clicks rather than to the button's action, so only a
        // pointer click fires it.
        button.setOnMouseClicked(keyPressMethod);
        if (!label.equals("x")) {
            button.setText(label);
        }
        button.setMinWidth(70);
        button.setMinHeight(70);
        button.setMaxWidth(70);
        button.setMaxHeight(70);
        button.setPadding(getInsets(10, 30, 10, 30));
        GridPane.setMargin(button, getInsets(0, 0, 0, 33));
        return button;
    }

    /**
     * Uses a default maximum row width of 464.
     */
    public static HBox createOrderItemsList(OrderItem orderItem, String currencySymbol) {
        return createOrderItemsList(orderItem, currencySymbol, 464);
    }

    /**
     * Lays out three labels side by side: quantity as "Nx", the name with extra lines, and the
     * final price. Add-on items are indented and shown in italics.
     */
    public static HBox createOrderItemsList(OrderItem orderItem, String currencySymbol, double hBoxMaxWidth) {
        HBox orderItemsHBox = new HBox(10);
        orderItemsHBox.setMaxWidth(hBoxMaxWidth);
        double addonIndent = 0;
        if (orderItem.isAddon()) {
            addonIndent = ADDON_INDENT;

            orderItemsHBox.setPadding(new Insets(0, 0, 0, addonIndent)); // Indent start of addon item
            orderItemsHBox.setStyle("-fx-font-style: italic;");
        }
        Label quantityLabel = new Label(orderItem.getQuantity() + "x");
        quantityLabel.setMinWidth(30);
        quantityLabel.setPrefWidth(30);
        quantityLabel.setAlignment(Pos.CENTER_RIGHT);
        Label orderItemNameLabel = new Label(orderItem.getDisplayName());
        // Each additional product, and then each free variant, is added as its own "  - name" line
        // below the item name, which is why the label wraps.
        for (Product addProduct : orderItem.getAdditionalProducts()) {
            orderItemNameLabel.setText(orderItemNameLabel.getText() + "\n  - " + addProduct.getName());
        }
        for (ProductFreeVariant freeVariant : orderItem.getFreeVariants()) {
            orderItemNameLabel.setText(orderItemNameLabel.getText() + "\n  - " + freeVariant.getName());
        }

        // Example: at the default width of 464 the name label is 350 wide, and 326 for an add-on
        // item (464 - 114 - 24).
        double orderItemLabelWidth = hBoxMaxWidth - 114 - addonIndent;
        orderItemNameLabel.setMinWidth(orderItemLabelWidth);
        orderItemNameLabel.setMaxWidth(orderItemLabelWidth);
        orderItemNameLabel.setWrapText(true);
        Label orderItemTotalPriceLabel = new Label(FormatUtils.formatCurrency(orderItem.getFinalPrice(), currencySymbol));
        orderItemTotalPriceLabel.setMinWidth(80);
        orderItemTotalPriceLabel.setAlignment(Pos.CENTER_RIGHT);
        orderItemsHBox.getChildren().addAll(quantityLabel, orderItemNameLabel, orderItemTotalPriceLabel);
        return orderItemsHBox;
    }

    public static void setAnchors(Node node, Integer top, Integer right, Integer bottom, Integer left) {
        // Converts each Integer to Double while keeping nulls, then uses the Double overload.
        setAnchors(node, top != null ? top.doubleValue() : null, right != null ? right.doubleValue() : null,
                bottom != null ? bottom.doubleValue() : null, left != null ? left.doubleValue() : null);
    }

    public static void setAnchors(Node node, Double top, Double right, Double bottom, Double left) {
        // A null value removes that side's AnchorPane constraint, so passing null leaves that edge
        // unanchored.
        AnchorPane.setTopAnchor(node, top);
        AnchorPane.setRightAnchor(node, right);
        AnchorPane.setBottomAnchor(node, bottom);
        AnchorPane.setLeftAnchor(node, left);
    }

}
