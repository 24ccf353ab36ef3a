/*
 * Drives the cashier main screen of a JavaFX kiosk as a Spring singleton that owns the
 * FXML-injected controls, builds its popups and helpers, and reacts to cashier log-in and log-out.
 * setupScene must run before any button handler, because it creates the popups, the gift voucher
 * service, the task manager and all bindings those handlers rely on. Logging in stores the cashier
 * and an OPEN branch state in activeConfig, starts the scheduled tasks and builds a fresh order
 * view model, and logging out reverses those steps. Button visibility and enablement follow two
 * boolean properties derived from the logged-in cashier and from the showing state of every popup.
 * Connectivity events refresh an internet status icon and switch network-dependent buttons on or
 * off.
 */
package cz.jalsanex.spagetka.controllers;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import cz.jalsanex.spagetka.DTO.OrderDTO;
import cz.jalsanex.spagetka.PartnerServerRestClient;
import cz.jalsanex.spagetka.controllers.popup.cashierController.AttendancePopup;
import cz.jalsanex.spagetka.controllers.popup.cashierController.DiscountCodeGenerationPopup;
import cz.jalsanex.spagetka.controllers.popup.cashierController.InventoryPopup;
import cz.jalsanex.spagetka.controllers.popup.cashierController.KioskManagementPopup;
import cz.jalsanex.spagetka.controllers.popup.cashierController.LogInPopup;
import cz.jalsanex.spagetka.controllers.popup.cashierController.LogOutPopup;
import cz.jalsanex.spagetka.controllers.popup.cashierController.NewDeliveryOrderPopup;
import cz.jalsanex.spagetka.controllers.popup.cashierController.NewOrderPopup;
import cz.jalsanex.spagetka.controllers.popup.cashierController.OrderCashierSectionViewModel;
import cz.jalsanex.spagetka.controllers.popup.cashierController.ProductsSettingsPopup;
import cz.jalsanex.spagetka.controllers.popup.cashierController.UpdatePopup;
import cz.jalsanex.spagetka.event.DummyEvent;
import cz.jalsanex.spagetka.factory.ImageFactory;
import cz.jalsanex.spagetka.models.BranchStateItem;
import cz.jalsanex.spagetka.models.Order;
import cz.jalsanex.spagetka.models.Receipt;
import cz.jalsanex.spagetka.models.User;
import cz.jalsanex.spagetka.models.enums.BRANCH_STATE;
import cz.jalsanex.spagetka.models.enums.ORDER_STATUS;
import cz.jalsanex.spagetka.service.AllergenService;
import cz.jalsanex.spagetka.service.AttendanceLogItemsService;
import cz.jalsanex.spagetka.service.CashManipulationItemsService;
import cz.jalsanex.spagetka.service.CategoryService;
import cz.jalsanex.spagetka.service.CompositionItemService;
import cz.jalsanex.spagetka.service.DiscountCouponService;
import cz.jalsanex.spagetka.service.GiftVoucherService;
import cz.jalsanex.spagetka.service.IngredientService;
import cz.jalsanex.spagetka.service.InventoryCheckReportItemsService;
import cz.jalsanex.spagetka.service.KioskInfoService;
import cz.jalsanex.spagetka.service.MenuOptionService;
import cz.jalsanex.spagetka.service.OrderService;
import cz.jalsanex.spagetka.service.PartnerDataSyncService;
import cz.jalsanex.spagetka.service.PrintReceiptService;
import cz.jalsanex.spagetka.service.ProductService;
import cz.jalsanex.spagetka.service.ProductVariantService;
import cz.jalsanex.spagetka.service.ProductsGroupService;
import cz.jalsanex.spagetka.service.ReceiptService;
import cz.jalsanex.spagetka.service.ReturnService;
import cz.jalsanex.spagetka.service.StockItemService;
import cz.jalsanex.spagetka.service.StockMovementLogItemsService;
import cz.jalsanex.spagetka.service.UserService;
import cz.jalsanex.spagetka.service.cashier.CashierControllerService;
import cz.jalsanex.spagetka.service.cashier.CashierTaskManager;
import cz.jalsanex.spagetka.service.cashier.OrderPickupService;
import cz.jalsanex.spagetka.service.internet.InternetConnectivityService;
import cz.jalsanex.spagetka.utils.ExceptionHandler;
import cz.jalsanex.spagetka.utils.MockDataHandler;
import cz.jalsanex.spagetka.utils.ReceiptPrinter;
import cz.jalsanex.spagetka.utils.ResourceHelper;

