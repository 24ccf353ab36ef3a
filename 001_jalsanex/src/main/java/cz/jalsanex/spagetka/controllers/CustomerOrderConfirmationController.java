/*
 * Drives the order confirmation screen. It shows the current order's items as rows whose quantity
 * can be changed or which can be removed, shows the discount and the total, and leads the customer
 * through the login, tip, discount-code and payment popups. The Order held by activeConfig is the
 * shared state. Labels and buttons bind to its properties, and a listener on its item list redraws
 * the cart. Each payment path saves or updates that order through OrderService, reloads it by id
 * and then replaces it with a new Order. setupScene must run before the screen is used. Card
 * payment drives the cashless reader through MDBController and polls its responses; cash orders
 * are saved and confirmed on screen, and orders with a zero total skip payment.
 */
package cz.jalsanex.spagetka.controllers;

import cz.jalsanex.spagetka.DTO.discountCodes.DiscountCodeVerifyResponse;
import cz.jalsanex.spagetka.DTO.discountCodes.DiscountCodesCustomerResponse;
import cz.jalsanex.spagetka.MDBController;
import cz.jalsanex.spagetka.PartnerServerRestClient;
import cz.jalsanex.spagetka.controllers.popup.orderConfirmationController.ChoosePaymentPopup;
import cz.jalsanex.spagetka.controllers.popup.orderConfirmationController.ConfirmationPopup;
import cz.jalsanex.spagetka.controllers.popup.orderConfirmationController.CustomerLoginPopup;
import cz.jalsanex.spagetka.controllers.popup.orderConfirmationController.EnterDiscountCodePopup;
import cz.jalsanex.spagetka.controllers.popup.orderConfirmationController.LoadDiscountCodePopup;
import cz.jalsanex.spagetka.controllers.popup.orderConfirmationController.PhoneConfirmationPopup;
import cz.jalsanex.spagetka.controllers.popup.orderConfirmationController.TipPopup;
import cz.jalsanex.spagetka.factory.ImageFactory;
import cz.jalsanex.spagetka.models.DiscountCode;
import cz.jalsanex.spagetka.models.Order;
import cz.jalsanex.spagetka.models.OrderItem;
import cz.jalsanex.spagetka.models.Product;
import cz.jalsanex.spagetka.models.ProductFreeVariant;
import cz.jalsanex.spagetka.models.Receipt;
import cz.jalsanex.spagetka.models.config.MDBConfig;
import cz.jalsanex.spagetka.models.enums.ORDER_STATUS;
import cz.jalsanex.spagetka.models.enums.PAYMENT_METHOD;
import cz.jalsanex.spagetka.models.gui.buttons.CancelButton;
import cz.jalsanex.spagetka.models.gui.buttons.ConfirmButton;
import cz.jalsanex.spagetka.models.gui.buttons.YellowButton;
import cz.jalsanex.spagetka.models.gui.panes.TouchScrollPane;
import cz.jalsanex.spagetka.service.CategoryService;
import cz.jalsanex.spagetka.service.OrderService;
import cz.jalsanex.spagetka.service.PrintReceiptService;
import cz.jalsanex.spagetka.service.ProductService;
import cz.jalsanex.spagetka.service.ReceiptService;
import cz.jalsanex.spagetka.service.internet.InternetConnectivityService;
import cz.jalsanex.spagetka.utils.ExceptionHandler;
import cz.jalsanex.spagetka.utils.FontUtils;
import cz.jalsanex.spagetka.utils.FormatUtils;
import cz.jalsanex.spagetka.utils.LayoutUtils;
import cz.jalsanex.spagetka.utils.ReceiptPrinter;
import cz.jalsanex.spagetka.utils.ResourceHelper;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.animation.PauseTransition;
import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.scene.text.TextAlignment;
import javafx.util.Duration;
import javafx.util.Pair;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * As a Spring prototype bean, each lookup of this controller gets a new instance, so the popups,
 * listeners and bindings made in setupScene belong to that instance alone.
 */
@Component
@Scope("prototype")
public class CustomerOrderConfirmationController extends CustomerBaseController implements Initializable {

    @FXML
    private AnchorPane mainAnchorPane;
    @FXML
    private AnchorPane titleAnchorPane;
    @FXML
    private Label titleLabel;
    @FXML
    private AnchorPane listOfProductsAnchorPane;
    @FXML
    private TouchScrollPane listOfProductsScrollPane;
    @FXML
    private FlowPane footerButtonsFlowPane;
    @FXML
    private AnchorPane amountAnchorPane;
    @FXML
    private Label amountNumberLabel;
    @FXML
    private Label amountLabel;
    @FXML
    private FlowPane listOfProductsVBox;
    @FXML
    private CancelButton backButton;
    @FXML
    private YellowButton discountButton;
    @FXML
    private ConfirmButton payButton;
    @FXML
    private Region beforeSpacer;
    @FXML
    private Label customerLoginLabel;
    @FXML
    private YellowButton customerLoginButton;
    @FXML
    private Label customerPhoneNumber;
    @FXML
    private FlowPane customerLoginFlowPane;
    @FXML
    private AnchorPane outerPane;
    @FXML
    private Label discountLabel;
    @FXML
    private Label discountAmountLabel;

    /**
     * Built in setupPanes rather than by FXML; it is added to the login flow pane only while a
     * customer is logged in.
     */
    private Button customerLogOutButton;

    /**
     * Created when the object is built, because bindStrings binds its text before setupLabels
     * sizes it and before updateCartContent first places it on the screen.
     */
    private Label emptyCartLabel = new Label();
    private ImageView emptyCartImageView;

    /**
     * Kept in a field so that setupCart can tell whether a listener is already attached and
     * backButtonAction can detach the same instance.
     */
    private ChangeListener<ObservableList<OrderItem>> cartUpdateListener;


    @Autowired
    public OrderService orderService;
    @Autowired
    private ReceiptService receiptService;

