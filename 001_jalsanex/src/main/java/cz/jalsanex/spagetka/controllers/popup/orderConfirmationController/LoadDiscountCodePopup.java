/*
 * Shows a touch-screen popup for applying a customer's discount code to the current order. Its
 * first view offers two tiles: one starts SMS phone confirmation or opens the customer login
 * popup, the other hands over to a manual code-entry popup, and both hide this popup first. When
 * opened with goToLoadDirectly set, it instead lists the customer's codes sorted by expiry date,
 * nine per page, and each code's button checks the code with the partner server before applying it
 * through the order controller. The popup adds itself to the config's opened-popups list when
 * shown and removes itself when hidden.
 */
package cz.jalsanex.spagetka.controllers.popup.orderConfirmationController;

import cz.jalsanex.spagetka.DTO.discountCodes.DiscountCodeVerifyResponse;
import cz.jalsanex.spagetka.PartnerServerRestClient;
import cz.jalsanex.spagetka.controllers.CustomerBaseController;
import cz.jalsanex.spagetka.controllers.CustomerOrderConfirmationController;
import cz.jalsanex.spagetka.factory.ImageFactory;
import cz.jalsanex.spagetka.models.DiscountCode;
import cz.jalsanex.spagetka.models.enums.DISCOUNT_CODE_TYPE;
import cz.jalsanex.spagetka.models.gui.buttons.CancelButton;
import cz.jalsanex.spagetka.models.gui.buttons.ConfirmButton;
import cz.jalsanex.spagetka.models.gui.buttons.GrayButton;
import cz.jalsanex.spagetka.utils.FontUtils;
import cz.jalsanex.spagetka.utils.FormatUtils;
import cz.jalsanex.spagetka.utils.ImageUtils;
import cz.jalsanex.spagetka.utils.LayoutUtils;
import cz.jalsanex.spagetka.utils.RandomGenerator;
import cz.jalsanex.spagetka.utils.ResourceHelper;

import java.text.MessageFormat;
import java.util.Comparator;
import java.util.List;
import java.util.MissingResourceException;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.Rectangle2D;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TouchEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.TextAlignment;
import javafx.stage.Popup;
import javafx.stage.Screen;

public class LoadDiscountCodePopup extends Popup {
    /**
     * Owning controller. It supplies fonts, localized strings, the stage, the active config and
     * the other popups this one hands over to.
     */
    private CustomerOrderConfirmationController orderConfirmationController;
    private TextField textField;
    private Label messageLabel; //znázornuje chybovou hlášku při neplatném kodu a podobně
    private AnchorPane popupAnchor;
    private ConfirmButton enterButton;
    private FlowPane keyboardFlowPane;
    private CancelButton cancelButton;
    private FlowPane mainButtonsFlowPane = new FlowPane();
    private FlowPane codesFlowPane = new FlowPane();
    private FlowPane pagingFlowPane = new FlowPane();
    private GrayButton previousPageButton = new GrayButton();
    private GrayButton nextPageButton = new GrayButton();
    private Label pagingLabel = new Label();
    private double popupWidth;
    private double popupHeight;
    /**
     * Set to true only when the customer has more than one page of codes. The paging pane is shown
     * only in that case.
     */
    private BooleanProperty paging = new SimpleBooleanProperty(false);
    /**
     * Zero-based index of the page being shown. The paging label adds one when it displays it.
     */
    private IntegerProperty currentPage = new SimpleIntegerProperty(0);
    /**
     * Page count for the current code list. It stays at 0 until a non-empty list has been loaded.
     */
    private IntegerProperty pages = new SimpleIntegerProperty(0);
    private Label label;
    private Label label2;
    private final PartnerServerRestClient partnerServerRestClient;
    private final ImageFactory imageFactory = new ImageFactory(new ResourceHelper());