import java.awt.Point;
import java.io.File;
import java.net.URL;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Optional;
import java.util.ResourceBundle;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.effect.GaussianBlur;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.robot.Robot;
import javafx.stage.Popup;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

/**
 * Singleton scope means every popup, view model and service handed this instance shares one
 * controller and its state.
 */
@Component
@Scope("singleton")
public class CashierController extends CashierBaseController implements Initializable {
    private static final Logger log = LoggerFactory.getLogger(CashierController.class);
    @FXML
    private AnchorPane checkoutAnchorPane;
    @FXML
    private AnchorPane headerAnchorPane;
    @FXML
    private Label currentUserLabel;
    @FXML
    private Button logInButton;
    @FXML
    private Button logOutButton;
    @FXML
    private FlowPane leftButtonsFlowPane;
    @FXML
    private Button discountCodeGenerationButton;
    @FXML
    private Button productsSettingsButton;
    @FXML
    private FlowPane ordersFlowPane;
    @FXML
    private Button addNewOrder;
    @FXML
    private Button attendanceButton;
    @FXML
    private Button kioskManagementButton;
    @FXML
    private Button orderManagementButton;
    @FXML
    private Button inventoryButton;
    @FXML
    private Button newOrderButton;
    @FXML
    private Button updateDataButton;
    @FXML
    private ScrollPane orderScrollPane;
    @FXML
    private ImageView internetImageView;
    
    
    @Autowired
    public UserService userService;
    @Autowired
    public OrderService orderService;
    @Autowired
    public DiscountCouponService discountCouponService;
    @Autowired
    public ReturnService returnService;
    @Autowired
    public AttendanceLogItemsService attendanceLogItemsService;
    @Autowired
    public MockDataHandler mockDataHandler;
    @Autowired
    public StockItemService stockItemService;
    @Autowired
    public StockMovementLogItemsService stockMovementLogItemsService;
    @Autowired
    public CategoryService categoryService;
    @Autowired
    public ProductService productService;
    @Autowired
    public MenuOptionService menuOptionService;
    @Autowired
    public IngredientService ingredientService;
    @Autowired
    public InventoryCheckReportItemsService inventoryCheckReportItemsService;
    @Autowired
    public ProductsGroupService productsGroupService;
    @Autowired
    public KioskInfoService kioskInfoService;
    @Autowired
    public AllergenService allergenService;
    @Autowired
    public ReceiptService receiptService;
    @Autowired
    public CashManipulationItemsService cashManipulationItemsService;
    @Autowired
    public CompositionItemService compositionItemService;
    @Autowired
    public ProductVariantService productVariantService;
    @Autowired
    private InternetConnectivityService internetConnectivityService;
    @Autowired
    private PartnerServerRestClient partnerServerRestClient;
    @Autowired
    private PrintReceiptService printReceiptService;
    
    @Autowired
    private OrderPickupService orderPickupService;
    @Autowired
    private PartnerDataSyncService partnerDataSyncService;
    /**
     * These helpers are built in setupScene rather than injected, so they stay null until
     * setupScene has run.
     */
    private GiftVoucherService giftVoucherService;
    private ResourceHelper resourceHelper;
    private ImageFactory imageFactory;
    private CashierControllerService cashierControllerService;
    private CashierTaskManager cashierTaskManager;
    public int forkDiscount = 5;
    public int spoonDiscount = 6;
    
    private DiscountCodeGenerationPopup discountCodeGenerationPopup;
    private LogInPopup logInPopup;
    private LogOutPopup logOutPopup;
    private ProductsSettingsPopup productsSettingsPopup;
    private AttendancePopup attendancePopup;
    private KioskManagementPopup kioskManagementPopup;
    private InventoryPopup inventoryPopup;
    private NewOrderPopup newOrderPopup;
    private UpdatePopup updatePopup;
    private NewDeliveryOrderPopup newDeliveryOrderPopup;
    private GaussianBlur gaussianBlur;
    /**
     * Bound in initBindings to whether activeConfig holds a cashier; once bound it cannot be set
     * directly, since JavaFX rejects set on a bound property.
     */
    public BooleanProperty isLoggedIn = new SimpleBooleanProperty(false);
    /**
     * True while any popup built in initBindings is showing; the header and the left button pane
     * are disabled through it.
     */
    public BooleanProperty isPopupOpen = new SimpleBooleanProperty(false);
    