    private boolean cardPaymentSuccessful = false;
    public ChoosePaymentPopup choosePaymentPopup;
    private ConfirmationPopup confirmationPopup;
    private EnterDiscountCodePopup enterDiscountCodePopup;
    private LoadDiscountCodePopup loadDiscountCodePopup;
    private CustomerLoginPopup customerLoginPopup;
    private PhoneConfirmationPopup phoneConfirmationPopup;
    private TipPopup tipPopup;
    /**
     * Bound in setupPanes to whether any of the seven popups is showing; the main pane is disabled
     * while this is true.
     */
    public BooleanProperty isPopupOpen = new SimpleBooleanProperty(false);
    /**
     * Bound in setupPanes: it is true whenever the current order's customer phone number is not an
     * empty string.
     */
    public BooleanProperty customerLoggedIn = new SimpleBooleanProperty(false);
    @Autowired
    private PartnerServerRestClient partnerServerRestClient;
    @Autowired
    private InternetConnectivityService internetConnectivityService;

    @Autowired
    private CategoryService categoryService;

    @Autowired
    private ProductService productService;

    @Autowired
    private PrintReceiptService printReceiptService;

    /**
     * Default factory used until setImageFactory replaces it through Spring setter injection.
     */
    private ImageFactory imageFactory = new ImageFactory(new ResourceHelper());


    // region init

    @Override
    public void initialize(URL location, ResourceBundle resources) {
    }


    /**
     * The order of these calls matters. setupPopups must come before setupPanes, because
     * setupPanes binds isPopupOpen to each popup's showing property and would fail on null popups.
     * setupCart draws the rows that the button bindings in setupButtons sit beside.
     */
    @Override
    public void setupScene() {
        super.setupScene();
        // Called here so that the order's item list is brought in line before setupCart draws the
        // rows; the same call follows every quantity change and every removal.
        refreshPackaging();

        bindStrings();
        setupPopups();
        setupPanes();
        setupLabels();
        setupCart();
        setupButtons();
    }

    /**
     * Each label and button gets a string key and a font from the base class, so its text follows
     * the selected locale.
     */
    private void bindStrings() {
        bindStringToLocale(titleLabel,"confirmation.label.title", titleFont);

        bindStringToLocale(amountLabel, "confirmation.label.total", subtitleFont);

        bindStringToLocale(customerLoginLabel, "confirmation.label.loyaltyClub", titleFont);

        bindStringToLocale(customerLoginButton, "confirmation.button.signin", titleFont);
        bindStringToLocale(backButton, "confirmation.button.back", titleFont);
        bindStringToLocale(discountButton, "confirmation.button.discountCode", titleFont);
        bindStringToLocale(payButton, "confirmation.button.pay", titleFont);

        bindStringToLocale(discountLabel, "confirmation.label.discount", subtitleFont);
        bindStringToLocale(emptyCartLabel, "confirmation.label.emptyCart", titleFont);
    }

    /**
     * Each popup gets this controller so it can call back into payment and discount methods.
     * Adding them to the base-class popups list keeps them together with the rest of the scene's
     * popups.
     */
    private void setupPopups() {
        this.choosePaymentPopup = new ChoosePaymentPopup(this);
        this.confirmationPopup = new ConfirmationPopup(this);
        this.enterDiscountCodePopup = new EnterDiscountCodePopup(this);
        this.loadDiscountCodePopup = new LoadDiscountCodePopup(this);
        this.customerLoginPopup = new CustomerLoginPopup(this);
        this.phoneConfirmationPopup = new PhoneConfirmationPopup(this);
        this.tipPopup = new TipPopup(this);

        popups.add(choosePaymentPopup);
        popups.add(confirmationPopup);
        popups.add(enterDiscountCodePopup);
        popups.add(loadDiscountCodePopup);
        popups.add(customerLoginPopup);
        popups.add(phoneConfirmationPopup);
        popups.add(tipPopup);
    }

