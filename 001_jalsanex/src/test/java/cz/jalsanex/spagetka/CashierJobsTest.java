/*
 * Drives the cashier application end to end. startCashier starts a loopback HTTP server that
 * answers as the partner and points the seeded config at it through a generated SQL file. It then
 * boots CashierApp and waits for the log-in button. The tests run in their Order numbers and share
 * state: the log-in from test 5, paidOrder from test 6, the DONE order from test 5 and the stock
 * quantities built up by tests 11 to 15. Each UI step runs on the JavaFX thread through fx or
 * onFx, and asynchronous effects are polled with until or await against received, the printer
 * files and the command log.
 */
package cz.jalsanex.spagetka;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import cz.jalsanex.spagetka.controllers.CashierController;
import cz.jalsanex.spagetka.controllers.popup.cashierController.AttendancePopup;
import cz.jalsanex.spagetka.controllers.popup.cashierController.DiscountCodeGenerationPopup;
import cz.jalsanex.spagetka.controllers.popup.cashierController.InventoryPopup;
import cz.jalsanex.spagetka.controllers.popup.cashierController.KioskManagementPopup;
import cz.jalsanex.spagetka.controllers.popup.cashierController.LogInPopup;
import cz.jalsanex.spagetka.controllers.popup.cashierController.LogOutPopup;
import cz.jalsanex.spagetka.controllers.popup.cashierController.ShowGiftVoucherPopup;
import cz.jalsanex.spagetka.controllers.popup.cashierController.kioskManagementPopup.ComputerButton;
import cz.jalsanex.spagetka.controllers.popup.orderManagementController.CancelOrderPopup;
import cz.jalsanex.spagetka.models.Order;
import cz.jalsanex.spagetka.models.OrderItem;
import cz.jalsanex.spagetka.models.Receipt;
import cz.jalsanex.spagetka.models.enums.ATTENDANCE_ACTION;
import cz.jalsanex.spagetka.models.enums.COMPUTER;
import cz.jalsanex.spagetka.models.enums.COMPUTER_MANAGEMENT_ACTION;
import cz.jalsanex.spagetka.models.enums.ORDER_STATUS;
import cz.jalsanex.spagetka.models.enums.ORDER_TYPE;
import cz.jalsanex.spagetka.models.enums.PAYMENT_METHOD;
import cz.jalsanex.spagetka.models.enums.STOCK_MOVEMENT_ACTION;
import cz.jalsanex.spagetka.repository.AttendanceLogItemsRepository;
import cz.jalsanex.spagetka.repository.ReceiptRepository;
import cz.jalsanex.spagetka.repository.StockMovementLogItemsRepository;
import cz.jalsanex.spagetka.service.CategoryService;
import cz.jalsanex.spagetka.service.OrderService;
import cz.jalsanex.spagetka.service.ProductService;
import cz.jalsanex.spagetka.service.ReceiptService;
import cz.jalsanex.spagetka.service.cashier.scheduler.GiftVoucherSchedulerService;
import cz.jalsanex.spagetka.service.cashier.scheduler.MainOrderSchedulerService;
import cz.jalsanex.spagetka.service.StockItemService;
import cz.jalsanex.spagetka.service.UserService;
import cz.jalsanex.spagetka.service.cashier.grapchical.GraphicalSwitcherForMainThread;
import cz.jalsanex.spagetka.service.computer_command_service.SshCommandExecutor;
import cz.jalsanex.spagetka.service.internet.InternetConnectivityService;
import cz.jalsanex.spagetka.service.monitoring.MonitoringRunner;
import cz.jalsanex.spagetka.utils.ApplicationContextUtils;
import cz.jalsanex.spagetka.utils.ExceptionHandler;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javafx.application.Platform;
import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TouchEvent;
import javafx.scene.input.TouchPoint;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.robot.Robot;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * The cashier's jobs, each from the program's own start (CashierApp, loading window, cashier.fxml)
 * against an in-memory database and a partner server on a free loopback port that serves the
 * partner stand-in's data files (products from test resources, in the form the stand-in serves
 * them) and records what it is sent. JavaFX runs under Xvfb; surefire puts
 * stubs/bin first on PATH and sends the stand-ins' log to target/stub-commands.log.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CashierJobsTest {
    /**
     * Relative to the working directory; answer serves /api paths from its data folder and other
     * paths straight from below it.
     */
    static final Path PARTNER_DATA = Path.of("../stubs/partner-server");
    /**
     * Set as system properties before the application starts and cleared in stop. Server port 0
     * picks a free port. The in-memory database name keeps this class apart from others. The
     * second seed script is the file that startCashier writes.
     */
    static final Map<String, String> SETTINGS = Map.of("hostname.override", "kioskCashier", "server.port", "0",
            "spring.datasource.url", "jdbc:hsqldb:mem:cashierJobs", "spring.sql.init.data-locations",
            "classpath:db/seed.sql,file:target/cashier-partner.sql");

    /**
     * Every request the partner server gets, kept as "METHOD path body". It is copy-on-write
     * because the server thread appends while test threads stream over it.
     */
    final List<String> received = new CopyOnWriteArrayList<>();
    /**
     * volatile so that the server thread sees connectivityIconFollowsPartner switch it; while it
     * is false, answers default to status 503.
     */
    volatile boolean partnerUp = true;
    HttpServer partner;
    ConfigurableApplicationContext context;
    CashierController cashier;
    /**
     * Set at the end of test 6 and read in test 7, so test 7 depends on test 6 having run first.
     */
    Order paidOrder;

    @BeforeAll
    void startCashier() throws Exception {
        // Port 0 lets the system pick a free port, and backlog 0 asks for the system default.
        partner = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        partner.createContext("/", this::answer);
        partner.start();
        // Deleting the log means every count taken from it later, such as the rsync runs in test
        // 17, covers only this run.
        Files.deleteIfExists(Path.of("target/stub-commands.log"));
        String url = "http://127.0.0.1:" + partner.getAddress().getPort();
        // Written before the context starts so the seed scripts pick it up, and the cashier's REST
        // client base URL points at this server.
        Files.writeString(Path.of("target/cashier-partner.sql"),
                "UPDATE common_config SET rest_client__base_url = '" + url + "' WHERE machine_id = 'kioskCashier';\n");
        // The properties are set before app.init, since the Spring context is taken right after
        // init.
        SETTINGS.forEach(System::setProperty);
        System.setProperty("bugsnag.endpoint", url + "/bugsnag");
        try {
            // Platform.startup throws IllegalStateException when the toolkit is already running in
            // this JVM; that case is ignored.
            Platform.startup(() -> { });
        } catch (IllegalStateException alreadyStarted) {
            // another test class started the toolkit
        }
        // Without this, hiding the last window in stop would shut the JavaFX platform down for
        // every test class that runs later.
        Platform.setImplicitExit(false);
        CashierApp app = new CashierApp();
        app.init();
        // The context exists only once init has run; ApplicationContextUtils holds it in a static
        // field.
        context = (ConfigurableApplicationContext) ApplicationContextUtils.getApplicationContext();
        // start creates scenes and shows the stage, so it must run on the JavaFX thread.
        fx(() -> app.start(new Stage()));
        cashier = context.getBean(CashierController.class);
        // Allows 60 s because loading first syncs partner data and copies images, and only then
        // switches to the cashier screen.
        until(() -> cashier.stage != null && cashier.stage.isShowing() && cashier.stage.getScene().lookup("#logInButton") != null, 60);
    }

    @AfterAll
    void stop() {
        // The window list is copied first, because hiding a window changes Window.getWindows while
        // it is being walked.
        fx(() -> List.copyOf(Window.getWindows()).forEach(Window::hide));
        // Both scheduler singletons are stopped before the context closes, so they do not keep
        // working against a closed context.
        MainOrderSchedulerService.getInstance().stop();
        GiftVoucherSchedulerService.getInstance().stop();
        context.close();
        partner.stop(0);
        SETTINGS.keySet().forEach(System::clearProperty);
        System.clearProperty("bugsnag.endpoint");
    }

    // ---- start, staff and order management ----

    @Test
    @org.junit.jupiter.api.Order(1)
    void loadingSyncsPartnerDataAndImagesThenOpensCashierScreen() {
        // Nine categories and the SPAG_POMODORO product come from the seed and the partner sync.
        // The trailing space in "GET /api/users " is the separator before the empty body of a GET.
        assertEquals(9, context.getBean(CategoryService.class).findAll().size());
        assertTrue(context.getBean(ProductService.class).findById("SPAG_POMODORO") != null);
        assertTrue(received.contains("GET /api/users "));
        assertTrue(Files.exists(Path.of("target/classes/resources/images/food.png")));
        // A copy to an order kiosk is checked through a local directory tree named after the host.
        assertTrue(Files.exists(Path.of("target/stub-hosts/kioskOrder1.local/home/user/spagetka/resources/images/food.png")));
        assertEquals("checkoutAnchorPane", cashier.stage.getScene().getRoot().getId());
    }

    @Test
    @org.junit.jupiter.api.Order(2)
    void logInByPinOrRfidRefusesWrongPin() {
        // Test 2 starts logged out. One touch on keyboard key 1 must add exactly one digit, which
        // catches a touch and its mouse click both being counted.
        fx(cashier::logInButtonAction);
        LogInPopup popup = window(LogInPopup.class);
        Parent keys = (Parent) popup.getContent().get(0);
        TextField pin = onFx(() -> (TextField) find(keys, n -> n instanceof TextField));
        fx(() -> touch(find(keys, n -> "keyboard_1".equals(n.getId()))));
        assertEquals("1", onFx(pin::getText)); // one tap, one digit
        fx(() -> pin.setText(""));
        // An empty PIN and a wrong PIN both leave the popup open, with nobody shown as logged in.
        fx(() -> popup.okButtonAction(""));
        fx(() -> popup.okButtonAction("9999"));
        assertTrue(popup.isShowing());
        assertEquals("", label("#currentUserLabel"));

        fx(() -> popup.okButtonAction("1234"));
        assertEquals("Jana Pokladní", label("#currentUserLabel"));
        // A good PIN posts the branch state OPEN and starts both scheduler threads.
        until(() -> posted("/branch/changestate").contains("\"OPEN\""), 10);
        assertTrue(schedulersRunning());
        fx(cashier::logOutButtonAction);
        fx(() -> window(LogOutPopup.class).logoutAction());
        fx(cashier::logInButtonAction);

        // The RFID path: the card number arrives as key presses ended by ENTER, and finds the same
        // user as PIN 1234.
        fx(() -> type(window(LogInPopup.class).getContent().get(0), "0001234567", KeyCode.ENTER));
        assertEquals("Jana Pokladní", label("#currentUserLabel"));
        assertNotNull(cashier.orderCashierSectionViewModel);
    }

    @Test
    @org.junit.jupiter.api.Order(3)
    void logOutPostsClosedAndStopsSchedulers() {
        fx(cashier::logOutButtonAction);
        fx(() -> window(LogOutPopup.class).logoutAction());
        assertEquals("", label("#currentUserLabel"));
        until(() -> posted("/branch/changestate").contains("\"CLOSED\""), 10);
        until(() -> !schedulersRunning(), 5);
        // Logging out also empties the order tiles.
        assertTrue(cashier.getOrdersFlowPane().getChildren().isEmpty());
    }

    @Test
    @org.junit.jupiter.api.Order(4)
    void attendanceInAndOutWhileLoggedOut() {
        var logs = context.getBean(AttendanceLogItemsRepository.class);
        fx(cashier::attendanceAction);
        fx(() -> window(AttendancePopup.class).handleAttendanceAction("1234", ATTENDANCE_ACTION.IN));
        fx(cashier::attendanceAction);
        fx(() -> window(AttendancePopup.class).handleAttendanceAction("1234", ATTENDANCE_ACTION.OUT));
        // Exactly two log rows, one IN and one OUT, written while nobody is logged in, since test
        // 3 logged out.
        assertEquals(2, logs.count());
        until(() -> posted("/attendanceLogs").contains("\"OUT\""), 10);
    }

    @Test
    @org.junit.jupiter.api.Order(5)
    void orderTilesRetrieveDoneAndManage() {
        // The order is created before log-in; its tile has to appear once log-in starts the
        // schedulers.
        Order order = newOrder(ORDER_STATUS.CONFIRMED, 1);
        logIn();
        await(() -> tileButton(order, "Vydáno"), 15);
        // The first click on the tile must add the order id to collapsedOrders and the second must
        // remove it again.
        for (boolean collapsed : List.of(true, false)) {
            fx(() -> click(find(cashier.getOrdersFlowPane(), n -> n.getStyleClass().contains("order_anchor_pane")
                    && find(n, l -> l instanceof Label x && order.getOrderNumber().equals(x.getText())) != null)));
            until(() -> cashier.getActiveConfig().getCollapsedOrders().contains(order.getId()) == collapsed, 5);
        }
        // The pickup button is looked up again rather than taken from the first await, after the
        // tile has been clicked twice.
        Button pickup = await(() -> tileButton(order, "Vydáno"), 15);
        fx(() -> click(pickup));
        // Status moves from CONFIRMED to WAITING_FOR_PICKUP and then, through the Hotovo button,
        // to DONE.
        until(() -> orders().findById(order.getId()).getOrderStatus() == ORDER_STATUS.WAITING_FOR_PICKUP, 10);
        Button done = await(() -> tileButton(order, "Hotovo"), 15);
        fx(() -> click(done));
        until(() -> orders().findById(order.getId()).getOrderStatus() == ORDER_STATUS.DONE, 10);

        Order other = newOrder(ORDER_STATUS.CONFIRMED, 1);
        Button manage = await(() -> tileButton(other, "Spravovat"), 15);
        fx(() -> click(manage));
        assertEquals("mainAnchorPane", cashier.stage.getScene().getRoot().getId());
        assertEquals("Objednavka cislo: " + other.getOrderNumber(), label("#titleLabel"));
        // the order list's refresh that the scheduler posted while the screen opened comes after the order
        fx(() -> {
            // Replays the order-list refresh by hand on the JavaFX thread.
            GraphicalSwitcherForMainThread.getInstance().enableOrdersInOrderManagement();
            GraphicalSwitcherForMainThread.getInstance().renderOrdersInOrderManagement();
        });
        // An empty action queued behind earlier runLater tasks returns only after they have run.
        // The assertion that follows then sees every row the refresh may have added.
        fx(() -> { });
        // Rows of the order list carry labels starting "№ "; none may appear over the opened
        // order.
        assertNull(find(lookup("#mainAnchorPane"), n -> n instanceof Label l && l.getText() != null && l.getText().startsWith("№ ")));
        fx(() -> ((Button) lookup("#exitButton")).fire());
    }

    @Test
    @org.junit.jupiter.api.Order(6)
    void orderManagementConfirmsCashPaymentCooksAndCancels() {
        Order order = newOrder(ORDER_STATUS.WAITING_FOR_PAYMENT, 2);
        order.setDiscount(10.0);
        order.setDiscountCode("SLEVA10");
        // The discount is saved before the management screen looks the order up, so the
        // confirmation sees code SLEVA10.
        orders().update(order, false);
        fx(cashier::orderManagementButtonAction);
        fx(() -> ((TextField) lookup("#orderIdTextField")).setText(order.getId()));
        fx(() -> ((Button) lookup("#findOrderButton")).fire());
        // Cash confirmation must set CONFIRMED, write one receipt, and post both the discount
        // usage and the receipt to the partner.
        fx(() -> ((Button) lookup("#cashPaymentConfirmationButton")).fire());

        assertEquals(ORDER_STATUS.CONFIRMED, orders().findById(order.getId()).getOrderStatus());
        assertEquals(1, context.getBean(ReceiptService.class).findAllByOrderId(order.getId()).size());
        until(() -> posted("/discount/usage").contains("SLEVA10"), 10);
        until(() -> posted("/receipts").contains(order.getId()), 10);
        // The posted receipt names the id of the order's first item.
        assertTrue(posted("/receipts").contains("\"orderItemId\":\"" + orders().findById(order.getId()).getOrderItems().get(0).getId() + "\""));

        // Cooking moves the order on to PREPARING.
        fx(() -> ((Button) lookup("#cookOrderButton")).fire());
        assertEquals(ORDER_STATUS.PREPARING, orders().findById(order.getId()).getOrderStatus());
        fx(() -> ((Button) lookup("#exitButton")).fire());
        paidOrder = order;
    }

    @Test
    @org.junit.jupiter.api.Order(7)
    void orderManagementReprintsPrintsLabelsAndCancels() {
        // Relies on the order set DONE in test 5.
        Order done = orders().findByOrderStatus(ORDER_STATUS.DONE).get(0);
        fx(cashier::orderManagementButtonAction);
        // The row's button has no id, so it is found as a sibling of the label "№ <order number>".
        Button seeMore = await(() -> onFx(() -> (Button) find(lookup("#mainAnchorPane"), n -> n instanceof Button && n.getParent()
                .getChildrenUnmodifiable().stream().anyMatch(l -> l instanceof Label x && ("№ " + done.getOrderNumber()).equals(x.getText())))), 10);
        fx(seeMore::fire);
        assertEquals("Objednavka cislo: " + done.getOrderNumber(), label("#titleLabel"));
        fx(() -> ((Button) lookup("#exitButton")).fire());

        Order unpaid = newOrder(ORDER_STATUS.WAITING_FOR_PAYMENT, 1);
        fx(cashier::orderManagementButtonAction);
        // Types the order id and ends it with TAB, the way a scanner does.
        fx(() -> type(lookup("#mainAnchorPane"), unpaid.getId(), KeyCode.TAB));
        fx(() -> ((Button) lookup("#cancelOrderButton")).fire());
        assertTrue(lookup("#cancelOrderAnchorPane").isVisible());
        fx(() -> ((Button) lookup("#acceptCancelOrderButton")).fire());
        assertEquals(ORDER_STATUS.CANCELLED, orders().findById(unpaid.getId()).getOrderStatus());
        fx(() -> ((Button) lookup("#exitButton")).fire());

        // the order watcher prints the PREPARING order's stickers and saves it once; let that pass first
        until(() -> orders().findById(paidOrder.getId()).isStickersPrinted(), 10);
        // Byte counts are taken as baselines; growth of a queue file shows that a job reached that
        // printer.
        long receiptBytes = printedBytes("receipt-printer");
        long labelBytes = printedBytes("label-printer");
        fx(cashier::orderManagementButtonAction);
        // Each character of the order number is tapped on screen through the Robot, so the real
        // hit test and the on-screen keyboard handle it.
        for (char key : paidOrder.getOrderNumber().toCharArray()) {
            tap(lookup("#keyboard_" + key));
        }
        until(() -> onFx(() -> ((TextField) lookup("#orderNumberTextField")).getText()).equals(paidOrder.getOrderNumber()), 5);
        tap(lookup("#findOrderButton"));
        until(() -> label("#titleLabel").equals("Objednavka cislo: " + paidOrder.getOrderNumber()), 5);
        fx(() -> ((Button) lookup("#printReceiptButton")).fire());
        fx(() -> ((Button) lookup("#printLabelsButton")).fire());
        until(() -> printedBytes("receipt-printer") > receiptBytes && printedBytes("label-printer") > labelBytes, 10);

        fx(() -> ((Button) lookup("#cancelOrderButton")).fire());
        Parent popup = (Parent) window(CancelOrderPopup.class).getContent().get(0);
        // find is used only to walk the tree: the predicate always returns false. It ticks every
        // enabled checkbox that has an id.
        fx(() -> find(popup, n -> {
            if (n instanceof CheckBox c && !c.isDisabled() && c.getId() != null) {
                c.setSelected(true); // every refundable unit
            }
            return false;
        }));
        fx(() -> click(find(popup, n -> n instanceof Button b && "Potvrdit".equals(b.getText()))));
        // A partial cancel books a receipt with a negative total, and the cancelled units leave
        // the order.
        assertTrue(context.getBean(ReceiptService.class).findAllByOrderId(paidOrder.getId()).stream()
                .anyMatch(r -> r.getTotalAmount().signum() < 0));
        assertTrue(orders().findById(paidOrder.getId()).getOrderItems().isEmpty());
        fx(() -> ((Button) lookup("#exitButton")).fire());

        Order whole = newOrder(ORDER_STATUS.WAITING_FOR_PAYMENT, 2);
        fx(cashier::orderManagementButtonAction);
        fx(() -> ((TextField) lookup("#orderIdTextField")).setText(whole.getId()));
        fx(() -> ((Button) lookup("#findOrderButton")).fire());
        fx(() -> ((Button) lookup("#cashPaymentConfirmationButton")).fire());
        fx(() -> ((Button) lookup("#cancelOrderButton")).fire());
        Parent cancelAll = (Parent) window(CancelOrderPopup.class).getContent().get(0);
        fx(() -> click(find(cancelAll, n -> n instanceof Button b && "Storno vseho".equals(b.getText()))));
        // Cancelling everything right after paying leaves the order's receipts summing to zero:
        // the payment and its full refund.
        assertEquals(0, context.getBean(ReceiptService.class).findAllByOrderId(whole.getId()).stream()
                .map(Receipt::getTotalAmount).reduce(BigDecimal.ZERO, BigDecimal::add).signum()); // both units refunded
        fx(() -> ((Button) lookup("#exitButton")).fire());
    }

    /**
     * Order 25 makes this the last ordered test, so the partner being down cannot disturb the
     * others.
     */
    @Test
    @org.junit.jupiter.api.Order(25)
    void connectivityIconFollowsPartner() {
        var connectivity = context.getBean(InternetConnectivityService.class);
        // Marks the partner as down, so answers use 503, then runs the check at once instead of
        // waiting for its schedule.
        partnerUp = false;
        connectivity.scheduledCheckInternet();
        // While offline, the icon shows and the update and discount buttons are disabled; they
        // come back when the partner is up.
        until(() -> lookup("#internetImageView").isVisible() && lookup("#updateDataButton").isDisabled(), 10);
        assertTrue(lookup("#discountCodeGenerationButton").isDisabled());
        partnerUp = true;
        connectivity.scheduledCheckInternet();
        until(() -> !lookup("#internetImageView").isVisible() && !lookup("#updateDataButton").isDisabled(), 10);
    }

    // ---- order watcher, discount codes, inventory, kiosks and monitoring ----

    @Test
    @org.junit.jupiter.api.Order(8)
    void orderWatcherAnnouncesPrintsConfirmsAndBillsOnlineOrders() throws IOException {
        // Test 8: the order watcher must announce the CONFIRMED order, confirm the one waiting for
        // approval, print, look up the customer by phone and write a receipt for the online order.
        long printed = printedBytes("receipt-printer");
        Order fresh = newOrder(ORDER_STATUS.CONFIRMED, 1);
        fresh.setCustomerPhoneNumber("+420777000111");
        orders().update(fresh, false);
        Order approval = newOrder(ORDER_STATUS.WAITING_FOR_CASHIER_APPROVEMENT, 1);
        Order online = newOrder(ORDER_STATUS.CONFIRMED, 1);
        online.setPaymentMethod(PAYMENT_METHOD.ONLINE);
        orders().update(online, false);
        until(() -> orders().findById(fresh.getId()).isAnnounced(), 20);
        until(() -> orders().findById(approval.getId()).getOrderStatus() == ORDER_STATUS.CONFIRMED, 20);
        until(() -> printedBytes("receipt-printer") > printed, 10);
        until(() -> posted("/customer/details").contains("+420777000111"), 10);
        until(() -> context.getBean(ReceiptService.class).existsByOrderId(online.getId()), 10);
    }

    @Test
    @org.junit.jupiter.api.Order(9)
    void giftVoucherItemsGetOneCodeEach() throws Exception {
        // While the receipt printer is missing, the issued codes are not kept: they come again once it is back.
        String queue = cashier.activeConfig.getPrinterConfig().getPrinterName();
        // Counts requests for new discount codes; the trailing space matches the exact path only.
        Supplier<Long> requests = () -> received.stream().filter(r -> r.startsWith("POST /api/discount/create ")).count();
        long before = requests.get();
        // An unknown printer name makes every voucher print fail.
        cashier.activeConfig.getPrinterConfig().setPrinterName("missing");
        Order order = newOrder(ORDER_STATUS.CONFIRMED, 1);
        OrderItem voucher = new OrderItem(context.getBean(ProductService.class).findById("VOUCHER_500"));
        voucher.setQuantity(2);
        order.getOrderItems().add(voucher);
        orders().update(order, false);
        // Two voucher units lead to two code requests while printing fails.
        until(() -> requests.get() >= before + 2, 20);
        Thread.sleep(1000); // the second code's print fails too
        cashier.activeConfig.getPrinterConfig().setPrinterName(queue);
        // After the queue is restored, each unit must carry its own code; answer hands out codes
        // beginning with GV.
        until(() -> orders().findById(order.getId()).getOrderItems().stream()
                .filter(i -> i.getGiftVoucherCode() != null && i.getGiftVoucherCode().startsWith("GV")).count() == 2, 20);
        // The codes issued while printing failed are not kept, so the count is at least 2 + 2 = 4.
        assertTrue(requests.get() >= before + 4, "codes requested: " + (requests.get() - before));
        assertTrue(posted("/discount/create").contains("\"amount\":500.0"));

        long printed = printedBytes("receipt-printer");
        fx(cashier::orderManagementButtonAction);
        fx(() -> ((TextField) lookup("#orderIdTextField")).setText(order.getId()));
        fx(() -> ((Button) lookup("#findOrderButton")).fire());
        fx(() -> ((Button) lookup("#showGiftVoucherButton")).fire());
        var vouchers = window(ShowGiftVoucherPopup.class);
        // The popup's print button must send another job to the receipt printer.
        fx(() -> click(find(vouchers.getContent().get(0), n -> n instanceof Button b && "Tisk".equals(b.getText()))));
        until(() -> printedBytes("receipt-printer") > printed, 10);
        fx(() -> {
            vouchers.hide();
            ((Button) lookup("#exitButton")).fire();
        });
    }

    @Test
    @org.junit.jupiter.api.Order(10)
    void discountCodeForReturnedCutlery() {
        fx(cashier::discountCodeGenerationButtonAction);
        var popup = window(DiscountCodeGenerationPopup.class);
        Parent root = (Parent) popup.getContent().get(0);
        var phone = (TextField) root.lookup("#phoneNumberTextField");
        fx(() -> {
            phone.setText("12");
            ((TextField) root.lookup("#forksTextField")).setText("2");
            ((TextField) root.lookup("#spoonsTextField")).setText("1");
        });
        Node generate = find(root, n -> n instanceof Button b && "Vygenerovat".equals(b.getText()));
        // The phone "12" is too short, so generating stays disabled; "777 123 456" enables it.
        assertTrue(generate.isDisabled());
        fx(() -> phone.setText("777 123 456"));
        assertFalse(generate.isDisabled());
        fx(() -> click(generate));
        until(() -> find(root, n -> n instanceof Label l && l.getText() != null && l.getText().startsWith("Kód vytvořen: GV")) != null, 10);
        assertTrue(posted("/discount/create").contains("\"amount\":15.0")); // the deposit of 2 forks and a spoon
        // The nine-digit local number is posted with the +420 prefix.
        assertTrue(posted("/discount/create").contains("+420777123456"));
        fx(() -> popup.hide());
    }

    @Test
    @org.junit.jupiter.api.Order(11)
    void inventoryStockInFromScanner() {
        // Fields are found by their top anchor: 200 is the location, 350 the item QR code and 500
        // the quantity.
        Parent root = inventory("Naskladnění");
        fx(() -> scan(root, 200, "sto-hall-A-1-2", 350, "sti_1_2030-01-31", 500, "2.5"));
        var stock = context.getBean(StockItemService.class).findByQrCodeAndLocation("sti_1_2030-01-31", "A-1-2");
        // The 2.5 units are stored at location A-1-2 and logged as ADDED.
        assertEquals(2.5, stock.get(0).getQuantity());
        assertTrue(context.getBean(StockMovementLogItemsRepository.class).findAll().stream()
                .anyMatch(m -> m.getStockMovementAction() == STOCK_MOVEMENT_ACTION.ADDED && m.getQuantity() == 2.5));
        fx(() -> window(InventoryPopup.class).hide());
    }



    @Test
    @org.junit.jupiter.api.Order(12)
    void inventoryStockOutWithReasonRefusesTooMuch() {
        var stockItems = context.getBean(StockItemService.class);
        Parent root = inventory("Vyskladnění");
        fx(() -> {
            setField(root, 150, "sto-hall-A-1-2");
            setField(root, 300, "sti_1_2030-01-31");
            setField(root, 450, "5");
            ((ComboBox<?>) find(root, n -> n instanceof ComboBox)).getSelectionModel().select(0);
        });
        Node accept = find(root, n -> n instanceof Button b && "Accept".equals(b.getText()));
        fx(() -> click(accept));
        assertNotNull(find(root, n -> n instanceof Label l && l.getText() != null && l.getText().endsWith(" 2.5")));
        fx(() -> setField(root, 450, "0.5"));
        fx(() -> click(accept));
        assertEquals(2.0, stockItems.findByQrCodeAndLocation("sti_1_2030-01-31", "A-1-2").get(0).getQuantity());
        assertTrue(context.getBean(StockMovementLogItemsRepository.class).findAll().stream()
                .anyMatch(m -> m.getStockMovementAction() == STOCK_MOVEMENT_ACTION.DESTROYED));
        fx(() -> window(InventoryPopup.class).hide());
    }

    @Test
    @org.junit.jupiter.api.Order(13)
    void cashDiaryEntryShowsInTodaysIncome() {
        Parent diary = inventory("Pokladna");
        fx(() -> setField(diary, 135, "150"));
        fx(() -> click(find(diary, n -> n instanceof Button b && "Potvrdit".equals(b.getText()))));
        Parent income = inventory("Dnešní tržba");
        // A diary entry of 150 must show as "Změny: 150" in today's income section.
        assertNotNull(find(income, n -> n instanceof Label l && l.getText() != null && l.getText().contains("Změny: 150")));
        fx(() -> window(InventoryPopup.class).hide());
    }

    /**
     * Opens the inventory popup and picks a section by its button text; returns the popup's root
     * for field lookups.
     */
    Parent inventory(String section) {
        fx(() -> ((Button) lookup("#inventoryButton")).fire());
        Parent root = (Parent) window(InventoryPopup.class).getContent().get(0);
        fx(() -> click(find(root, n -> n instanceof Button b && section.equals(b.getText()))));
        return root;
    }

    /**
     * The fields have no ids, so they are found by AnchorPane top anchor; Double.equals also copes
     * with a node that has no anchor.
     */
    static TextField setField(Parent root, double top, String text) {
        TextField field = (TextField) find(root, n -> n instanceof TextField && Double.valueOf(top).equals(AnchorPane.getTopAnchor(n)));
        field.setText(text);
        return field;
    }

    /** Scanner input: each field (by its top anchor) filled, then TAB. */
    static void scan(Parent root, Object... topsAndTexts) {
        // Arguments come in pairs of a top anchor and a text; an odd count ends in an index error.
        for (int i = 0; i < topsAndTexts.length; i += 2) {
            // Each TAB is sent to its own field, moving on as a scanner's terminator would.
            setField(root, ((Number) topsAndTexts[i]).doubleValue(), (String) topsAndTexts[i + 1])
                    .fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "\t", "", KeyCode.TAB, false, false, false, false));
        }
    }

    @Test
    @org.junit.jupiter.api.Order(14)
    void pastaMakingUsesOneUnitOfMixAndPrintsExpiry() {
        var stockItems = context.getBean(StockItemService.class);
        long printed = printedBytes("receipt-printer");
        fx(() -> ((Button) lookup("#inventoryButton")).fire());
        Parent root = (Parent) window(InventoryPopup.class).getContent().get(0);
        fx(() -> click(find(root, n -> n instanceof Button b && "Výroba těstovin".equals(b.getText()))));
        fx(() -> {
            // Map.of has no fixed order; here the fields are only set, with no TAB, so the order
            // does not matter.
            for (var entry : Map.of(150.0, "sti_1_2030-01-31", 410.0, "3").entrySet()) {
                ((TextField) find(root, n -> n instanceof TextField
                        && entry.getKey().equals(AnchorPane.getTopAnchor(n)))).setText(entry.getValue());
            }
        });
        fx(() -> click(find(root, n -> n instanceof Button b && "Potvrdit".equals(b.getText()))));
        assertEquals(1.0, stockItems.findByQrCode("sti_1_2030-01-31").getQuantity());
        var pasta = stockItems.findByQrCode("sti_100_" + LocalDateTime.now().plusHours(48).toLocalDate());
        assertEquals(3.0, pasta.getQuantity());
        until(() -> printedBytes("receipt-printer") > printed, 10);
    }


    @Test
    @org.junit.jupiter.api.Order(15)
    void inventoryCheckClosingLocationZeroesUnscannedItems() {
        var stockItems = context.getBean(StockItemService.class);
        Parent root = inventory("Inventura");
        // An inventory check of A-1-2 that scans only sti_2 with 4. Closing the location then sets
        // the unscanned sti_1 to 0.
        fx(() -> scan(root, 150, "sto-hall-A-1-2", 270, "sti_2_2030-02-01", 390, "4"));
        fx(() -> click(find(root, n -> n instanceof Button b && "Ukončit lokaci".equals(b.getText()))));
        assertEquals(0.0, stockItems.findByQrCodeAndLocation("sti_1_2030-01-31", "A-1-2").get(0).getQuantity());
        assertEquals(4.0, stockItems.findByQrCodeAndLocation("sti_2_2030-02-01", "A-1-2").get(0).getQuantity());
        fx(() -> window(InventoryPopup.class).hide());
    }

    @Test
    @org.junit.jupiter.api.Order(16)
    void kioskManagementRestartsOverSshAndRecoversPrinterQueue() {
        // The restart of ORDER_1 must appear twice in the command log: as the local ssh call and
        // as the command on the remote host.
        fx(cashier::kioskManagementAction);
        Parent root = (Parent) window(KioskManagementPopup.class).getContent().get(0);
        fx(() -> click(find(root, n -> n instanceof Button b && "Restartovat počítač".equals(b.getText()))));
        fx(() -> click(find(root, n -> n instanceof ComputerButton c
                && c.getComputer() == COMPUTER.ORDER_1 && c.isVisible())));
        fx(() -> click(find(root, n -> n instanceof Button b && "ANO".equals(b.getText()))));
        until(() -> stubLog().contains("host-b.example: sudo /sbin/reboot"), 15);
        assertTrue(stubLog().contains("localhost: ssh user@host-b.example sudo /sbin/reboot"));

        // Step 1 of printer recovery must cancel all jobs on the label queue and enable it again.
        fx(() -> click(find(root, n -> n instanceof Button b && "Obnova tiskáren".equals(b.getText()))));
        fx(() -> click(find(root, n -> n instanceof Button b && "1. Vyčistit frontu".equals(b.getText()))));
        until(() -> stubLog().contains("cupsenable label-printer"), 15);
        assertTrue(stubLog().contains("cancel -a label-printer"));
        fx(() -> window(KioskManagementPopup.class).hide());
    }

    @Test
    @org.junit.jupiter.api.Order(17)
    void updateDataSyncsAgainAndCopiesImages() {
        long before = received.stream().filter(r -> r.startsWith("GET /api/categories")).count();
        fx(cashier::updateDataButtonAction);
        until(() -> received.stream().filter(r -> r.startsWith("GET /api/categories")).count() > before, 20);
        // split gives one piece more than there are matches, so 5 means four rsync copies logged
        // since startCashier deleted the log.
        until(() -> stubLog().split("rsync -r --ignore-existing").length == 5, 20);
    }

    @Test
    @org.junit.jupiter.api.Order(18)
    void monitoringPostsDiskSpaceOfEveryComputer() {
        // Runs monitoring directly instead of waiting for its schedule.
        context.getBean(MonitoringRunner.class).scheduledMonitoringRunner();
        until(() -> posted("/info/monitoring").contains("Cook2"), 20);
        assertTrue(stubLog().contains("host-e.example: df --sync"));
        // (?s) lets .* cross line breaks; [1-9] requires a free space that does not start with
        // zero.
        assertTrue(posted("/info/monitoring").matches("(?s).*\"freeSpaceMB\":[1-9].*"));
    }

    @Test
    @org.junit.jupiter.api.Order(19)
    void errorsAreReportedToTheLocalBugsnagEndpoint() {
        // The endpoint property set at start sends error reports to /bugsnag on this server, where
        // the message shows up in the body.
        ExceptionHandler.logException(new IllegalStateException("reported-here"));
        until(() -> received.stream().anyMatch(r -> r.startsWith("POST /bugsnag") && r.contains("reported-here")), 10);
    }

    // ---- rules the jobs rest on ----

    @Test
    @org.junit.jupiter.api.Order(20)
    void receiptSumsAndVatOfADiscountedOrder() {
        // Two units with a 10 % discount give a total of 328.00 and 35.14 of VAT, and the base
        // plus VAT must equal the total.
        Order order = newOrder(ORDER_STATUS.CONFIRMED, 2);
        order.setDiscount(10.0);
        var receipt = new Receipt(order, 10);
        assertEquals(new BigDecimal("328.00"), receipt.getTotalAmount());
        assertEquals(new BigDecimal("35.14"), receipt.getVatAmount());
        assertEquals(receipt.getTotalAmount(), receipt.getBaseAmount().add(receipt.getVatAmount()));
        receipt.setDeliveryCost(121.0); // booked at 21 %: the 21.00 of VAT it holds joins the receipt's VAT
        receipt.recalculateFields();
        // 35.14 + 21.00 from the delivery cost = 56.14.
        assertEquals(new BigDecimal("56.14"), receipt.getVatAmount());
        assertEquals(receipt.getTotalAmount(), receipt.getBaseAmount().add(receipt.getVatAmount()));
    }

    @Test
    @org.junit.jupiter.api.Order(21)
    void todaysIncomeSumsCashAndCard() {
        // Compared with compareTo, because BigDecimal.equals also compares scale and would tell
        // 328.0 from 328.00.
        var income = context.getBean(ReceiptService.class).getIncomeForToday();
        var receipts = context.getBean(ReceiptRepository.class).findAll();
        Function<Predicate<PAYMENT_METHOD>, BigDecimal> sum = which -> receipts.stream()
                .filter(r -> which.test(r.getPaymentMethod())).map(r -> r.getTotalAmount()).reduce(BigDecimal.ZERO, BigDecimal::add);
        assertTrue(receipts.size() >= 2);
        // The first value is all receipts, the second those counting as cash revenue and the third
        // card only.
        assertEquals(0, sum.apply(m -> true).compareTo(income.getFirst()));
        assertEquals(0, sum.apply(PAYMENT_METHOD::countsAsCashRevenue).compareTo(income.getSecond()));
        assertEquals(0, sum.apply(PAYMENT_METHOD.CARD::equals).compareTo(income.getThird()));
    }

    /**
     * Each row gives a status, then canBeConfirmed, isPaid and canBePrepared; only CANCELLED may
     * not be cancelled again.
     */
    @ParameterizedTest
    @CsvSource({"WAITING_FOR_PAYMENT, true, false, false", "CONFIRMED, false, true, true",
            "PREPARING, false, true, false", "CANCELLED, false, true, false"})
    @org.junit.jupiter.api.Order(22)
    void orderStatusDecidesWhatTheCashierMayDo(ORDER_STATUS status, boolean confirm, boolean paid, boolean prepare) {
        Order order = new Order();
        order.setOrderType(ORDER_TYPE.PERSONAL_HERE);
        order.setOrderStatus(status);
        assertEquals(List.of(confirm, paid, prepare), List.of(order.canBeConfirmed(), order.isPaid(), order.canBePrepared()));
        assertEquals(status != ORDER_STATUS.CANCELLED, order.canBeCancelled());
    }

    @Test
    @org.junit.jupiter.api.Order(23)
    void pinAndRfidFindOnlyActiveUsers() {
        var users = context.getBean(UserService.class);
        assertEquals(10, users.findByPassword("1234").getId());
        assertEquals(10, users.findByRfid("0001234567").getId());
        assertNull(users.findByPassword("0001234567"));
        var user = users.findById(10);
        user.setActive(false);
        users.save(user);
        assertNull(users.findByPassword("1234"));
        user.setActive(true);
        users.save(user);
    }

    @Test
    @org.junit.jupiter.api.Order(24)
    void commandLinesForEachComputerAndAction() {
        var ssh = context.getBean(SshCommandExecutor.class);
        for (var computer : COMPUTER.values()) {
            for (var action : COMPUTER_MANAGEMENT_ACTION.values()) {
                List<String> expected = computer.isRemote() ? List.of("ssh", "user@" + computer.getHostname(), action.getCommand())
                        : List.of(action.getCommand().split(" "));
                assertEquals(expected, List.of(ssh.buildCommand(computer, action)));
            }
        }
        assertEquals(List.of("sudo", "/sbin/shutdown", "-h", "now"), List.of(ssh.buildCommand(
                COMPUTER.CASHIER, COMPUTER_MANAGEMENT_ACTION.SHUTDOWN)));
    }

    /**
     * Print jobs end up in <queue>.prn under SPAGETKA_PRINT_DIR, or under the default directory.
     * The file size is the bytes printed so far, and 0 before any job.
     */
    static long printedBytes(String queue) {
        try {
            Path file = Path.of(System.getenv().getOrDefault("SPAGETKA_PRINT_DIR", "/tmp/spagetka-printers"), queue + ".prn");
            return Files.exists(file) ? Files.size(file) : 0;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A missing log reads as empty, so the conditions polling it simply keep waiting.
     */
    static String stubLog() {
        try {
            return Files.readString(Path.of("target/stub-commands.log"));
        } catch (IOException e) {
            return "";
        }
    }

    // ---- helpers ----

    void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        // The request is recorded before its body is chosen, so even failed answers show up in
        // received and posted.
        String request = exchange.getRequestMethod() + " " + path + " " + new String(exchange.getRequestBody().readAllBytes(), UTF_8);
        received.add(request);
        // Example: "/api/products" maps to data/products.json under PARTNER_DATA; other paths map
        // straight below it.
        Path file = path.startsWith("/api/") ? PARTNER_DATA.resolve("data" + path.substring(4) + ".json")
                : PARTNER_DATA.resolve(path.substring(1));
        byte[] body = "{}".getBytes(UTF_8);
        // Default status; it is 503 while the partner is down, unless a branch below sets 400.
        int status = partnerUp ? 200 : 503;
        // Cuts the first four characters, which drops "/api"; "/api/users" becomes
        // "/partner/users.json". Math.min keeps paths shorter than four characters in range.
        var ownCopy = getClass().getResourceAsStream("/partner" + path.substring(Math.min(4, path.length())) + ".json");
        if (exchange.getRequestMethod().equals("GET") && ownCopy != null) {
            body = ownCopy.readAllBytes();
        } else if (exchange.getRequestMethod().equals("GET") && Files.isRegularFile(file)) {
            body = Files.readAllBytes(file);
        } else if (path.endsWith("/discount/create") && amount(request) <= 0) {
            status = 400; // as the partner answers: amount must be positive
        } else if (path.endsWith("/discount/create")) {
            // The code is "GV" plus the current request count, so each request gets a different
            // code.
            body = ("{\"discountCode\":\"GV" + received.size() + "\",\"validUntil\":\"2030-01-31 23:59:59\"}").getBytes(UTF_8);
        } else if (path.endsWith("/customer/details")) {
            body = "{\"firstName\":\"A\",\"lastName\":\"B\",\"numberOfOrders\":1,\"isRegistered\":true,\"exists\":true}".getBytes(UTF_8);
        }
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        // Sends the exact body length in the headers before writing the body, then closes the
        // exchange.
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    static double amount(String request) {
        // Takes the first "amount" number in the body.
        var m = java.util.regex.Pattern.compile("\"amount\":(-?[0-9.]+)").matcher(request);
        return m.find() ? Double.parseDouble(m.group(1)) : 0;
    }

    String posted(String path) {
        // Matches "POST /api<path> " with its trailing space, so deeper paths are not included;
        // bodies are joined with line breaks.
        return String.join("\n", received.stream().filter(r -> r.startsWith("POST /api" + path + " ")).toList());
    }

    OrderService orders() {
        return context.getBean(OrderService.class);
    }

    /**
     * A CASH, personal-here order with a random UUID id and one SPAG_POMODORO item of the given
     * quantity, due in 10 minutes, saved through createNew.
     */
    Order newOrder(ORDER_STATUS status, int quantity) {
        Order order = new Order();
        order.setId(UUID.randomUUID().toString());
        order.setOrderType(ORDER_TYPE.PERSONAL_HERE);
        order.setPaymentMethod(PAYMENT_METHOD.CASH);
        order.setOrderStatus(status);
        order.setCreationDateTime(LocalDateTime.now());
        order.setToBeFinishedDateTime(LocalDateTime.now().plusMinutes(10));
        OrderItem item = new OrderItem(context.getBean(ProductService.class).findById("SPAG_POMODORO"));
        item.setQuantity(quantity);
        order.getOrderItems().add(item);
        return orders().createNew(order, false);
    }

    void logIn() {
        fx(cashier::logInButtonAction);
        fx(() -> window(LogInPopup.class).okButtonAction("1234"));
    }

    /**
     * The schedulers count as running while threads with both names exist.
     */
    static boolean schedulersRunning() {
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("MainOrderScheduler-Thread"))
                && Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("GiftVoucherScheduler-Thread"));
    }

    /**
     * Returns null while no visible button with that text sits inside the order's tile, which lets
     * await keep polling.
     */
    Button tileButton(Order order, String text) {
        return onFx(() -> (Button) find(cashier.getOrdersFlowPane(),
                n -> n instanceof Button b && text.equals(b.getText()) && b.isVisible() && inTile(b, order.getOrderNumber())));
    }

    /**
     * Blocks with no timeout until the JavaFX thread has run the supplier, so it must not be
     * called from that thread.
     */
    static <T> T onFx(Supplier<T> value) {
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> result.complete(value.get()));
        return result.join();
    }

    /**
     * Walks up to the nearest ancestor holding a label with the order number. When that ancestor
     * is the FlowPane of all tiles, the button belongs to another tile.
     */
    static boolean inTile(Node node, String orderNumber) {
        for (Node p = node.getParent(); p != null; p = p.getParent()) {
            if (find(p, n -> n instanceof Label l && l.getText() != null && l.getText().contains(orderNumber)) != null) {
                return !(p instanceof FlowPane);
            }
        }
        return false;
    }

    /**
     * Depth-first, parent before children, returning the first match or null. A ScrollPane's
     * content is not among its children, so it is visited on its own.
     */
    static Node find(Node root, Predicate<Node> test) {
        if (test.test(root)) {
            return root;
        }
        List<Node> children = root instanceof ScrollPane s ? List.of(s.getContent())
                : root instanceof Parent p ? p.getChildrenUnmodifiable() : List.of();
        for (Node child : children) {
            Node hit = child == null ? null : find(child, test);
            if (hit != null) {
                return hit;
            }
        }
        return null;
    }

    Node lookup(String selector) {
        return cashier.stage.getScene().lookup(selector);
    }

    String label(String selector) {
        return ((Label) lookup(selector)).getText();
    }

    /**
     * Takes the last showing window of the type in Window.getWindows order; orElseThrow fails the
     * test when none is open.
     */
    static <T> T window(Class<T> type) {
        return Window.getWindows().stream().filter(type::isInstance).map(type::cast).filter(w -> ((Window) w).isShowing())
                .reduce((a, b) -> b).orElseThrow();
    }

    /** A tap: the code listens for the press, the release or the click. */
    static void click(Node node) {
        // All three events are fired, at local 0,0 with the primary button and still-since-press
        // set, so a handler on any one of them reacts.
        for (var type : List.of(MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED)) {
            node.fireEvent(new MouseEvent(type, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
                    false, false, false, false, false, false, false, false, false, true, null));
        }
    }

    /** A finger on a touch screen: the touch press, then the mouse click that JavaFX synthesizes from it. */
    static void touch(Node node) {
        TouchPoint point = new TouchPoint(1, TouchPoint.State.PRESSED, 0, 0, 0, 0, node, null);
        node.fireEvent(new TouchEvent(TouchEvent.TOUCH_PRESSED, point, List.of(point), 1, false, false, false, false));
        node.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
                false, false, false, false, false, false, false, true, false, true, null));
    }

    /** A tap on the screen where the node is shown: the topmost node there takes it. */
    static void tap(Node node) {
        fx(() -> {
            // node.getScene().getRoot().applyCss(); // a screen just switched to is laid out on
            // the next pulse
            node.getScene().getRoot().applyCss(); // a screen just switched to is laid out on the next pulse
            node.getScene().getRoot().layout();
            // Screen coordinates are needed, because the Robot moves the real pointer.
            Bounds bounds = node.localToScreen(node.getBoundsInLocal());
            Robot robot = new Robot();
            robot.mouseMove(bounds.getCenterX(), bounds.getCenterY());
            robot.mouseClick(MouseButton.PRIMARY);
        });
        // The empty call gives the robot's click events a turn on the JavaFX thread before tap
        // returns.
        fx(() -> { });
    }

    /** A keyboard-wedge reader (RFID, scanner): the characters, then the terminating key. */
    static void type(Node node, String text, KeyCode end) {
        for (char c : text.toCharArray()) {
            // Digits get their own key code; any other character is sent as KeyCode.A, with the
            // character as its text.
            KeyCode code = Character.isDigit(c) ? KeyCode.getKeyCode(String.valueOf(c)) : KeyCode.A;
            node.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, String.valueOf(c), String.valueOf(c), code, false, false, false, false));
        }
        node.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", end, false, false, false, false));
    }

    /**
     * Like Runnable, but allowed to throw checked exceptions, which fx passes on to the waiting
     * test.
     */
    interface FxAction {
        void run() throws Exception;
    }

    /** Runs the action on the JavaFX thread and waits for it, like a click does. */
    static void fx(FxAction action) {
        CompletableFuture<Void> done = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                action.run();
                done.complete(null);
            } catch (Throwable e) {
                done.completeExceptionally(e);
            }
        });
        // Waits at most 30 s; an exception from the action or the timeout comes out of join as a
        // CompletionException.
        done.orTimeout(30, TimeUnit.SECONDS).join();
    }

    static void until(BooleanSupplier condition, int seconds) {
        // Maps true to a non-null value, so the await loop stops.
        await(() -> condition.getAsBoolean() ? Boolean.TRUE : null, seconds);
    }

    /**
     * Polls every 200 ms and always checks the value before the deadline, so a result arriving on
     * the last poll still counts. Once the deadline has passed, assertFalse fails the test.
     */
    static <T> T await(Supplier<T> value, int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (true) {
            T result = value.get();
            if (result != null) {
                return result;
            }
            assertFalse(System.currentTimeMillis() > end, "condition not met within " + seconds + " s");
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
