/*
 * Base class for customer-facing screens. Its @PostConstruct init selects the customer config and
 * stores it in both its own field and the inherited one. Its hooks load customer colours, register
 * and resolve customer fonts, reload the customer string bundle and install stage-wide press
 * filters. The press filters record the time of the last press in static state shared by every
 * customer controller. resetToMainScene hides the open popups before resetting, and
 * refreshPackaging rebuilds the packaging lines of the current order.
 */
package cz.jalsanex.spagetka.controllers;

import cz.jalsanex.spagetka.models.Category;
import cz.jalsanex.spagetka.models.CategoryPackagingSettings;
import cz.jalsanex.spagetka.models.MenuOption;
import cz.jalsanex.spagetka.models.MenuOptionsPackagingSettings;
import cz.jalsanex.spagetka.models.OrderItem;
import cz.jalsanex.spagetka.models.config.CustomerConfig;
import cz.jalsanex.spagetka.service.CategoryService;
import cz.jalsanex.spagetka.service.ProductService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.beans.property.LongProperty;
import javafx.beans.property.SimpleLongProperty;
import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TouchEvent;
import javafx.scene.text.Font;
import javafx.stage.Popup;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;

public class CustomerBaseController extends Controller {

    @Autowired
    private CategoryService categoryService;

    @Autowired
    private ProductService productService;

    /**
     * Hides the inherited field. init assigns both, so inherited methods also see the customer
     * config.
     */
    public CustomerConfig activeConfig;

    /**
     * Each font is filled by setupFonts from the customer settings of the same name, or System 12
     * if none matches.
     */
    public Font titleFont;
    public Font subtitleFont;
    public Font priceLabelFont;
    public Font normalFont;
    public Font productTitleFont;
    public Font cartProductTitleFont;
    public Font cartAddItemsLabelFont;
    public Font cartQuantityLabelFont;
    public Font payByCashTextFont;
    public Font popupTitleFont;
    public Font confirmationOrderNumberFont;
    public Font welcomeMainTitleFont;
    public Font welcomeLogoTitleFont;
    public Font welcomeSubtitleFont;
    public Font keyboardButtonsFont;

    public String mainBackgroundColor;
    public String popupBackgroundColor;


    /**
     * Static, so a press on any customer screen updates the same timestamp.
     */
    public static long lastPressTime = System.currentTimeMillis();
    /**
     * Seconds. The 120 is overwritten from the customer config by every setupScene.
     */
    protected static int resetInterval = 120;
    /**
     * Computed once when the class loads, so it starts near zero.
     */
    protected static LongProperty timeToTimeout = new SimpleLongProperty(System.currentTimeMillis() - lastPressTime);

    /**
     * Static final handlers keep the same instance, which lets removeEventFilter find the one
     * added on an earlier scene.
     */
    private static final EventHandler<MouseEvent> MOUSE_PRESS_FILTER = event -> lastPressTime = System.currentTimeMillis();
    private static final EventHandler<TouchEvent> TOUCH_PRESS_FILTER = event -> lastPressTime = System.currentTimeMillis();

    protected List<Popup> popups = new ArrayList<>();


    @PostConstruct
    public void init() {
        // super.init first sets the inherited field to the selected config, and the next two lines
        // replace it with the customer config.
        super.init();
        this.activeConfig = this.config.getCustomer();

        super.activeConfig = this.activeConfig;
    }

    @Override
    public void setupScene() {
        super.setupScene();

        resetInterval = activeConfig.getResetIntervalSeconds();
        stringBundleName = "resources/strings/customer";
        // Replaces the bundle passed to setupStage with the customer bundle for the current
        // locale.
        strings = ResourceBundle.getBundle(stringBundleName, activeConfig.getSelectedLocale());

        // Filters see presses even when a child consumes them. The stage is reused across scene
        // switches, so the shared filters are removed before being added, keeping one of each.
        stage.removeEventFilter(MouseEvent.MOUSE_PRESSED, MOUSE_PRESS_FILTER);
        stage.addEventFilter(MouseEvent.MOUSE_PRESSED, MOUSE_PRESS_FILTER);

        stage.removeEventFilter(TouchEvent.TOUCH_PRESSED, TOUCH_PRESS_FILTER);
        stage.addEventFilter(TouchEvent.TOUCH_PRESSED, TOUCH_PRESS_FILTER);
    }