    private void setupPanes() {
        // The horizontal scroll bar is suppressed and the content fills the pane's width, so the
        // cart rows, sized from the anchor pane's width, scroll only vertically.
        listOfProductsScrollPane.setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
        listOfProductsScrollPane.setFitToWidth(true);
        listOfProductsScrollPane.setStyle("-fx-background-color: " + mainBackgroundColor + ";");
        listOfProductsAnchorPane.setStyle("-fx-background-color: " + mainBackgroundColor + ";");
        listOfProductsVBox.setStyle("-fx-background-color: " + mainBackgroundColor + ";");
        outerPane.setStyle("-fx-background-color: " + mainBackgroundColor + ";");


        // The OR over all seven showing properties means opening any one popup locks the screen
        // behind it, and closing the last one unlocks it.
        isPopupOpen.bind(choosePaymentPopup.showingProperty()
                .or(confirmationPopup.showingProperty())
                .or(enterDiscountCodePopup.showingProperty())
                .or(loadDiscountCodePopup.showingProperty())
                .or(customerLoginPopup.showingProperty())
                .or(phoneConfirmationPopup.showingProperty())
                .or(tipPopup.showingProperty())
        );

        mainAnchorPane.disableProperty().bind(isPopupOpen);


        this.footerButtonsFlowPane.setOrientation(Orientation.HORIZONTAL);
        // The free width is what remains of the display width after the three footer buttons take
        // their preferred widths. For example, a 1080 px display with buttons of 300 px each
        // leaves 180 px, so gapSize is 45 px.
        double emptySpace = this.activeConfig.getDisplayConfig().getResolution().getWidth() - (this.backButton.getPrefWidth() + this.discountButton.getPrefWidth() + this.payButton.getPrefWidth());
        double gapSize = emptySpace / 4;

        // With the spacer's maximum width at zero it takes no room, so the gaps between the footer
        // buttons come from hgap alone.
        this.beforeSpacer.setMaxWidth(0);
        this.footerButtonsFlowPane.setHgap(gapSize);

        mainAnchorPane.setStyle("-fx-background-color: " + mainBackgroundColor + ";");

        // These bindings observe the properties of the Order that is current when this method
        // runs.
        customerLoggedIn.bind(
                Bindings.createBooleanBinding(() -> {
                    return !this.activeConfig.getCurrentOrder().getCustomerPhoneNumber().equals("");
                }, this.activeConfig.getCurrentOrder().customerPhoneNumberProperty())
        );

        customerPhoneNumber.textProperty().bind(this.activeConfig.getCurrentOrder().customerPhoneNumberProperty());
        // The phone number text changes at runtime, so the font is fitted again on each change.
        customerPhoneNumber.textProperty().addListener((observable, oldValue, newValue) -> {
            FontUtils.setIdealFont(customerPhoneNumber, this.titleFont);
        });
        customerLogOutButton = LayoutUtils.createCircleButton(30, "/resources/images/red_cross.png");
        // A touch also produces synthesized mouse events. Ignoring those lets the touch handler
        // below do the logout once, while a real mouse click still works.
        customerLogOutButton.setOnMouseClicked(event -> {
            if (event.isSynthesized()) return;
            // Clearing the phone number is the whole logout: customerLoggedIn then turns false and
            // its listener swaps the nodes back.
            this.activeConfig.getCurrentOrder().setCustomerPhoneNumber("");
        });

        customerLogOutButton.setOnTouchPressed(event -> {
            this.activeConfig.getCurrentOrder().setCustomerPhoneNumber("");
        });

        // A change listener fires only on later changes, so the pane is put in the right state
        // here for the value the binding has now. The checks make adding idempotent, so a node is
        // never added twice.
        if (customerLoggedIn.get()) {
            customerLoginFlowPane.getChildren().remove(customerLoginButton);
            if (!customerLoginFlowPane.getChildren().contains(customerPhoneNumber)) {
                customerLoginFlowPane.getChildren().add(customerPhoneNumber);
            }
            if (!customerLoginFlowPane.getChildren().contains(customerLogOutButton)) {
                customerLoginFlowPane.getChildren().add(customerLogOutButton);
            }
        } else {
            customerLoginFlowPane.getChildren().remove(customerPhoneNumber);
            customerLoginFlowPane.getChildren().remove(customerLogOutButton);
            if (!customerLoginFlowPane.getChildren().contains(customerLoginButton)) {
                customerLoginFlowPane.getChildren().add(customerLoginButton);
            }
        }


        // This repeats the state sync above for each login or logout: it shows the phone number
        // and logout button while logged in, and the login button otherwise.
        customerLoggedIn.addListener((observable, oldValue, newValue) -> {
            if (newValue) {
                customerLoginFlowPane.getChildren().remove(customerLoginButton);
                if (!customerLoginFlowPane.getChildren().contains(customerPhoneNumber)) {
                    customerLoginFlowPane.getChildren().add(customerPhoneNumber);
                }
                if (!customerLoginFlowPane.getChildren().contains(customerLogOutButton)) {
                    customerLoginFlowPane.getChildren().add(customerLogOutButton);
                }
            } else {
                customerLoginFlowPane.getChildren().remove(customerPhoneNumber);
                customerLoginFlowPane.getChildren().remove(customerLogOutButton);
                if (!customerLoginFlowPane.getChildren().contains(customerLoginButton)) {
                    customerLoginFlowPane.getChildren().add(customerLoginButton);
                }

            }
        });
    }

    private void setupLabels() {
        // The discount amount shows with a leading minus and always with decimals. It uses the
        // kiosk currency's symbol for the selected locale and is recomputed when the order's
        // discount changes.
        this.discountAmountLabel.textProperty().bind(Bindings.createStringBinding(() -> "- " + FormatUtils.formatCurrencyForceDecimal(
                        this.activeConfig.getCurrentOrder().getDiscount(),
                        this.activeConfig.getKioskInfo().getCurrency().getSymbol(this.activeConfig.getSelectedLocale()))
                , this.activeConfig.getCurrentOrder().discountProperty()));
        this.discountAmountLabel.setStyle("-fx-font-color: red");
        // Visibility is recomputed when either the percentage or the fixed discount changes, since
        // isDiscountApplied may depend on both.
        this.discountLabel.visibleProperty().bind(Bindings.createBooleanBinding(() -> {
            return this.activeConfig.getCurrentOrder().isDiscountApplied();
        }, this.activeConfig.getCurrentOrder().discountPercentageProperty(), this.activeConfig.getCurrentOrder().discountProperty()));
        this.discountAmountLabel.visibleProperty().bind(Bindings.createBooleanBinding(() -> {
            return this.activeConfig.getCurrentOrder().isDiscountApplied();
        }, this.activeConfig.getCurrentOrder().discountPercentageProperty(), this.activeConfig.getCurrentOrder().discountProperty()));
        // The total follows totalPriceProperty, so changes to quantity, removals and discounts
        // show here once the order updates that property.
        this.amountNumberLabel.textProperty().bind(Bindings.createStringBinding(() -> FormatUtils.formatCurrencyForceDecimal(this.activeConfig.getCurrentOrder().getTotalPrice(),
                this.activeConfig.getKioskInfo().getCurrency().getSymbol(this.activeConfig.getSelectedLocale())),
                this.activeConfig.getCurrentOrder().totalPriceProperty()));


        FontUtils.setIdealFont(titleLabel, titleFont);
        FontUtils.setIdealFont(discountLabel, subtitleFont);
        FontUtils.setIdealFont(amountLabel, subtitleFont);
        FontUtils.setIdealFont(customerLoginLabel, titleFont);
        FontUtils.setIdealFont(customerPhoneNumber, titleFont);


        this.discountAmountLabel.setFont(subtitleFont);
        this.amountNumberLabel.setFont(subtitleFont);

        // The empty-cart label spans the full display width and is centred, so it sits centred
        // above the sad-cart image in the flow pane.
        emptyCartLabel.setMaxWidth(activeConfig.getDisplayConfig().getResolution().getWidth());
        emptyCartLabel.setPrefWidth(activeConfig.getDisplayConfig().getResolution().getWidth());
        emptyCartLabel.setAlignment(Pos.CENTER);
        emptyCartLabel.setTextAlignment(TextAlignment.CENTER);
        FontUtils.setIdealFont(emptyCartLabel, titleFont);
    }