    /**
     * Replaced with a new instance on every log-in by orderCashierSectionAction and cleaned on
     * log-out and before switching to order management.
     */
    public OrderCashierSectionViewModel orderCashierSectionViewModel;
    /**
     * True between the scroll-started and scroll-finished gesture events of the order scroll pane,
     * and false otherwise.
     */
    public Boolean scrolling = false;
    
    /**
     * Runs once the FXML loader has injected the fields; it only calls mockDataHandler.addUserToDB
     * and leaves all UI setup to setupScene.
     */
    @Override
    public void initialize(URL url, ResourceBundle resourceBundle) {
        mockDataHandler.addUserToDB();
    }
    
    /**
     * Order matters here: the controller service needs the gift voucher service, the task manager
     * needs the controller service, and the automatic log-in needs logInPopup, which only exists
     * after initBindings.
     */
    @Override
    public void setupScene() {
        super.setupScene();
        
        if (activeConfig.isLoadMockData()) {
            mockDataHandler.setupCashierMockData();
        }
        
        initButtons();
        // Uses only the connectivity service and injected controls, so it can run before the
        // helper objects below are created.
        setupElementsWhichAreRelatedTOInternetConnection();
        this.resourceHelper = new ResourceHelper();
        this.imageFactory = new ImageFactory(resourceHelper);
        this.giftVoucherService = new GiftVoucherService(orderService, partnerServerRestClient, activeConfig);
        cashierControllerService = new CashierControllerService(this, orderService, giftVoucherService, activeConfig, partnerServerRestClient, receiptService);
        this.cashierTaskManager = new CashierTaskManager(cashierControllerService);
        initBindings();
        // When activeConfig already holds a cashier, replays the normal log-in path by submitting
        // that cashier's stored password to the log-in popup.
        if (activeConfig.getLoggedInCashier() != null && activeConfig.getLoggedInCashier().get() != null) {
            logInPopup.okButtonAction(activeConfig.getLoggedInCashier().get().getPassword());
        }
        orderScrollPane.setFitToWidth(true);
        // Consuming both events keeps parent nodes from also reacting to the gesture.
        orderScrollPane.setOnScrollStarted(e -> {
            scrolling = true;
            e.consume();
        });
        orderScrollPane.setOnScrollFinished(e -> {
            scrolling = false;
            e.consume();
        });
    }
    
    /**
     * Setting the cashier fires the isLoggedIn and user label bindings, and the BranchStateItem
     * records the branch as OPEN under this user before the scheduled tasks start.
     */
    public void userLogIn(User user) {
        activeConfig.getLoggedInCashier().set(user);
        activeConfig.setNewBranchState(new BranchStateItem(BRANCH_STATE.OPEN, user));
        startAllScheduledThreads();
        orderCashierSectionAction();
    }
    
    /**
     * Clearing the cashier flips isLoggedIn back, hiding the logged-in buttons; tasks are shut
     * down before the order view model is cleaned.
     */
    public void userLogOut() {
        activeConfig.getLoggedInCashier().set(null);
        activeConfig.setNewBranchState(new BranchStateItem(BRANCH_STATE.CLOSED, null));
        
        stopAllScheduledThreads();
        orderCashierSectionViewModel.clean();
    }
    
    /**
     * The guard keeps the log-in popup from opening while someone is logged in; the cursor is then
     * centred on the popup.
     */
    public void logInButtonAction() {
        if (!isLoggedIn.get()) {
            logInPopup.loadPopup();
            moveCursorToPopup(logInPopup);
        }
    }
    
    /**
     * A receipt is created only for tax-relevant orders and printed only when the printer config
     * is enabled; the partner server is notified only when a discount was applied and a code is
     * set. The order update is stored last, after any receipt has been saved.
     */
    public void confirmOrderPaid(Order order) {
        order.setOrderStatus(ORDER_STATUS.CONFIRMED);
        order.setUserConfirmed(activeConfig.getLoggedInCashier().get());
        
        if(order.isTaxRelevant()){
            createReceipt(activeConfig.getPrinterConfig().isEnabled(), order);
        }
        if(order.isDiscountApplied() && order.getDiscountCode() != null){
            partnerServerRestClient.notifyAboutDiscountCodeUsage(order.getDiscountCode(), order.getId());
        }
        orderService.update(order);
    }
    