    @Override
    public void setupColors() {
        super.setupColors();

        mainBackgroundColor = activeConfig.getColors().getMainBackground();
        popupBackgroundColor = activeConfig.getColors().getPopupBackground();
    }

    @Override
    public void setupFonts() {
        super.setupFonts();

        // Fonts are registered with AWT before the JavaFX fonts are resolved from the same config.
        registerFonts(this.activeConfig.getFonts());

        titleFont = setupCustomerFont("title");
        subtitleFont = setupCustomerFont("subtitle");
        priceLabelFont = setupCustomerFont("priceLabel");
        normalFont = setupCustomerFont("normal");
        productTitleFont = setupCustomerFont("productTitle");
        cartProductTitleFont = setupCustomerFont("cartProductTitle");
        cartAddItemsLabelFont = setupCustomerFont("cartAddItemsLabel");
        cartQuantityLabelFont = setupCustomerFont("cartQuantityLabel");
        payByCashTextFont = setupCustomerFont("payByCashText");
        popupTitleFont = setupCustomerFont("popupTitle");
        confirmationOrderNumberFont = setupCustomerFont("confirmationOrderNumberFont");
        welcomeMainTitleFont = setupCustomerFont("welcomeMainTitle");
        welcomeLogoTitleFont = setupCustomerFont("welcomeLogoTitle");
        welcomeSubtitleFont = setupCustomerFont("welcomeSubtitle");
        keyboardButtonsFont = setupCustomerFont("keyboardButtons");
    }

    @Override
    public void resetToMainScene() {

        // Iterates over a copy, so the loop is unaffected if hiding a popup changes the opened
        // list.
        List<Popup> openedPopups = new ArrayList<>(activeConfig.getOpenedPopups());
        for (Popup popup : openedPopups) {
            if (popup != null) {
                popup.hide();
            }
        }
        super.resetToMainScene();
    }

    /**
     * Sums packaging per packaging product id. Menu items use their menu option's packaging, and
     * other items use their category's. Each quantity is multiplied by the item quantity. For
     * example, a menu needing 1 box with quantity 2, plus a product whose category needs 1 box
     * with quantity 1, gives 3 boxes.
     */
    @SuppressWarnings("unused")
    void refreshPackaging() {
        Map<String, Integer> packagingMap = new HashMap<>();

        for (OrderItem orderItem : this.activeConfig.getCurrentOrder().getOrderItems()) {
            // Packaging items are skipped, so earlier packaging lines never add to the new totals.
            if (!orderItem.getMainProduct().getPackagingItem()) {
                if (orderItem.isMenu()) {
                    MenuOption menuOption = orderItem.getMenuOption();
                    for (MenuOptionsPackagingSettings packagingSettings : menuOption.getPackaging()) {
                        if (packagingSettings.getQuantity() > 0) {
                            String mapKey = packagingSettings.getPackagingSettingsId().getPackagingProductId();
                            packagingMap.merge(mapKey, packagingSettings.getQuantity() * orderItem.getQuantity(), Integer::sum);

                        }
                    }
                } else {
                    Category category = categoryService.findById(orderItem.getMainProduct().getCategory());
                    // An item whose category is not found adds no packaging.
                    if (category != null) {
                        for (CategoryPackagingSettings packagingSettings : category.getPackaging()) {
                            if (packagingSettings.getQuantity() > 0) {
                                String mapKey = packagingSettings.getPackagingSettingsId().getPackagingProductId();
                                packagingMap.merge(mapKey, packagingSettings.getQuantity() * orderItem.getQuantity(), Integer::sum);
                            }
                        }
                    }
                }
            }
        }

        // A copy is taken because the live list is cleared and refilled.
        List<OrderItem> oldItems = new ArrayList<>(this.activeConfig.getCurrentOrder().getOrderItems());
        this.activeConfig.getCurrentOrder().getOrderItems().clear();

        for (OrderItem item : oldItems) {
            if (!item.getMainProduct().getPackagingItem())
                this.activeConfig.getCurrentOrder().getOrderItems().add(item);
        }

        // Packaging lines are appended after all other items. Their relative order follows HashMap
        // iteration, which is unspecified.
        for (Map.Entry<String, Integer> entry : packagingMap.entrySet()) {
            OrderItem newItem = new OrderItem(productService.findById(entry.getKey()));
            newItem.setQuantity(entry.getValue());
            this.activeConfig.getCurrentOrder().getOrderItems().add(newItem);
        }


    }


}