    // endregion

    // region buttons
    public void setupCart() {
        // Draws the cart once for the current state, then attaches the item-list listener. The
        // null check keeps repeated calls from stacking listeners, so each change still triggers
        // one redraw.
        System.out.println("Setup Cart called");
        updateCartContent(this.activeConfig.getCurrentOrder().getItemsInDisplayOrder());

        if (this.cartUpdateListener == null) {
            this.cartUpdateListener = (observable, oldValue, newValue) -> {
                System.out.println("Listener called");
                // The listener ignores the new value it receives and reads getItemsInDisplayOrder
                // again, so the rows follow display order rather than the raw list order.
                updateCartContent(this.activeConfig.getCurrentOrder().getItemsInDisplayOrder());
            };

            this.activeConfig.getCurrentOrder().orderItemsProperty().addListener(this.cartUpdateListener);
        }
    }

    /**
     * Redraws from the current order; used where a change, such as the tip, does not go through
     * orderItemsProperty.
     */
    public void updateCartContent() {
        updateCartContent(this.activeConfig.getCurrentOrder().getItemsInDisplayOrder());
    }

    public void updateCartContent(List<OrderItem> items) {
        System.out.println("Update Cart called");

        // Every call rebuilds all rows from scratch, so each row's bindings and handlers are
        // created anew for the item it shows.
        removeAllChildren(this.listOfProductsVBox);
        // With no items, the label and a new 500 by 500 image replace the list and are centred
        // vertically. With items, the rows start at the top with 15 px of top padding.
        if (items.isEmpty()) {
            emptyCartImageView = new ImageView(
                    this.imageFactory.create("/resources/images/sad_cart_512.png").get()
            );
            emptyCartImageView.setFitHeight(500);
            emptyCartImageView.setFitWidth(500);
            this.listOfProductsVBox.getChildren().addAll(this.emptyCartLabel, this.emptyCartImageView);
            this.listOfProductsVBox.setAlignment(Pos.CENTER);
        } else {
            this.listOfProductsVBox.setAlignment(Pos.TOP_CENTER);
            this.listOfProductsVBox.setPadding(LayoutUtils.getInsets(15, 0, 0, 0));
            for (OrderItem orderItem : items) {
                this.listOfProductsVBox.getChildren().add(createCartHBox(orderItem));
            }
            // The tip is not an order item, so it gets its own row, added after the items and only
            // when it is non-zero.
            if (this.activeConfig.getCurrentOrder().getTip() != 0) {
                this.listOfProductsVBox.getChildren().add(createCartHBoxTip(this.activeConfig.getCurrentOrder().getTip()));
            }
        }

    }

    /**
     * Lays out the tip row to match an item row, but without a quantity column. For a 1000 px
     * anchor pane the row is 900 px wide, with a 562.5 px label and a 90 px price.
     */
    private HBox createCartHBoxTip(double tipValue) {
        double hBoxWidth = this.listOfProductsAnchorPane.getPrefWidth() * 0.9;
        double labelWidth = hBoxWidth * 0.625;
        double priceWidth = hBoxWidth * 0.1;


        Label label = new Label(this.strings.getString("tip.label.title"));
        label.setFont(cartProductTitleFont);
        label.setWrapText(true);
        VBox labelVBox = new VBox();
        labelVBox.setMinWidth(labelWidth);
        labelVBox.setPrefWidth(labelWidth);
        labelVBox.setAlignment(Pos.CENTER_LEFT);
        labelVBox.getChildren().add(label);


        // The amount is formatted with the literal symbol given here, not from the kiosk currency.
        Label totalItemsPrice = new Label(
                FormatUtils.formatCurrency(tipValue, "Kč")
        );
        totalItemsPrice.setPrefWidth(priceWidth);
        totalItemsPrice.setMinWidth(priceWidth);
        totalItemsPrice.setAlignment(Pos.CENTER_RIGHT);
        totalItemsPrice.setFont(priceLabelFont);


        ImageView imageView = new ImageView(this.imageFactory.create("/resources/images/smile.png").get());
        imageView.setPreserveRatio(true);
        imageView.setFitHeight(90);
        imageView.setFitWidth(90);

        Button removeButton = LayoutUtils.createCircleButton(20, "/resources/images/red_cross.png");

        // Clearing the tip needs an explicit redraw, because the cart listener watches only the
        // item list.
        removeButton.setOnMouseClicked(event -> removeTipButtonAction());

        HBox orderItemHBox = new HBox(20);

        orderItemHBox.setPrefWidth(hBoxWidth);
        orderItemHBox.setMaxWidth(hBoxWidth);
        orderItemHBox.setMinWidth(hBoxWidth);
        orderItemHBox.setMinHeight(125);
        orderItemHBox.setAlignment(Pos.CENTER);
        orderItemHBox.getStyleClass().add("orderItemHBox");
        orderItemHBox.setPadding(LayoutUtils.getInsets(0, 15, 0, 15));
        HBox.setHgrow(label, Priority.ALWAYS);

        orderItemHBox.getChildren().addAll(removeButton, imageView, labelVBox, totalItemsPrice);

        return orderItemHBox;
    }

    /**
     * Pay and discount stay disabled while the order has no items, and turn on again as soon as
     * the item list property reports an item.
     */
    public void setupButtons() {
        FontUtils.setIdealFont(payButton, titleFont);
        payButton.disableProperty().bind(Bindings.createBooleanBinding(
                () -> this.activeConfig.getCurrentOrder().getOrderItems().isEmpty(), this.activeConfig.getCurrentOrder().orderItemsProperty()
        ));

        FontUtils.setIdealFont(discountButton, titleFont);
        discountButton.disableProperty().bind(Bindings.createBooleanBinding(
                () -> this.activeConfig.getCurrentOrder().getOrderItems().isEmpty(), this.activeConfig.getCurrentOrder().orderItemsProperty()
        ));

        FontUtils.setIdealFont(backButton, titleFont);
        FontUtils.setIdealFont(customerLoginButton, titleFont);
    }