    /**
     * Falls back to cashier id 0 when no cashier is logged in. The location combines name and id,
     * so kiosk name "Main" with id 12 gives "Main (12)". The receipt is saved before printing, so
     * a print failure is only logged and the saved receipt is still returned.
     */
    public Receipt createReceipt(boolean print, Order order) {
        int cashierId = activeConfig.getLoggedInCashier() != null && activeConfig.getLoggedInCashier().get() != null ? activeConfig.getLoggedInCashier().get().getId() : 0;
        Receipt receipt = new Receipt(order, cashierId);
        receipt.setLocation(activeConfig.getKioskName() + " (" + activeConfig.getKioskInfo().getKioskId() + ")");
        List<String> header = activeConfig.getKioskInfo().getReceiptInfo().getHeader();
        String footer = activeConfig.getKioskInfo().getReceiptInfo().getFooter();
        receipt.setHeader(header);
        receipt.setFooter(footer);
        receiptService.save(receipt);
        
        if (print) {
            try {
                printReceiptService.printReceipt(receipt);
            } catch (Exception e) {
                ExceptionHandler.logException(e);
            }
        }
        
        return receipt;
    }
    
    /**
     * Unlike createReceipt, exceptions from the print service reach the caller here.
     */
    public void printReceipt(Receipt receipt) {
        printReceiptService.printReceipt(receipt);
    }

    public boolean orderContainsGiftCertificate(Order order) {
        return giftVoucherService.orderContainsGiftCertificate(order);
    }

    /**
     * Prints through the static ReceiptPrinter, using the printer name, logo image and codepage
     * from the printer config.
     */
    public void printDiscountCode(String code, LocalDateTime validUntil) {
        ReceiptPrinter.printDiscountCode(activeConfig.getPrinterConfig().getPrinterName(), code, validUntil, activeConfig.getPrinterConfig().getLogoImageName(), activeConfig.getPrinterConfig().getCodepage());
    }
    
    /**
     * Spring calls this for every published DummyEvent and it re-evaluates the connectivity icon
     * and buttons.
     */
    @EventListener
    public void handleInternetEvent(DummyEvent event) {
        log.info("[HANDLE INTERNET EVENT] - setting up graphical elements which are related to internet connection status");
        setupElementsWhichAreRelatedTOInternetConnection();
    }
    
    public void logOutButtonAction() {
        logOutPopup.loadPopup();
    }
    
    @FXML
    public void discountCodeGenerationButtonAction() {
        discountCodeGenerationPopup.loadPopup();
    }
    
    @FXML
    public void attendanceAction() {
        attendancePopup.loadPopup();
    }
    
    @FXML
    public void updateDataButtonAction() {
        updateData();
    }
    
    @FXML
    public void kioskManagementAction() {
        kioskManagementPopup.loadPopup();
    }
    
    /**
     * Cleans the current order view model before leaving for the order management scene.
     */
    @FXML
    public void orderManagementButtonAction() {
        orderCashierSectionViewModel.clean();
        switchToOrderManagementScene();
    }
    
    /**
     * Each call creates a new view model and drops the old reference; cleaning the old one is left
     * to the callers.
     */
    public void orderCashierSectionAction() {
        orderCashierSectionViewModel = new OrderCashierSectionViewModel(this, orderService, partnerServerRestClient, imageFactory, activeConfig, stockItemService, receiptService, orderPickupService);
    }
    
    /**
     * Uses the blur created in initBindings with radius 7, applied to the checkout pane only.
     */
    public void blurBackground() {
        checkoutAnchorPane.setEffect(gaussianBlur);
    }
    
    public void unBlurBackground() {
        checkoutAnchorPane.setEffect(null);
    }
    
    /**
     * The popup is replaced with a fresh instance so the next opening starts from new state, and
     * isPopupOpen is rebound because the old binding still watches the discarded popup's showing
     * property.
     */
    public void hideInventoryPopup() {
        inventoryPopup.hide();
        inventoryPopup = new InventoryPopup(this);
        bindIsPopupOpen();
    }
    