    public LoadDiscountCodePopup(CustomerOrderConfirmationController orderConfirmationController) {
        this.orderConfirmationController = orderConfirmationController;
        // Taken from the controller's active config once, at construction. Both SMS sending and
        // code verification go through this client.
        this.partnerServerRestClient =  orderConfirmationController.activeConfig.getPartnerServerRestClient();
        popupWidth = 900;
        popupHeight = 1000;
        popupAnchor = new AnchorPane();
        label = new Label();
        label.setMaxWidth(800);
        orderConfirmationController.bindStringToLocale(label, "discountCode.label.codeTypeLabel", orderConfirmationController.titleFont);
        LayoutUtils.setAnchors(label, 10, 10, null, 10);
        label.setAlignment(Pos.CENTER);
        label.setPadding(new Insets(20));
        FontUtils.setIdealFont(label, orderConfirmationController.titleFont);

        label2 = new Label();
        label2.setMaxWidth(800);
        // Heading for the code-list view. It starts hidden and only goToCodesList swaps it in for
        // the first-level heading.
        orderConfirmationController.bindStringToLocale(label2, "discountCode.label.chooseCodeLabel", orderConfirmationController.titleFont);
        LayoutUtils.setAnchors(label2, 10, 10, null, 10);
        label2.setAlignment(Pos.CENTER);
        label2.setPadding(new Insets(20));
        FontUtils.setIdealFont(label2, orderConfirmationController.titleFont);
        label2.setVisible(false);

        mainButtonsFlowPane.getStyleClass().add("popup-main-pane");
        mainButtonsFlowPane.setPadding(new Insets(20));
        mainButtonsFlowPane.setAlignment(Pos.CENTER);
        mainButtonsFlowPane.setVgap(20);
        mainButtonsFlowPane.setHgap(20);
        // The top and bottom anchors of 200 keep the two first-level tiles between the heading and
        // the cancel button.
        LayoutUtils.setAnchors(mainButtonsFlowPane, 200, 0, 200, 0);

        //flow pane se vsemi kody
        codesFlowPane.getStyleClass().add("popup-main-pane");
        codesFlowPane.setMinWidth(popupWidth);
        // The pane is 100 px shorter than the popup so it fits between the heading and the paging
        // row. With popupHeight 1000 it is capped at 900.
        codesFlowPane.setMinHeight(popupHeight - 100);
        codesFlowPane.setMaxWidth(popupWidth);
        codesFlowPane.setMaxHeight(popupHeight - 100);
        codesFlowPane.setPadding(LayoutUtils.getInsets(0,20,0,20));
        codesFlowPane.setVisible(false);
        codesFlowPane.setAlignment(Pos.CENTER);
        codesFlowPane.setVgap(20);
        codesFlowPane.setHgap(20);
        AnchorPane.setTopAnchor(codesFlowPane, 100.0);
        AnchorPane.setBottomAnchor(codesFlowPane, 250.0);

        pagingFlowPane.getStyleClass().add("popup-main-pane");
        pagingFlowPane.setMinWidth(popupWidth);
        pagingFlowPane.setMinHeight(100);
        pagingFlowPane.setMaxWidth(popupWidth);
        pagingFlowPane.setMaxHeight(100);
        pagingFlowPane.setPadding(new Insets(20));
        pagingFlowPane.setVisible(false);
        pagingFlowPane.setAlignment(Pos.CENTER);
        pagingFlowPane.setVgap(20);
        pagingFlowPane.setHgap(20);
        AnchorPane.setBottomAnchor(pagingFlowPane, 140.0);

        previousPageButton.setText(orderConfirmationController.strings.getString("discountCode.button.prevPage"));
        previousPageButton.setFont(orderConfirmationController.titleFont);
        // Both bindings depend on currentPage and pages, so the buttons update after every page
        // change or reload. Previous is disabled on page index 0.
        previousPageButton.disableProperty().bind(Bindings.createBooleanBinding(()-> currentPage.get() < 1, currentPage, pages));

        nextPageButton.setText(orderConfirmationController.strings.getString("discountCode.button.nextPage"));
        nextPageButton.setFont(orderConfirmationController.titleFont);
        // Next is disabled on the last page. For example, with 3 pages it is disabled at index 2,
        // and with 0 pages the test 0 >= -1 also disables it.
        nextPageButton.disableProperty().bind(Bindings.createBooleanBinding(()-> currentPage.get() >= pages.get() - 1, currentPage, pages));

        pagingLabel.setVisible(false);
        pagingLabel.setFont(orderConfirmationController.subtitleFont);
        // Shows a one-based page number. For example, index 0 of 3 pages reads "1 / 3".
        pagingLabel.textProperty().bind(Bindings.createStringBinding(() -> (currentPage.get() + 1) + " / " + pages.get(),currentPage, pages));
        // Ties the label's visibility to the paging pane, so showing or hiding that pane also
        // shows or hides the counter.
        pagingLabel.visibleProperty().bind(Bindings.createBooleanBinding(() -> pagingFlowPane.isVisible(), pagingFlowPane.visibleProperty()));

        pagingFlowPane.getChildren().addAll(previousPageButton, pagingLabel, nextPageButton);

        VBox loadTile = createFirstLevelTile(TILE_BUTTON_TYPE.LOAD, 300, 300);
        VBox manualTile = createFirstLevelTile(TILE_BUTTON_TYPE.MANUAL, 300, 300);

        // The load tile must stay the first child, because loadPopup disables child index 0 when
        // the partner web is unreachable.
        mainButtonsFlowPane.getChildren().addAll(loadTile, manualTile);

        //cancel button
        cancelButton = new CancelButton();
        cancelButton.setPrefHeight(100);
        cancelButton.setPrefWidth(250);
        orderConfirmationController.bindStringToLocale(cancelButton, "phoneConfirmation.button.cancel", orderConfirmationController.titleFont);
        cancelButton.setOnMouseClicked(event -> {
            this.hide();
        });
        LayoutUtils.setAnchors(cancelButton, null, 100, 20, 100);

        messageLabel = new Label();
        messageLabel.setVisible(false);
        messageLabel.setAlignment(Pos.CENTER);
        messageLabel.setTextAlignment(TextAlignment.CENTER);
        messageLabel.setStyle("-fx-text-fill: red;");
        messageLabel.setFont(orderConfirmationController.subtitleFont);
        messageLabel.setMaxWidth(800);
        messageLabel.setWrapText(true);

        //design full panel
        popupAnchor.setMinWidth(popupWidth);
        popupAnchor.setMaxWidth(popupWidth);
        popupAnchor.setMinHeight(popupHeight);
        popupAnchor.setMaxHeight(popupHeight);
        popupAnchor.getStyleClass().add("popup-main-pane");
        popupAnchor.setStyle("-fx-background-color: " + orderConfirmationController.popupBackgroundColor + ";");
        // The list order sets the z-order of the anchored children. The cancel button is added
        // last, so it sits on top.
        popupAnchor.getChildren().addAll(label, label2, mainButtonsFlowPane, codesFlowPane, pagingFlowPane, cancelButton);
        this.getContent().add(popupAnchor);
        // Event filters on the popup catch every press inside it before any child handles it. This
        // keeps the shared press timestamp current while the customer works in this window.
        this.addEventFilter(MouseEvent.MOUSE_PRESSED, event -> {
            CustomerBaseController.lastPressTime = System.currentTimeMillis();
        });
        this.addEventFilter(TouchEvent.TOUCH_PRESSED, event -> {
            CustomerBaseController.lastPressTime = System.currentTimeMillis();
        });
    }