    /**
     * Column widths are shares of 90 percent of the anchor pane's preferred width. For a 1000 px
     * pane the row is 900 px, the label column 360 px, the image and quantity columns 135 px each
     * and the price 90 px.
     */
    private HBox createCartHBox(OrderItem orderItem) {
        double hBoxWidth = this.listOfProductsAnchorPane.getPrefWidth() * 0.9;
        double removeWidth = hBoxWidth * 0.025;
        double labelWidth = hBoxWidth * 0.4;
        double imageWidth = hBoxWidth * 0.15;
        double quantityWidth = hBoxWidth * 0.15;
        double priceWidth = hBoxWidth * 0.1;


        // Addon items are marked with a leading "+ " and use the smaller addon font, so they read
        // as belonging to the row above.
        Label label = new Label(orderItem.isAddon() ? "+ " + orderItem.getDisplayName() : orderItem.getDisplayName());
        label.setFont(orderItem.isAddon() ? cartAddItemsLabelFont : cartProductTitleFont);
        label.setWrapText(true);
        VBox labelVBox = new VBox();
        labelVBox.setMinWidth(labelWidth);
        labelVBox.setPrefWidth(labelWidth);
        labelVBox.setAlignment(Pos.CENTER_LEFT);
        labelVBox.getChildren().add(label);

        // Additional products and then free variants are listed as indented lines under the item
        // name, in the order the item returns them.
        for (Product addItem : orderItem.getAdditionalProducts()) {
            Label addItemLabel = new Label("     - " + addItem.getName());
            addItemLabel.setFont(cartAddItemsLabelFont);
            addItemLabel.setWrapText(true);
            labelVBox.getChildren().add(addItemLabel);
        }
        for (ProductFreeVariant productFreeVariant : orderItem.getFreeVariants()) {
            Label addItemLabel = new Label("     - " + productFreeVariant.getName());
            addItemLabel.setFont(cartAddItemsLabelFont);
            addItemLabel.setWrapText(true);
            labelVBox.getChildren().add(addItemLabel);
        }

        Label totalItemsPrice = new Label();
        totalItemsPrice.setPrefWidth(priceWidth);
        totalItemsPrice.setMinWidth(priceWidth);
        totalItemsPrice.setAlignment(Pos.CENTER_RIGHT);

        // The row total is the final unit price times the quantity, recomputed when either
        // changes. For example, 89.0 times 3 shows 267.0 in the format FormatUtils gives.
        totalItemsPrice.textProperty().bind(Bindings.createStringBinding(
                () -> FormatUtils.formatCurrency(orderItem.getFinalPrice() * orderItem.getQuantity(), "Kč"),
                orderItem.finalPriceProperty(), orderItem.quantityProperty()
        ));

        totalItemsPrice.setFont(priceLabelFont);

        ImageView imageView = new ImageView(this.imageFactory.create(orderItem.getMainProduct().getImageFilePath()).get());
        imageView.setPreserveRatio(true);
        imageView.setFitWidth(imageWidth);

        Button removeButton = LayoutUtils.createCircleButton(20, "/resources/images/red_cross.png");

        removeButton.setOnMouseClicked(event -> removeButtonAction(orderItem));
        // Packaging items cannot be removed by hand.
        if (orderItem.getMainProduct().getPackagingItem()) {
            removeButton.setDisable(true);
        }

        Order currentOrder = this.activeConfig.getCurrentOrder();

        Button decreaseButton = LayoutUtils.createCircleButton(20, "/resources/images/minus.png");
        // The minus button is off for addons, for packaging items and while the quantity is below
        // 2. The quantity therefore never drops below 1 through this button; the remove button
        // handles removal.
        decreaseButton.disableProperty().bind(
                Bindings.createBooleanBinding(
                        () -> orderItem.isAddon() || orderItem.getQuantity() < 2 || orderItem.getMainProduct().getPackagingItem(),
                        orderItem.quantityProperty()
                )
        );
        // The order is changed first and refreshPackaging runs afterwards, so it works from the
        // new quantities.
        decreaseButton.setOnMouseClicked(event -> {
            currentOrder.decreaseQuantity(orderItem);
            refreshPackaging();
        });

        Button increaseButton = LayoutUtils.createCircleButton(20, "/resources/images/plus.png");

        increaseButton.setOnMouseClicked(event -> {
            currentOrder.increaseQuantity(orderItem);
            refreshPackaging();
        });
        // Unlike the minus button, this state is set once when the row is built, because neither
        // condition depends on the quantity.
        if (orderItem.getMainProduct().getPackagingItem() || orderItem.isAddon()) {
            increaseButton.setDisable(true);
        }
        Label countLabel = new Label();
        countLabel.setPadding(LayoutUtils.getInsets(0, 10, 0, 10));
        // The count label is bound to the quantity, so it updates in place without a redraw of the
        // row.
        countLabel.textProperty().bind(Bindings.createStringBinding(
                () -> FormatUtils.getQuantityLabel(orderItem.getQuantity()),
                orderItem.quantityProperty()
        ));
        countLabel.setFont(cartQuantityLabelFont);

        HBox quantityHBox = new HBox();
        quantityHBox.setMinWidth(quantityWidth);
        quantityHBox.setPrefWidth(quantityWidth);
        quantityHBox.setMaxWidth(quantityWidth);
        quantityHBox.setAlignment(javafx.geometry.Pos.CENTER);
        quantityHBox.getChildren().addAll(decreaseButton, countLabel, increaseButton);

        HBox orderItemHBox = new HBox(20);

        orderItemHBox.setPrefWidth(hBoxWidth);
        orderItemHBox.setMaxWidth(hBoxWidth);
        orderItemHBox.setMinWidth(hBoxWidth);
        orderItemHBox.setMinHeight(125);
        orderItemHBox.setAlignment(Pos.CENTER);
        orderItemHBox.getStyleClass().add("orderItemHBox");
        orderItemHBox.setPadding(LayoutUtils.getInsets(0, 15, 0, 15));
        // The name and count labels take any spare width, while the image keeps its fitted size.
        HBox.setHgrow(label, Priority.ALWAYS);
        HBox.setHgrow(countLabel, Priority.ALWAYS);
        HBox.setHgrow(imageView, Priority.NEVER);

        orderItemHBox.getChildren().addAll(removeButton, imageView, labelVBox, quantityHBox, totalItemsPrice);

        return orderItemHBox;
    }


