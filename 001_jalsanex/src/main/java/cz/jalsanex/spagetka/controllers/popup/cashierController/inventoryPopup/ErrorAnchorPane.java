/*
 * Builds an error overlay inside a given parent pane. The overlay is a white pane sized to the
 * parent's max size, showing the current location and item text, a red message built from the
 * error type the factory returns, and an OK button. Both create overloads look up the error type
 * and pass it to the same builder. The location and item fields are read when the overlay is
 * built, not later. Each call adds another overlay, and its OK button removes only that overlay.
 */
package cz.jalsanex.spagetka.controllers.popup.cashierController.inventoryPopup;

import cz.jalsanex.spagetka.factory.ErrorTypeFactory;
import cz.jalsanex.spagetka.models.ErrorType;
import cz.jalsanex.spagetka.models.enums.STOCK_OUT_ERROR_TYPE;
import cz.jalsanex.spagetka.utils.InventoryUtils;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;

public class ErrorAnchorPane {

    private final ErrorTypeFactory errorTypeFactory = new ErrorTypeFactory();
    private Pane parentElement;
    private TextField locationTextField;
    private TextField itemTextField;
    private final String locationText = "Lokace:";
    private final String itemText = "Položka:";

    public ErrorAnchorPane(Pane parentElement, TextField locationTextField, TextField itemTextField) {
        this.parentElement = parentElement;
        this.locationTextField = locationTextField;
        this.itemTextField = itemTextField;
    }

    /**
     * The overlay's message is the error's description followed by its value, both as returned by
     * the factory for this type and value.
     */
    public <T> void create(STOCK_OUT_ERROR_TYPE stockOutErrorType, T value) {
        ErrorType<T> errorType = errorTypeFactory.getErrorType(stockOutErrorType, value);
        generateErrorAnchorPane(errorType);
    }

    /**
     * For errors that carry no value of their own; the factory builds a String-typed error for
     * them.
     */
    public void create(STOCK_OUT_ERROR_TYPE stockOutErrorType) {
        ErrorType<String> errorType = errorTypeFactory.getErrorType(stockOutErrorType);
        generateErrorAnchorPane(errorType);
    }

    private void generateErrorAnchorPane(ErrorType errorType) {

        AnchorPane anchorPane = new AnchorPane();
        // The pane is sized to the parent's max width and height and is added last to the parent's
        // children. Together these let it cover the form beneath, because JavaFX paints later
        // children on top.
        anchorPane.setPrefWidth(parentElement.getMaxWidth());
        anchorPane.setPrefHeight(parentElement.getMaxHeight());
        anchorPane.setStyle("-fx-background-color: white");

        // The location is trimmed with the same InventoryUtils call the stock-in code applies
        // before its lookup, so the overlay shows the location in the form that is stored.
        Label locationLabel = new Label(locationText + " " +  InventoryUtils.trimInventoryLocation(locationTextField.getText()));
        locationLabel.setAlignment(Pos.CENTER);
        locationLabel.setPadding(new Insets(20));
        locationLabel.setStyle("-fx-font-size: 40px;");
        locationLabel.setWrapText(true);
        AnchorPane.setTopAnchor(locationLabel, 50.0);
        AnchorPane.setLeftAnchor(locationLabel, 20.0);

        Label itemLabel = new Label(itemText + " " + itemTextField.getText());
        itemLabel.setAlignment(Pos.CENTER);
        itemLabel.setPadding(new Insets(20));
        itemLabel.setStyle("-fx-font-size: 40px;");
        itemLabel.setWrapText(true);
        AnchorPane.setTopAnchor(itemLabel, 150.0);
        AnchorPane.setLeftAnchor(itemLabel, 20.0);

        Label labelError = new Label();
        labelError.setText(errorType.getDescription() + " " + errorType.getValue());
        labelError.setAlignment(Pos.CENTER);
        labelError.setPadding(new Insets(20));
        labelError.setStyle("-fx-font-size: 40px;-fx-text-fill: red;");
        labelError.setWrapText(true);
        AnchorPane.setTopAnchor(labelError, 250.0);
        AnchorPane.setLeftAnchor(labelError, 20.0);
        AnchorPane.setRightAnchor(labelError, 20.0);

        Button buttonOk = new Button("OK");
        buttonOk.getStyleClass().add("login_button");
        buttonOk.setPrefWidth(300);
        buttonOk.setPrefHeight(50);
        AnchorPane.setBottomAnchor(buttonOk, 20.0);
        AnchorPane.setLeftAnchor(buttonOk, 20.0);
        AnchorPane.setRightAnchor(buttonOk, 20.0);




        // Touch and mouse click both remove the overlay. Removing a node that is already gone from
        // the children list has no effect, so a double tap does nothing more.
        buttonOk.setOnTouchPressed(touchEvent -> {
            parentElement.getChildren().remove(anchorPane);
        });
        buttonOk.setOnMouseClicked(mouseEvent -> {
            parentElement.getChildren().remove(anchorPane);
        });

        anchorPane.getChildren().addAll(labelError, buttonOk, itemLabel, locationLabel);

        parentElement.getChildren().add(anchorPane);
    }


}