    private enum TILE_BUTTON_TYPE {
        LOAD,
        MANUAL
    }

    /**
     * Builds a square tile from the given size. With 300×300 and a 1 px border, the inner area is
     * 298×298, the image area is 298 wide by 208.6 high (70%), and the caption starts at 213.6,
     * just below the image.
     */
    private VBox createFirstLevelTile(TILE_BUTTON_TYPE type, double tileMinWidth, double tileMinHeight) {
        double tileWidth = tileMinWidth;
        double tileHeight = tileMinHeight;
        int tileCornerRadius = 50;

        int borderWidth = 1;
        double internalTileWidth = tileWidth - (2 * borderWidth);
        double internalTileHeight = tileHeight - (2 * borderWidth);
        double imageHeight = internalTileHeight * 0.7;
        double imageWidth = internalTileWidth * 1;
        double nameLabelTopAnchor = imageHeight + 5;
        double buttonWidth = tileWidth / 3;

        //VBox spolecnej tile
        VBox vBox = new VBox(5);
        vBox.setMinSize(tileWidth, tileHeight);
        vBox.setMaxSize(tileWidth, tileHeight);
        vBox.setStyle(
                "-fx-border-color:  lightgray;\n" +
                        "  -fx-border-width: " + borderWidth + "px;\n" +
                        "  -fx-border-style: solid;\n" +
                        "  -fx-border-radius: " + tileCornerRadius + "px;\n" +
                        "  -fx-background-color: white;\n" +
                        "  -fx-background-radius: " + tileCornerRadius + "px;\n" +
                        "  -fx-effect: dropshadow( gaussian , rgba(0,0,0,0.75) , 4,0,0,2 );"
        );

        //anchor pro tile
        AnchorPane anchorPane = new AnchorPane();
        anchorPane.setMaxSize(internalTileWidth, internalTileHeight);
        anchorPane.setMinSize(internalTileWidth, internalTileHeight);

        //obrazek dlazdice
        String filePath = "";
        if(type == TILE_BUTTON_TYPE.LOAD) filePath = "/resources/images/downloadCodes_1024.png";
        else if(type == TILE_BUTTON_TYPE.MANUAL) filePath = "/resources/images/codeManually_1024.png";
        // Loads the full image for the chosen tile type through the factory. The cropped view
        // below is then fitted to the computed image area.
        Image fullImage = imageFactory.create(filePath).get();
        ImageView imageView = ImageUtils.getCroppedImageView(fullImage, imageWidth, imageHeight);
        imageView.setPreserveRatio(true);
        imageView.setFitWidth(imageWidth);
        imageView.setFitHeight(imageHeight);

        //orez rohu u obrazku
        imageView.setClip(ImageUtils.round(imageView, tileCornerRadius, tileCornerRadius, 0, 0));

        //stackPane na obrazek
        StackPane stackPane = new StackPane();
        stackPane.setAlignment(Pos.CENTER);
        AnchorPane.setTopAnchor(stackPane, 0D);
        AnchorPane.setLeftAnchor(stackPane, 0D);
        AnchorPane.setRightAnchor(stackPane, 0D);
        stackPane.getChildren().add(imageView);

        String labelText = "";
        if(type == TILE_BUTTON_TYPE.LOAD) labelText = orderConfirmationController.strings.getString("discountCode.label.loadFromAccount");
        else if(type == TILE_BUTTON_TYPE.MANUAL) labelText = orderConfirmationController.strings.getString("discountCode.label.enterManually");
        //popisek dlazdice
        Label nameLabel = new Label(labelText);
        nameLabel.setFont(orderConfirmationController.productTitleFont);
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

        // Each tile gets a click handler for its own type, so one builder serves both the LOAD and
        // MANUAL tiles.
        if(type == TILE_BUTTON_TYPE.LOAD) vBox.setOnMouseClicked((event -> loadButtonAction()));
        else if(type == TILE_BUTTON_TYPE.MANUAL) vBox.setOnMouseClicked((event -> manualButtonAction()));


        return vBox;
    }