    // endregion


    // region popup setup
    public List<DiscountCode> getDiscountCodesForCustomer() {
        // Codes are requested for the phone number of the logged-in customer. Each response is
        // wrapped in a DiscountCode, and the list returned by Stream.toList cannot be modified.
        String customerPhoneNumber = this.activeConfig.getCurrentOrder().getCustomerPhoneNumber();

        List<DiscountCodesCustomerResponse> codesResponse = this.partnerServerRestClient.getUsableValidDiscountCodesForCustomer(customerPhoneNumber);

        return codesResponse.stream().map(DiscountCode::new).toList();
    }

    /**
     * A percentage code clears any fixed discount before setting the percentage, and a monetary
     * code does the reverse, so only one kind is left set. The code string is stored in every
     * case, even when the response is neither kind.
     */
    public void useDiscount(DiscountCodeVerifyResponse response, String code) {
        if (response.isPercentage()) {
            this.activeConfig.getCurrentOrder().setDiscount(0.0);
            this.activeConfig.getCurrentOrder().setDiscountPercentage(response.getAmount());
        } else if (response.isMonetary()) {
            this.activeConfig.getCurrentOrder().setDiscountPercentage(0.0);
            this.activeConfig.getCurrentOrder().setDiscount(response.getAmount());
        }
        this.activeConfig.getCurrentOrder().setDiscountCode(code);
    }

    // endregion

    // region button action
    @FXML
    private void backButtonAction() {

        // Detaches the cart listener so the order no longer redraws rows on this screen after it
        // is left. The field is nulled so that a later setupCart attaches a new listener.
        if (this.cartUpdateListener != null) {
            this.activeConfig.getCurrentOrder().orderItemsProperty().removeListener(this.cartUpdateListener);
            this.cartUpdateListener = null;
        }

        switchToMainScene();
    }

    @FXML
    private void discountButtonAction() {
        this.loadDiscountCodePopup.loadPopup();
    }

    /**
     * A logged-in customer goes on to the tip popup. Otherwise the login popup opens with its flag
     * set to true.
     */
    @FXML
    private void payButtonAction() {
        if (this.customerLoggedIn.get()) {
            this.tipPopup.loadPopup();
        } else {
            this.customerLoginPopup.loadPopup(true);
        }
    }

    /**
     * A total above zero opens the payment choice. A zero total, for example after a full
     * discount, skips payment and goes straight to confirmation through the cash path with
     * alreadyPaid set.
     */
    public void goToPayment() {
        if (this.activeConfig.getCurrentOrder().getTotalPrice() > 0) {
            this.choosePaymentPopup.loadPopup();
        } else {
            payByCashButtonAction(true);
        }
    }

    @FXML
    private void loginCustomerAction() {
        this.customerLoginPopup.loadPopup();
    }

    /**
     * An order that already has a non-blank id is updated; otherwise saveNewPersonalOrder stores
     * it and returns the new id. In both cases the order is then reloaded by id and replaces the
     * current one, so the card payment uses the stored total.
     */
    public void payByCardButtonAction() {
        this.activeConfig.getCurrentOrder().setPaymentMethod(PAYMENT_METHOD.CARD);

        String newOrderId;
        if (this.activeConfig.getCurrentOrder().getId() != null && !this.activeConfig.getCurrentOrder().getId().trim().isEmpty()) {
            this.orderService.update(this.activeConfig.getCurrentOrder());
            newOrderId = this.activeConfig.getCurrentOrder().getId();
        } else {
            newOrderId = this.orderService.saveNewPersonalOrder(this.activeConfig.getCurrentOrder());
        }
        this.activeConfig.setCurrentOrder(this.orderService.findByIdNamed(newOrderId));

        initCardPayment(this.activeConfig.getCurrentOrder().getTotalPrice());
    }

    public void payByCashButtonAction() {
        payByCashButtonAction(false);
    }

    /**
     * Sets the payment method to cash and saves the order, as the card path does. An order that
     * already has an id is also set to WAITING_FOR_PAYMENT before the update.
     */
    public void payByCashButtonAction(boolean alreadyPaid) {
        this.activeConfig.getCurrentOrder().setPaymentMethod(PAYMENT_METHOD.CASH);
        System.out.println("Saving order ID: " + this.activeConfig.getCurrentOrder().getId());

        String newOrderId;
        if (this.activeConfig.getCurrentOrder().getId() != null && !this.activeConfig.getCurrentOrder().getId().trim().isEmpty()) {
            this.activeConfig.getCurrentOrder().setOrderStatus(ORDER_STATUS.WAITING_FOR_PAYMENT);
            this.orderService.update(this.activeConfig.getCurrentOrder());
            newOrderId = this.activeConfig.getCurrentOrder().getId();
        } else {
            newOrderId = this.orderService.saveNewPersonalOrder(this.activeConfig.getCurrentOrder());
        }
        this.activeConfig.setCurrentOrder(this.orderService.findByIdNamed(newOrderId));


        // When nothing is owed, confirmOrderPaid does the rest and no order-number slip is printed
        // here. Otherwise a slip with header and cut is printed when the printer config is
        // enabled.
        if (alreadyPaid) {
            confirmOrderPaid(); // shows the paid confirmation and starts a new order
            return;
        } else if (this.activeConfig.getPrinterConfig().isEnabled()) {
            printOrderNumber(this.activeConfig.getCurrentOrder(), true, true);
        }


        this.choosePaymentPopup.hide();
        this.confirmationPopup.loadPopup(this.activeConfig.getCurrentOrder(), PAYMENT_METHOD.CASH);

        // Discount code usage is reported only when a discount is applied and a code is stored. A
        // discount with no stored code is not reported.
        if (this.activeConfig.getCurrentOrder().isDiscountApplied()) {
            if (this.activeConfig.getCurrentOrder().getDiscountCode() != null) {
                notifyAboutDiscountCodeUsage(this.activeConfig.getCurrentOrder().getDiscountCode(), this.activeConfig.getCurrentOrder().getId());
            }
        }

        // The order shown on the confirmation popup is now detached from activeConfig, which
        // starts a new empty order.
        this.activeConfig.setCurrentOrder(new Order());

    }