    /**
     * Same replace-and-rebind sequence as hideInventoryPopup, for the new order popup.
     */
    public void hideNewOrderPopup() {
        newOrderPopup.hide();
        newOrderPopup = new NewOrderPopup(this);
        bindIsPopupOpen();
    }
    
    /**
     * Returns early so an already showing delivery popup is not loaded a second time.
     */
    public void showNewDeliveryOrderPopup() {
        if (newDeliveryOrderPopup.isShowing()) {
            return;
        }
        newDeliveryOrderPopup.loadPopup();
    }
    
    /**
     * Gives each Button child a fixed 200 by 125 size and the main scene font; other node types in
     * the pane are left as they are.
     */
    private void initButtons() {
        for (Node node : leftButtonsFlowPane.getChildren()) {
            if (node instanceof Button button) {
                button.setFont(mainSceneButtonsFont);
                button.setPrefHeight(125);
                button.setMaxHeight(125);
                button.setPrefWidth(200);
                button.setPrefWidth(200);
            }
        }
    }
    
    /**
     * The two console messages come before and after the loadPopup call.
     */
    private void updateData() {
        System.out.println("Data update started");
        updatePopup.loadPopup();
        System.out.println("Data updated");
    }
    
    /**
     * Popups are created first because bindIsPopupOpen and the scene handlers refer to them. The
     * user label is recomputed whenever the logged-in cashier changes, showing "first last" or an
     * empty string. disableUnusedButtons runs last so its fixed settings are applied after the
     * bindings.
     */
    private void initBindings() {
        this.discountCodeGenerationPopup = new DiscountCodeGenerationPopup(this);
        this.logInPopup = new LogInPopup(this);
        this.logOutPopup = new LogOutPopup(this);
        this.productsSettingsPopup = new ProductsSettingsPopup(this);
        this.attendancePopup = new AttendancePopup(this);
        this.kioskManagementPopup = new KioskManagementPopup(this);
        this.inventoryPopup = new InventoryPopup(this);
        this.newOrderPopup = new NewOrderPopup(this);
        this.updatePopup = new UpdatePopup(this);
        this.newDeliveryOrderPopup = new NewDeliveryOrderPopup(this, orderService);
        leftButtonsFlowPane.setDisable(true);
        logOutButton.setDisable(true);
        gaussianBlur = new GaussianBlur();
        gaussianBlur.setRadius(7);
        
        logInButton.disableProperty().bind(isLoggedIn);
        logOutButton.disableProperty().bind(isLoggedIn.not());
        
        currentUserLabel.textProperty().bind(Bindings.createStringBinding(() -> activeConfig.getLoggedInCashier().get() != null ? activeConfig.getLoggedInCashier().get().getFirstName() + " " + activeConfig.getLoggedInCashier().get().getLastName() : "", activeConfig.getLoggedInCashier()));
        bindIsPopupOpen();
        headerAnchorPane.disableProperty().bind(isPopupOpen);
        leftButtonsFlowPane.disableProperty().bind(isPopupOpen);
        
        // Bindings stay live, so the log-in and log-out button bindings made above still follow
        // this value although it is bound later.
        isLoggedIn.bind(Bindings.createBooleanBinding(() -> activeConfig.getLoggedInCashier().get() != null, activeConfig.getLoggedInCashier()));
        discountCodeGenerationButton.visibleProperty().bind(isLoggedIn);
        productsSettingsButton.visibleProperty().bind(isLoggedIn);
        kioskManagementButton.visibleProperty().bind(isLoggedIn);
        orderManagementButton.visibleProperty().bind(isLoggedIn);
        inventoryButton.visibleProperty().bind(isLoggedIn);
        updateDataButton.visibleProperty().bind(isLoggedIn);
        
        disableUnusedButtons();
    }
    
    /**
     * ORs the showing properties of all ten popups; it must be called again whenever one of those
     * popup fields is replaced, or isPopupOpen follows a stale instance.
     */
    private void bindIsPopupOpen() {
        isPopupOpen.bind(logInPopup.showingProperty().or(logOutPopup.showingProperty()).or(discountCodeGenerationPopup.showingProperty()).or(productsSettingsPopup.showingProperty()).or(attendancePopup.showingProperty()).or(kioskManagementPopup.showingProperty()).or(inventoryPopup.showingProperty()).or(newOrderPopup.showingProperty()).or(updatePopup.showingProperty()).or(newDeliveryOrderPopup.showingProperty()));
    }
    