    /**
     * A non-blank phone number on the order lets the code skip login. It sends a random
     * 6-character code by SMS and passes the same code to the phone-confirmation popup so it can
     * compare what the customer types. With no phone number, it opens the login popup instead.
     */
    private void loadButtonAction(){
        if(!orderConfirmationController.activeConfig.getCurrentOrder().getCustomerPhoneNumber().trim().isEmpty()) {
            //jiz vyplnene telefonni cislo celym kodem, takze poslu sms
            String code = RandomGenerator.generateRandomString(6, true);
            String message = MessageFormat.format(orderConfirmationController.strings.getString("phoneConfirmation.smsMessage.yourCodeIs"), code);
            partnerServerRestClient.sendSmsMessage(orderConfirmationController.activeConfig.getCurrentOrder().getCustomerPhoneNumber().trim(), message);
            // Hides before the next popup opens, so this popup is removed from the opened-popups
            // list first.
            hide();
            //nacteni popupu overeni kodu
            orderConfirmationController.getPhoneConfirmationPopup().loadPopup(code);
        }else{
            hide();
            orderConfirmationController.getCustomerLoginPopup().loadPopup(false, true);
        }
    }

    /**
     * Closes this popup and hands control to the manual discount-code entry popup.
     */
    private void manualButtonAction(){
        hide();
        //nacteni popupu zadani slevoveho kodu
        orderConfirmationController.getEnterDiscountCodePopup().loadPopup();
    }