    /**
     * Checks the cashless reader, starts a transaction for the price and waits for the device's
     * answer. An approval confirms the order; a denial or no answer within the wait either
     * confirms it or cancels it, depending on declinedCardTransactionAsApproved. A reader that
     * refuses to start the transaction brings the payment choice back.
     */
    private void initCardPayment(Double price) {
        // Cancel stays disabled during the payment. The denial, no-approval and refused-start paths
        // below re-enable it.
        choosePaymentPopup.disableCancelButton();

        // Before starting, the reader must be initialised and active. If it is inactive, enabling
        // is tried once, and any failure is raised so that the catch below replaces the
        // controller.
        MDBController mdbController = activeConfig.getMdbController();
        try {

            boolean cashlessInited = mdbController.checkCashlessInited();
            System.out.println("A: " + cashlessInited);

            if (!cashlessInited) {
                System.out.println("Cashless device not Inited. Check if it's connected and powered on.");
                throw new IllegalStateException("Cashless device not Inited. Check if it's connected and powered on.");
            }

            boolean cashlessActive = mdbController.checkCashlessActive();
            System.out.println("B: " + cashlessActive);

            if (!cashlessActive) {
                cashlessActive = mdbController.enableCashless(true);

                System.out.println("C: " + cashlessActive);

                if (!cashlessActive) {
                    System.out.println("Cashless device is inited, but cannot be enabled.");
                    throw new IllegalStateException("Cashless device is inited, but cannot be enabled.");
                } else {
                    Pair<Boolean, String> status = mdbController.getCashlessStatus();
                    System.out.println("I: " + status);
                }

            } else {
                Pair<Boolean, String> status = mdbController.getCashlessStatus();
                System.out.println("H: " + status);
            }

        } catch (Exception e) {
            // Any failure in the checks closes the current controller, logging any error on close.
            // A new MDBController is then built from the configured port, baud rate, bit length
            // and stop bits and stored in activeConfig. The transaction below then runs on the new
            // controller without repeating the checks.
            ExceptionHandler.logException(e);
            try {
                mdbController.close();
            } catch (IOException ex) {
                ExceptionHandler.logException(ex);
            }

            // reconnect to the MDB device with a fresh controller
            MDBConfig mdbConfig = activeConfig.getMdbConfig();
            activeConfig.setMdbController(
                    new MDBController(mdbConfig.getPort(), mdbConfig.getBaudRate(), mdbConfig.getBitLength(), mdbConfig.getStopBits())
            );
            mdbController = activeConfig.getMdbController();
        }


        // The amount is sent as an int, so a fractional price is truncated; for example 129.90
        // becomes 129. The approval pattern below is built from the same truncated value.
        boolean success = mdbController.startCashlessTransaction(price.intValue(), 1);


        if (success) {
            boolean transactionApproved = false;
            boolean authorizationFailed = false;
            // The loop polls busily on the calling thread, for up to 100000 ms, which is 100
            // seconds. It stops early on an approval or a denial, and any UI change goes through
            // Platform.runLater.
            long startTime = System.currentTimeMillis();
            // poll the device responses until approval, denial or timeout
            while (!transactionApproved && (System.currentTimeMillis() - startTime < 100000) && !authorizationFailed) {
                // The response stack is copied on each pass, so the loop iterates over a snapshot
                // rather than over the live collection.
                ArrayList<String> responses = new ArrayList<>(mdbController.getResponseStack());
                for (String res : responses) {
                    // An approval counts only if the response carries the same integer amount as
                    // the transaction that was started.
                    if (res.matches("CSLS1VNDAPP\\(" + price.intValue() + ".*")) {
                        transactionApproved = true;
                        Platform.runLater(() -> {
                        });
                    }
                    // After a denial, the failure text is shown unless declines are treated as
                    // approved. The loop then ends, and the not-approved branch below handles the
                    // order.
                    if (res.matches("CSLS1VNDDEN")) {
                        authorizationFailed = true;
                        choosePaymentPopup.enableCancelButton();
                        Platform.runLater(() -> {
                            if (activeConfig.isDeclinedCardTransactionAsApproved()) {

                            } else {
                                choosePaymentPopup.setStatusLabelText(strings.getString("confirmation.label.paymentFailed"));
                                choosePaymentPopup.statusLabel.getParent().requestLayout();
                            }
                        });
                    }
                }
            }
            // Reached on a denial and on a timeout alike. Cancel is enabled again first, then the
            // order is either confirmed or cancelled according to
            // declinedCardTransactionAsApproved.
            if (!transactionApproved) {
                System.out.println("F");
                Platform.runLater(() -> {
                    choosePaymentPopup.enableCancelButton();
                    if (activeConfig.isDeclinedCardTransactionAsApproved()) {
                        confirmOrderPaid();
                    } else {
                        // A declined or unanswered card payment is stored as CANCELLED, then,
                        // after five seconds in which the screen stays live, the payment buttons
                        // are shown again so the customer can retry.
                        this.activeConfig.getCurrentOrder().setOrderStatus(ORDER_STATUS.CANCELLED);
                        this.orderService.update(this.activeConfig.getCurrentOrder());


                        PauseTransition pause = new PauseTransition(Duration.seconds(5));
                        pause.setOnFinished(event -> {
                            choosePaymentPopup.hideStatusLabel();
                            choosePaymentPopup.showButtons();
                        });
                        pause.play();
                    }


                });
            } else {
                System.out.println("G");
                // The vend is confirmed to the reader before the order is confirmed on the FX
                // thread.
                mdbController.confirmVending(1, false);

                Platform.runLater(this::confirmOrderPaid);
            }
        } else {
            // The reader refused to start the transaction: the payment buttons and cancel come back.
            Platform.runLater(() -> {
                choosePaymentPopup.enableCancelButton();
                choosePaymentPopup.hideStatusLabel();
                choosePaymentPopup.showButtons();
            });
        }
    }

