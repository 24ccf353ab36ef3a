/*
 * A Spring prototype-scoped popup that lists the gift vouchers bought in an order. The constructor
 * lays out a fixed 900×700 anchor with a title, a description label that starts hidden, a VBox for
 * voucher rows and a close button. For a paid order, loadPopup adds one row per order item whose
 * main product belongs to the gift voucher category set in the controller's active config. Each
 * row shows the name, the voucher code, the validity date and a print button. For an unpaid order
 * it shows only a message instead. Either way the popup then opens on the controller's stage and
 * takes focus.
 */
package cz.jalsanex.spagetka.controllers.popup.cashierController;

import cz.jalsanex.spagetka.controllers.OrderManagementController;
import cz.jalsanex.spagetka.models.Order;
import cz.jalsanex.spagetka.models.OrderItem;
import cz.jalsanex.spagetka.models.Product;
import cz.jalsanex.spagetka.models.gui.buttons.CancelButton;
import cz.jalsanex.spagetka.models.gui.buttons.ConfirmButton;

import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Popup;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope makes Spring create a fresh instance for each lookup, so each popup keeps its
 * own rows and label state.
 */
@Component("showGiftVoucherPopup")
@Scope(value = "prototype")
public class ShowGiftVoucherPopup extends Popup {

    private OrderManagementController orderManagementController;
    private Label descriptionLabel;
    private List<Product> filteredProducts = new ArrayList<>();
    private VBox vouchersVBox = new VBox();

    public ShowGiftVoucherPopup(OrderManagementController orderManagementController) {
        this.orderManagementController = orderManagementController;
        int popupWidth = 900;
        int popupHeight = 700;
        AnchorPane popupAnchor = new AnchorPane();
        Label labelTitle = new Label();
        labelTitle.setText("Dárkové poukazy");
        AnchorPane.setTopAnchor(labelTitle, 15d);
        AnchorPane.setLeftAnchor(labelTitle, 10d);
        AnchorPane.setRightAnchor(labelTitle, 10d);
        labelTitle.setAlignment(Pos.CENTER);
        labelTitle.setPadding(new Insets(20));
        labelTitle.setStyle("-fx-font-size: 40px;");

        // The label is placed at 170 px, inside the area the voucher VBox starts at 100 px. It
        // stays hidden unless the order is unpaid.
        descriptionLabel = new Label("");
        descriptionLabel.setMaxWidth(300);
        descriptionLabel.setAlignment(Pos.CENTER);
        descriptionLabel.setFont(orderManagementController.mainSceneButtonsFont);
        descriptionLabel.setVisible(false);
        AnchorPane.setTopAnchor(descriptionLabel, 170d);
        AnchorPane.setLeftAnchor(descriptionLabel, 10d);
        AnchorPane.setRightAnchor(descriptionLabel, 10d);

        vouchersVBox = new VBox();
        vouchersVBox.setAlignment(Pos.TOP_LEFT);
        AnchorPane.setTopAnchor(vouchersVBox, 100d);
        AnchorPane.setLeftAnchor(vouchersVBox, 10d);
        AnchorPane.setRightAnchor(vouchersVBox, 10d);

        CancelButton closeButton = new CancelButton("Zavřít");
        closeButton.setOnMouseClicked(event -> hidePopup());
        closeButton.setFont(orderManagementController.mainSceneButtonsFont);
        AnchorPane.setBottomAnchor(closeButton, 10d);
        AnchorPane.setLeftAnchor(closeButton, 100d);
        AnchorPane.setRightAnchor(closeButton, 100d);

        popupAnchor.setMinWidth(popupWidth);
        popupAnchor.setMaxWidth(popupWidth);
        popupAnchor.setMinHeight(popupHeight);
        popupAnchor.setMaxHeight(popupHeight);
        popupAnchor.getStyleClass().add("login_anchor_pane");
        popupAnchor.getChildren().addAll(labelTitle, descriptionLabel, vouchersVBox, closeButton);
        this.getContent().add(popupAnchor);
    }

    /**
     * Rows are appended to whatever the VBox already holds. A second call on the same instance
     * therefore adds the matching rows again.
     */
    public void loadPopup(Order order) {
        // The category id is read from the active config on each call, so a config change takes
        // effect the next time the popup opens.
        int categoryId = orderManagementController.activeConfig.getGiftVouchersCategoryId();
        if(order.isPaid()){
            descriptionLabel.setVisible(false);
            descriptionLabel.setText("");
            for (OrderItem orderItem : order.getOrderItems()) {
                // Voucher items are recognized only by their main product's category, compared
                // with == against the configured id.
                if (orderItem.getMainProduct().getCategory() == categoryId) {
                    HBox hbox = new HBox();
                    hbox.setAlignment(Pos.CENTER_LEFT);
                    hbox.setSpacing(30);
                    Label nameLabel = new Label(orderItem.getMainProduct().getName());
                    nameLabel.setFont(orderManagementController.mainSceneButtonsFont);
                    nameLabel.setAlignment(Pos.CENTER_LEFT);
                    Label codeLabel = new Label(orderItem.getGiftVoucherCode());
                    codeLabel.setFont(orderManagementController.mainSceneButtonsFont);
                    codeLabel.setAlignment(Pos.CENTER_LEFT);
                    // The validity is shown as a two-digit day and month and a four-digit year,
                    // separated by dots.
                    Label validityLabel = new Label(orderItem.getGiftVoucherValidity().format(DateTimeFormatter.ofPattern("dd.MM.yyyy")));
                    validityLabel.setFont(orderManagementController.mainSceneButtonsFont);
                    validityLabel.setAlignment(Pos.CENTER_LEFT);
                    ConfirmButton printButton = new ConfirmButton("Tisk");
                    printButton.setFont(orderManagementController.mainSceneButtonsFont);
                    // The lambda captures this loop's orderItem, so each button prints its own
                    // code and validity. The price is read from the main product only when the
                    // button is clicked.
                    printButton.setOnMouseClicked(event -> orderManagementController.printGiftVoucher(orderItem.getGiftVoucherCode(), orderItem.getGiftVoucherValidity(), orderItem.getMainProduct().getActualPrice()));
                    hbox.getChildren().addAll(nameLabel, codeLabel, validityLabel, printButton);
                    vouchersVBox.getChildren().add(hbox);
                }
            }
        }else {
            // Unpaid orders get the message alone and no voucher rows, so no print action is
            // offered.
            descriptionLabel.setVisible(true);
            descriptionLabel.setText("Objednávka není zaplacená. Poukazy nejsou k dispozici.");
        }

        this.show(orderManagementController.stage);
        // Focus goes to the anchor, which is the only content node added in the constructor. This
        // is done after show so the popup is on screen when it asks for focus.
        this.getContent().get(0).requestFocus();
    }

    public void hidePopup() {
        this.hide();
    }
}