    /**
     * Switches the popup from the two tiles to the customer's code list. The list is rebuilt on
     * every call, so it reflects the controller's current codes.
     */
    private void goToCodesList(){
        label.setVisible(false);
        label2.setVisible(true);
        int codesPerPage = 9;

        //nejdriv vymazu flow pane a znova vicem aktualni data
        codesFlowPane.getChildren().clear();
        codesFlowPane.getChildren().add(messageLabel);

        // Sorts by validity end in ascending order, so the codes that expire soonest come first.
        List<DiscountCode> customerCodes = orderConfirmationController.getDiscountCodesForCustomer().stream().sorted(Comparator.comparing(DiscountCode::getValidUntil)).toList();
        if(!customerCodes.isEmpty()){

            paging.set(customerCodes.size() > codesPerPage);
            // Rounds the page count up. For example, 20 codes at 9 per page gives ceil(2.22) = 3
            // pages.
            pages.set((int) Math.ceil(customerCodes.size() / (double) codesPerPage));

            currentPage.set(0);
            setCodesPage(customerCodes, codesPerPage);

            if(paging.get()){
                pagingFlowPane.setVisible(true);
            }


            // setOnMouseClicked replaces any handler from an earlier load, so the paging buttons
            // always act on this call's list.
            nextPageButton.setOnMouseClicked((event -> {
                currentPage.set(currentPage.get() + 1);
                setCodesPage(customerCodes, codesPerPage);
            }));

            previousPageButton.setOnMouseClicked((event -> {
                currentPage.set(currentPage.get() - 1);
                setCodesPage(customerCodes, codesPerPage);
            }));

        }else{
            // With no codes, the pane holds only the message label with this fixed text. The
            // paging pane stays as loadPopup left it.
            messageLabel.setText("Nenalezen žádný platný slevový kód k tomuto zákaznickému účtu");
            messageLabel.setVisible(true);
        }


        mainButtonsFlowPane.setVisible(false);
        codesFlowPane.setVisible(true);
    }

    /**
     * Redraws the page given by currentPage. The message label is added back first so it stays the
     * first child above the tiles.
     */
    private void setCodesPage(List<DiscountCode> customerCodes, int codesPerPage) {
        //vytvorim tiles
        codesFlowPane.getChildren().clear();
        codesFlowPane.getChildren().add(messageLabel);
        // Covers indexes from page*9 up to, but not including, the lower of (page+1)*9 and the
        // list size. For example, page 2 of 20 codes shows indexes 18 and 19.
        for (int i = currentPage.get() * codesPerPage; i < (codesPerPage * (currentPage.get() + 1)) && i < customerCodes.size() ; i++) {
            DiscountCode discountCode = customerCodes.get(i);
            VBox codeTile = createDiscountCodeTile(discountCode);
            codesFlowPane.getChildren().add(codeTile);
        }
    }

    private VBox createDiscountCodeTile(DiscountCode discountCode) {
        VBox vbox = new VBox(5);

        //ohranicim velikost
        vbox.setMinHeight(200);
        vbox.setMinWidth(250);
        vbox.setMaxHeight(200);
        vbox.setMaxWidth(280);

        vbox.setStyle(
                "-fx-border-color:  lightgray;\n" +
                        "-fx-border-width: 1px;\n" +
                        "-fx-border-style: solid;\n" +
                        "-fx-border-radius: 10px;\n" +
                        "-fx-background-color: white;\n" +
                        "-fx-background-radius: 10px;\n" +
                        "-fx-effect: dropshadow( gaussian , rgba(0,0,0,0.75) , 4,0,0,2 );"
        );

        // The cast to int drops any fraction, so an amount of 12.9 is shown as "12".
        String codeValue = String.valueOf((int) discountCode.getAmount());
        DISCOUNT_CODE_TYPE codeType = discountCode.getCodeType();


        Label valueLabel = new Label(codeValue);
        Label validityLabel = new Label();

        ConfirmButton useButton = new ConfirmButton();
        useButton.setMaxWidth(200);
        orderConfirmationController.bindStringToLocale(useButton, "discountCode.button.useCode", orderConfirmationController.subtitleFont);

        useButton.setOnMouseClicked((event -> {
            boolean exists = false;
            // Verifies synchronously with the partner server inside the click handler, passing the
            // code and the order's trimmed phone number.
            DiscountCodeVerifyResponse verifyResponse = partnerServerRestClient.verifyDiscountCodeValidity(discountCode.getDiscountCode(), orderConfirmationController.activeConfig.getCurrentOrder().getCustomerPhoneNumber().trim());
            exists = verifyResponse.isValid();

            if(exists){
                // A valid complimentary code is not applied here. Only a localized message is
                // shown, and the popup stays open.
                if(verifyResponse.getType().isComplimentary()){
                    Platform.runLater(() -> {
                        String message = orderConfirmationController.strings.getString("discountCode.message.complimentary");
                        messageLabel.setText(message);
                        messageLabel.setVisible(true);
                    });
                } else{
                    Platform.runLater(() -> {
                        // Applies the verified discount through the controller, passing the server
                        // response and the code string.
                        orderConfirmationController.useDiscount(verifyResponse, discountCode.getDiscountCode());
                        this.hide();
                    });
                }
            }else{
                String reason = verifyResponse.getCommentary();
                // The text before the first "-" is used as the key suffix for a specific message.
                // For example, "ABC - text" looks up "discountCode.message.ABC".
                String[] reasonSplit = reason.split("-");

                Platform.runLater(() -> {
                    String message = orderConfirmationController.strings.getString("discountCode.message.default");
                    // String.split removes trailing empty strings. A commentary made only of
                    // dashes therefore gives an empty array, and the default message is kept.
                    if(reasonSplit.length > 0){
                        String reasonCode = reasonSplit[0].trim();
                        try {
                            message = orderConfirmationController.strings.getString("discountCode.message." + reasonCode);
                        } catch (MissingResourceException e) {
                            // The default message stays.
                        }
                    }

                    messageLabel.setText(message);
                    messageLabel.setVisible(true);
                });



            }

            // Closes the popup at once after a successful non-complimentary check, without waiting
            // for the queued task.
            if(exists && !verifyResponse.getType().isComplimentary()){
                this.hide();
            }
        }));

        // MONETARY codes get the kiosk currency symbol for the selected locale, and PERCENTAGE
        // codes get " %". Any other type shows the bare number.
        if(codeType.equals(DISCOUNT_CODE_TYPE.MONETARY)){
            valueLabel.setText(valueLabel.getText() + " " + orderConfirmationController.activeConfig.getKioskInfo().getCurrency().getSymbol(orderConfirmationController.activeConfig.getSelectedLocale()));
        }else if(codeType.equals(DISCOUNT_CODE_TYPE.PERCENTAGE)){
            valueLabel.setText(valueLabel.getText() + " %");
        }

        valueLabel.setMaxWidth(280);
        valueLabel.setAlignment(Pos.CENTER);
        FontUtils.setIdealFont(valueLabel, orderConfirmationController.titleFont);

        // Fills the localized validity pattern with the formatted expiry date.
        validityLabel.setText(MessageFormat.format(orderConfirmationController.strings.getString("discountCode.label.validity"), FormatUtils.formatDate(discountCode.getValidUntil())));
        validityLabel.setMaxWidth(240);
        validityLabel.setAlignment(Pos.CENTER);
        FontUtils.setIdealFont(validityLabel, orderConfirmationController.productTitleFont);

        vbox.getChildren().addAll(valueLabel, validityLabel, useButton);
        vbox.setAlignment(Pos.CENTER);

        return vbox;
    }