    /**
     * Used by the card path and by the zero-total cash path. A tax-relevant order gets a receipt,
     * printed with its order number only when the printer config is enabled. The order is then
     * marked CONFIRMED and saved.
     */
    private void confirmOrderPaid() {
        if (this.activeConfig.getCurrentOrder().isTaxRelevant()) {
            createReceipt(this.activeConfig.getPrinterConfig().isEnabled(), true);
        }

        this.activeConfig.getCurrentOrder().setOrderStatus(ORDER_STATUS.CONFIRMED);
        this.orderService.update(this.activeConfig.getCurrentOrder());

        this.choosePaymentPopup.hide();
        // The confirmation popup is always passed CARD here, including when this is reached from
        // the zero-total cash path.
        this.confirmationPopup.loadPopup(this.activeConfig.getCurrentOrder(), PAYMENT_METHOD.CARD);

        if (this.activeConfig.getCurrentOrder().isDiscountApplied()) {
            if (this.activeConfig.getCurrentOrder().getDiscountCode() != null) {
                notifyAboutDiscountCodeUsage(this.activeConfig.getCurrentOrder().getDiscountCode(), this.activeConfig.getCurrentOrder().getId());
            }
        }

        // As in the cash path, the confirmed order is replaced by a new empty one once the popup
        // and the discount notice have their data.
        this.activeConfig.setCurrentOrder(new Order());
    }


    /**
     * The item is removed from the order, and refreshPackaging runs after it; the cart listener
     * then redraws the rows.
     */
    private void removeButtonAction(OrderItem orderItem) {
        this.activeConfig.getCurrentOrder().removeOrderItem(orderItem);
        refreshPackaging();
    }

    private void removeTipButtonAction() {
        this.activeConfig.getCurrentOrder().setTip(0.0);
        updateCartContent();
    }


    private void notifyAboutDiscountCodeUsage(String discountCode, String orderId) {
        this.partnerServerRestClient.notifyAboutDiscountCodeUsage(discountCode, orderId);
    }
    // endregion


    public void createReceipt(boolean print, boolean includeOrderNumber) {
        Order order = this.activeConfig.getCurrentOrder();
        Receipt receipt = new Receipt(order, null);
        receipt.setLocation(this.activeConfig.getKioskName() + " (" + this.activeConfig.getKioskInfo().getKioskId() + ")");
        List<String> header = this.activeConfig.getKioskInfo().getReceiptInfo().getHeader();
        String footer = this.activeConfig.getKioskInfo().getReceiptInfo().getFooter();
        String logoImageName = this.activeConfig.getPrinterConfig().getLogoImageName();
        int characters = this.activeConfig.getPrinterConfig().getCharacters();
        String encoding = this.activeConfig.getPrinterConfig().getCodepage();
        byte[] orderNumberData = new byte[0];
        receipt.setHeader(header);
        receipt.setFooter(footer);
        this.receiptService.save(receipt);

        if (print) {
            if (includeOrderNumber) {
                // The order-number bytes here use an empty header list and cut after printing, and
                // are then passed to the print service together with the receipt.
                orderNumberData = ReceiptPrinter.getOrderNumberBytes(order, new ArrayList<>(), this.activeConfig.getKioskInfo(), logoImageName, true, characters, encoding);
            }
            this.printReceiptService.printReceipt(receipt, orderNumberData);
        }
    }

    /**
     * Sends the order-number slip straight to the configured printer name. The receipt header is
     * included only when printHeader is true; otherwise an empty list is passed.
     */
    public void printOrderNumber(Order order, boolean printHeader, boolean cutAfterPrint) {

        String printerName = this.activeConfig.getPrinterConfig().getPrinterName();
        List<String> header = printHeader ? this.activeConfig.getKioskInfo().getReceiptInfo().getHeader() : new ArrayList<>();
        String logoImageName = this.activeConfig.getPrinterConfig().getLogoImageName();
        int characters = this.activeConfig.getPrinterConfig().getCharacters();
        String encoding = this.activeConfig.getPrinterConfig().getCodepage();

        byte[] orderNumberData = ReceiptPrinter.getOrderNumberBytes(order, header, this.activeConfig.getKioskInfo(), logoImageName, cutAfterPrint, characters, encoding);

        ReceiptPrinter.printOrderNumber(orderNumberData, printerName);
    }


    /**
     * Spring calls this after construction, replacing the factory built in the field initializer,
     * so images use the injected factory.
     */
    @Autowired
    public void setImageFactory(ImageFactory imageFactory) {
        this.imageFactory = imageFactory;
    }

    /**
     * These getters give the popups and other callers access to the popup instances created in
     * setupPopups; they return null before setupScene has run.
     */
    public EnterDiscountCodePopup getEnterDiscountCodePopup() {
        return enterDiscountCodePopup;
    }

    public LoadDiscountCodePopup getLoadDiscountCodePopup() {
        return loadDiscountCodePopup;
    }

    public CustomerLoginPopup getCustomerLoginPopup() {
        return customerLoginPopup;
    }

    public PhoneConfirmationPopup getPhoneConfirmationPopup() {
        return phoneConfirmationPopup;
    }

    public TipPopup getTipPopup() {
        return tipPopup;
    }

    /**
     * Exposes the injected connectivity service; this class itself makes no call on it.
     */
    public InternetConnectivityService getInternetConnectivityService() {
        return internetConnectivityService;
    }
}