    /**
     * The disable state of these buttons is not bound, so it persists; productsSettingsButton
     * still becomes visible on log-in through its visibility binding, but stays disabled.
     */
    private void disableUnusedButtons() {
        this.newOrderButton.setDisable(true);
        this.newOrderButton.setVisible(false);
        this.productsSettingsButton.setDisable(true);
    }
    
    /**
     * When the connectivity service returns an image, it is shown at 80 by 80 and the update and
     * discount code buttons are disabled; an empty result hides the icon and enables both. The
     * null check covers calls before the image view is injected.
     */
    private void setupElementsWhichAreRelatedTOInternetConnection() {
        Optional<Image> internetI = internetConnectivityService.getImage();
        if (internetImageView == null) {
            return;
        }
        
        if (internetI.isPresent()) {
            // Returns early when the same image is already displayed, skipping repeated layout and
            // button changes.
            if (internetImageView.getImage() == internetI.get()) {
                return;
            }
            
            internetImageView.setVisible(true);
            internetImageView.setPreserveRatio(false);
            internetImageView.setFitWidth(80);
            internetImageView.setFitHeight(80);
            internetImageView.setImage(internetI.get());
            updateDataButton.setDisable(true);
            discountCodeGenerationButton.setDisable(true);
        } else {
            internetImageView.setVisible(false);
            updateDataButton.setDisable(false);
            discountCodeGenerationButton.setDisable(false);
        }
    }
    
    /**
     * Passes every category, product and menu option from the services into the settings popup.
     */
    @FXML
    private void productsSettingsAction() {
        productsSettingsPopup.loadPopup(categoryService.findAll(), productService.findAll(), menuOptionService.findAll());
    }
    
    /**
     * Reads a list of OrderDTO from a JSON file at a fixed local path, converts each to an Order
     * and passes them to orderService.createAll with false; any failure is only logged.
     */
    @FXML
    private void newOrderButtonAction() {
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            List<OrderDTO> dtos = objectMapper.readValue(new File("C:\\Users\\kioskuser\\Downloads\\api logs\\orders_POST_02.08.2025_10-45.json"), new TypeReference<>() {
            });
            orderService.createAll(dtos.stream().map(Order::new).toList(), false);
        } catch (Exception e) {
            ExceptionHandler.logException(e);
        }
    }
    
    /**
     * Moves the mouse to the centre of the popup's root in screen coordinates. For bounds with
     * minX 100 and width 400, and minY 50 and height 200, the cursor goes to (300, 150). Any
     * exception is logged and the cursor stays where it is.
     */
    private void moveCursorToPopup(Popup popup) {
        try {
            Robot robot = new Robot();
            popup.getOwnerWindow();
            
            Bounds bounds = popup.getScene().getRoot().localToScreen(popup.getScene().getRoot().getBoundsInLocal());
            Point p = new Point((int) Math.round(bounds.getMinX() + bounds.getWidth() / 2), (int) Math.round(bounds.getMinY() + bounds.getHeight() / 2));
            
            robot.mouseMove(p.x, p.y);
        } catch (Exception e) {
            ExceptionHandler.logException(e);
        }
    }
    
    @FXML
    private void inventoryButtonAction() {
        inventoryPopup.loadPopup();
    }
    
    /**
     * Delegates to the task manager built in setupScene, so this must not run before setupScene.
     */
    private void startAllScheduledThreads() {
        cashierTaskManager.startAll();
    }
    
    private void stopAllScheduledThreads() {
        cashierTaskManager.shutdownAll();
    }
    
    /**
     * These getters give code that holds this controller access to the order pane, its scroll pane
     * and the injected partner data sync service.
     */
    public FlowPane getOrdersFlowPane() {
        return ordersFlowPane;
    }
    
    public ScrollPane getOrderScrollPane() {
        return orderScrollPane;
    }
    
    public PartnerDataSyncService getPartnerDataSyncService() {
        return partnerDataSyncService;
    }
}