    public void loadPopup(){loadPopup(false);}
    /**
     * Shows the popup on the controller's stage and registers it as opened. With goToLoadDirectly
     * set, it goes straight to the code list. Otherwise it resets to the first-level view and
     * hides the message left from any earlier use.
     */
    public void loadPopup(boolean goToLoadDirectly) {
        orderConfirmationController.activeConfig.getOpenedPopups().add(this);
        this.show(orderConfirmationController.stage);
        // Deferred so the popup has been shown and has its real size before it is centered.
        Platform.runLater(this::recenterPopup);
        if(goToLoadDirectly){
            pagingFlowPane.setVisible(false);
            goToCodesList();
        }else {
            Platform.runLater(() -> {
                // The reachability check runs in a later FX task. The load tile therefore starts
                // enabled and is disabled only once the partner web is found unreachable.
                boolean partnerWebConnectionAvailable = orderConfirmationController.getInternetConnectivityService().checkPartnerWebReachable();
                mainButtonsFlowPane.getChildren().get(0).setDisable(!partnerWebConnectionAvailable);
            });
            label.setVisible(true);
            label2.setVisible(false);
            pagingFlowPane.setVisible(false);
            messageLabel.setVisible(false);
            mainButtonsFlowPane.setVisible(true);
            codesFlowPane.setVisible(false);
        }
    }

    private void recenterPopup() {
        // Centers on the primary screen using the popup's actual window size, not the configured
        // fields. For example, a 1080×1920 screen and a 900×1000 popup give x = 90 and y = 460.
        Rectangle2D screenBounds = Screen.getPrimary().getBounds();

        double popupWidth = this.getWidth();
        double popupHeight = this.getHeight();

        double centerX = (screenBounds.getWidth() - popupWidth) / 2;
        double centerY = (screenBounds.getHeight() - popupHeight) / 2;

        this.setX(centerX);
        this.setY(centerY);
    }

    @Override
    public void hide() {
        // Every close path in this class goes through this override, so the popup leaves the
        // opened-popups list before the window closes.
        orderConfirmationController.activeConfig.getOpenedPopups().remove(this);
        super.hide();
    }
}
