/*
 * Drives the customer kiosk through CustomerApp as a customer would. The tests run in @Order
 * sequence on one window, one Spring context and one current order, so each test starts from the
 * screen the one before left. start runs the partner server's source as a child java process on a
 * free port, and a socat pseudo-terminal pair whose "term" end a daemon thread answers through the
 * swappable terminal function. A SQL file points the config at both, and system properties pick
 * machine and database before init and start. Helpers find nodes in every showing window by id or
 * label text and click them on the FX thread; the partner's output lines are parsed for posted
 * JSON.
 */
package cz.jalsanex.spagetka;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cz.jalsanex.spagetka.controllers.CustomerBaseController;
import cz.jalsanex.spagetka.controllers.popup.customerMainController.ProductDetailPopup;
import cz.jalsanex.spagetka.controllers.popup.orderConfirmationController.ChoosePaymentPopup;
import cz.jalsanex.spagetka.models.OrderItem;
import cz.jalsanex.spagetka.models.config.Config;
import cz.jalsanex.spagetka.models.config.CustomerConfig;
import cz.jalsanex.spagetka.models.Receipt;
import cz.jalsanex.spagetka.service.OrderService;
import cz.jalsanex.spagetka.service.ProductService;
import cz.jalsanex.spagetka.utils.ReceiptPrinter;
import cz.jalsanex.spagetka.utils.ApplicationContextUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.Labeled;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.PopupWindow;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.springframework.jdbc.core.JdbcTemplate;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * The customer kiosk from CustomerApp's start, against an in-memory database, the partner server stand-in
 * (a child process on a free loopback port) and a socat pseudo-terminal whose other end this test answers
 * as the card terminal. The jobs run in order on the one kiosk window, as a customer would use it.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CustomerKioskTest {

    /**
     * Found by binding and closing a ServerSocket, then given to the partner process and written
     * into the config.
     */
    static int port;
    /**
     * The pseudo-terminal end the kiosk opens; the terminal test opens its own controller on it.
     */
    static Path appLink;
    /**
     * Its output lines go to partnerLog, which lastPosted and the SMS test search.
     */
    static Process partner;
    static Process socat;
    static Stage stage;
    static final List<String> partnerLog = new CopyOnWriteArrayList<>();
    /**
     * Every non-empty command line the kiosk wrote, stripped, in arrival order.
     */
    static final List<String> terminalHeard = new CopyOnWriteArrayList<>();
    /** The card terminal's answer to each line the kiosk sends. */
    static volatile Function<String, List<String>> terminal = CustomerKioskTest::approve;
    /**
     * Shared by the answering thread for every reply; opened before the reader in
     * answerAsTerminal.
     */
    static OutputStream terminalOut;

    @BeforeAll
    static void startKiosk() throws Exception {
        start("kioskOrder1");
    }

    /** Starts CustomerApp as the given kiosk machine, on an in-memory database of that name. */
    static void start(String machine) throws Exception {
        // The socket is closed at once, leaving only its port number.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        Path stub = Path.of("../stubs/partner-server").toAbsolutePath().normalize();
        // The launcher runs the single .java file from source with the test classpath; the port is
        // its one argument, and stderr is merged so errors also land in partnerLog.
        partner = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"), "-Dpartner.home=" + stub,
                stub.resolve("src/main/java/cz/jalsanex/partnerstub/PartnerServer.java").toString(), "" + port)
                .redirectErrorStream(true).start();
        partnerLog.clear(); // a kiosk started before left its partner's lines
        follow(partner, partnerLog);
        Path dir = Files.createTempDirectory("kiosk");
        // Two linked pseudo-terminals in raw mode with echo off, reachable as the app and term
        // links in the temp directory.
        socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + dir.resolve("app"), "pty,raw,echo=0,link=" + dir.resolve("term")).start();
        // Both must be ready before the kiosk starts: the term link exists and the partner has
        // printed "listening".
        waitFor(() -> Files.exists(dir.resolve("term")) && partnerLog.stream().anyMatch(l -> l.contains("listening")), "stand-ins up");
        // The reader runs before the kiosk opens its port, so its first queries get answers.
        answerAsTerminal(dir.resolve("term"));
        appLink = dir.resolve("app");
        Path settings = dir.resolve("test.sql");
        // Loaded after seed.sql: the partner base URL gets the chosen port and the card device
        // port becomes the app link.
        Files.writeString(settings, "UPDATE common_config SET rest_client__base_url = 'http://127.0.0.1:" + port + "';\n"
                + "UPDATE customer_config SET mdb_config__port = '" + dir.resolve("app") + "';\n");
        // Spring reads system properties as configuration, and the app is started through init and
        // start, not with arguments; stop clears these four again.
        System.setProperty("hostname.override", machine);
        // A database named after the machine, so each kiosk starts from a fresh seed.
        System.setProperty("spring.datasource.url", "jdbc:hsqldb:mem:" + machine);
        System.setProperty("server.port", "0");
        System.setProperty("spring.sql.init.data-locations", "classpath:db/seed.sql,file:" + settings);
        try {
            Platform.startup(() -> { });
        } catch (IllegalStateException alreadyRunning) {
            // another test class started the toolkit
        }
        Platform.setImplicitExit(false); // the toolkit outlives this kiosk's windows
        CustomerApp app = new CustomerApp();
        // init runs on the test thread; start must run on the FX thread.
        app.init();
        stage = fx(() -> {
            Stage s = new Stage();
            app.start(s);
            return s;
        });
    }

    @AfterAll
    static void stop() {
        Stream.of("hostname.override", "spring.datasource.url", "server.port", "spring.sql.init.data-locations").forEach(System::clearProperty);
        // Hidden on the FX thread from a copy, since hiding a window changes the live window list.
        Platform.runLater(() -> List.copyOf(Window.getWindows()).forEach(Window::hide));
        ((org.springframework.context.ConfigurableApplicationContext) ApplicationContextUtils.getApplicationContext()).close();
        // Both child processes end with the test class.
        Stream.of(partner, socat).forEach(Process::destroy);
    }

    // ---------------------------------------------------------------- start, browse, build the order

    @Test
    @Order(1)
    void startLoadsTheOfferChecksTheDevicesAndOpensTheMainScreen() {
        // without the receipt printer's queue (CUPS) on this machine, the Start button opens the menu
        waitFor(() -> has("#welcomeMainAnchorPane") || find("#startButton").isVisible(), "loading finished");
        // The start screen stays when a check fails; the other steps must still read Done before
        // Start is pressed.
        if (!has("#welcomeMainAnchorPane")) {
            assertEquals("Done", text("#partnerServerData_result"));
            assertEquals("Done", text("#loadDB_result"));
            assertEquals("Done", text("#initMDB_result"));
            assertTrue(text("#checkPrinter_result").contains("receipt-printer not found"));
            click(find("#startButton"));
        }
        // The kiosk queried the terminal with these three commands while loading.
        assertTrue(terminalHeard.containsAll(List.of("CSLS1INITED?", "CSLS1ACTIVE?", "CSLS1STATUS?")));
        waitFor(() -> has("#welcomeMainAnchorPane"), "main screen");
        // Category buttons in the seed's order.
        assertEquals(List.of("Špagety", "Polévky", "Limonády", "Káva", "Fusilli", "Zmrzlina", "Dárkové poukazy"),
                fx(() -> ((Parent) find("#menuButtonsVBox")).getChildrenUnmodifiable().stream().map(n -> ((Labeled) n).getText()).toList()));
        assertEquals("Špagety", text("#categoryTitle"));
    }

    @Test
    @Order(2)
    void orderTypeIsChosenOnTheWelcomePane() {
        click(find("#welcomeTakeAwayButton"));
        // Choosing take-away sets the type on the current order and hides the welcome pane.
        assertEquals("PERSONAL_TAKE_AWAY", fx(() -> order().getOrderType().name()));
        assertFalse(fx(() -> find("#welcomeMainAnchorPane").isVisible()));
    }

    @Test
    @Order(3)
    void idleKioskGoesBackToTheWelcomePaneWithANewOrder() {
        // A last press at time 0 makes the kiosk idle for a long time; it returns to the welcome
        // pane.
        CustomerBaseController.lastPressTime = 0;
        waitFor(() -> find("#welcomeMainAnchorPane").isVisible(), "welcome pane after the idle time");
        // The order that comes with the welcome pane has no type yet.
        assertEquals(null, fx(() -> order().getOrderType()));
    }

    @Test
    @Order(4)
    void screensaverShowsThePartnersPromoAfterTheIdleTimeAndATapEndsIt() {
        // 130 s since the last press, past the seed's 120 s idle time.
        CustomerBaseController.lastPressTime = System.currentTimeMillis() - 130_000; // past the seed's 120 s
        waitFor(() -> find("#screensaverAnchorPane").isVisible() && ((ImageView) find("#imageView1")).getImage() != null, "screensaver");
        // The promo image was stored under target/classes while loading.
        assertTrue(Files.exists(Path.of("target/classes/resources/screensaver/images/promo1.png")));
        click(find("#screensaverAnchorPane"));
        assertFalse(fx(() -> find("#screensaverAnchorPane").isVisible()));
    }

    @Test
    @Order(5)
    void flagButtonsSwitchEveryBoundText() {
        // Flag buttons are found by id languageButton- plus the locale.
        click(find("#languageButton-en_GB"));
        assertEquals("Finish the order", text("#finishOrder_button"));
        assertEquals("Welcome", text("#welcomeMainTitle"));
        // The title must lie on the screen, not only carry the new text.
        assertTrue(fx(() -> find("#welcomeMainTitle").localToScene(0, 0).getY() >= 0)); // on the screen
        assertEquals("Eat here", text("#welcomeHereButton"));
        click(find("#languageButton-ua_UA"));
        assertEquals("Тут", text("#welcomeHereButton"));
        click(find("#languageButton-cs_CZ"));
        assertEquals("Dokončit objednávku", text("#finishOrder_button"));
        // The last click leaves the welcome pane in Czech for the next tests.
        click(find("#welcomeHereButton"));
    }

    @Test
    @Order(6)
    void categoryButtonShowsItsProductTiles() {
        click(byText("Polévky"));
        assertEquals("Polévky", text("#categoryTitle"));
        assertTrue(has("Minestrone"));
        assertFalse(has("Špagety Pomodoro"));
    }

    @Test
    @Order(7)
    void plainProductGoesIntoTheCartWithItsCategorysPackaging() {
        // Category button first, then the tile of that category.
        click(byText("Fusilli"));
        click(tile("Fusilli Arrabbiata"));
        waitFor(() -> order().getOrderItems().size() == 2, "fusilli and its packaging");
        // The packaging item PACK joins the order with the first fusilli.
        assertEquals("FUS_ARRABBIATA x1, PACK x1", items());
        // Two children for two order items: PACK gets no row of its own.
        assertEquals(2, fx(() -> ((Parent) find("#orderOverview_vBox")).getChildrenUnmodifiable().size())); // title and the one shown row
    }

    @Test
    @Order(8)
    void productDetailShowsDescriptionIngredientsAndAllergens() {
        click(byText("Špagety"));
        Node tile = fx(() -> {
            Node n = tile("Špagety Pomodoro");
            // Climbs from the name label to the tile that carries the product-vbox style class.
            while (!n.getStyleClass().contains("product-vbox")) {
                n = n.getParent();
            }
            return n;
        });
        // The first button inside the tile opens the detail.
        click(fx(() -> { List<Node> all = new ArrayList<>(); collect(tile, all); return all.stream().filter(ButtonBase.class::isInstance).findFirst().orElseThrow(); }));
        assertTrue(has("Špagety s rajčatovou omáčkou, parmazánem a bazalkou"));
        assertTrue(has("špagety, rajčatová omáčka, parmazán, bazalka"));
        // Allergens show as number and name, one per line.
        assertTrue(has("1 - Lepek\n3 - Vejce\n7 - Mléko"));
        click(byText("Zpět"));
        assertFalse(has("1 - Lepek"));
    }

    @Test
    @Order(9)
    void addOnsAreOfferedAfterAProductOfATriggerCategory() {
        click(tile("Špagety Pomodoro"));
        // Alone, not as a menu; the add-on choice follows because spaghetti is in a trigger
        // category.
        click(byText("Samostatně"));
        click(byText("Citronová limonáda"));
        click(byText("Přidat"));
        waitFor(() -> items().contains("LEMO_CITRON"), "the add-on in the cart");
        // The add-on follows its parent, and PACK now counts 2 for the two packaged products.
        assertEquals("FUS_ARRABBIATA x1, SPAG_POMODORO x1, LEMO_CITRON x1, PACK x2", items());
        // Index 2 is the lemonade in the list asserted just above.
        OrderItem addon = fx(() -> order().getOrderItems().get(2));
        assertTrue(addon.isAddon());
        assertEquals(59.0, addon.getFinalPrice());
    }

    @Test
    @Order(10)
    void mealDealTakesAProductFromEachGroup() {
        click(tile("Špagety Pomodoro"));
        // As a menu: the menu is picked, then one product from each group tab.
        click(byText("Jako menu"));
        click(byText("Menu Špagety + limonáda"));
        click(byText("Špagety Pomodoro")); // the main product's tab comes first
        click(byText("Nápoj"));
        click(byText("Malinová limonáda"));
        click(byText("Potvrdit"));
        waitFor(() -> fx(() -> order().getOrderItems().stream().anyMatch(OrderItem::isMenu)), "the menu in the cart");
        OrderItem menu = fx(() -> order().getOrderItems().stream().filter(OrderItem::isMenu).findFirst().orElseThrow());
        // The menu's 199 is split over its sub-items: 160 for the spaghetti and 39 for the
        // lemonade.
        assertEquals(199.0, menu.getFinalPrice());
        assertEquals("SPAG_POMODORO 160.0, LEMO_MALINA 39.0",
                fx(() -> menu.getSubItems().stream().map(i -> i.getMainProduct().getId() + " " + i.getFinalPrice()).reduce((a, b) -> a + ", " + b).orElse("")));
    }

    @Test
    @Order(11)
    void coffeeIsChosenInTheVariantPickerOrLeftToChanceWhileItsIngredientsAreInStock() {
        click(byText("Káva"));
        click(tile("Cappuccino"));
        click(byText("Vyberu si druh kávy"));
        // a variant's detail, from the info button on its tile, is an open popup until its own Zpět
        click(fx(() -> nodes().stream().filter(n -> n instanceof ButtonBase b && b.getScene().getWindow() instanceof PopupWindow
                && (b.getText() == null || b.getText().isEmpty())).findFirst().orElseThrow()));
        assertTrue(fx(() -> cfg().getOpenedPopups().stream().anyMatch(ProductDetailPopup.class::isInstance)));
        // Zpět inside the detail popup itself, not the picker's Zpět.
        click(fx(() -> nodes().stream().filter(n -> n instanceof Labeled l && "Zpět".equals(l.getText())
                && n.getScene().getWindow() instanceof ProductDetailPopup).findFirst().orElseThrow()));
        // The exact-text form, so the category button Káva does not match.
        click(byText("=Káva")); // the coffee itself, the picker's last window
        sleep(1000);
        assertTrue(items().contains("COFFEE/CAPPUCCINO x1"), items());
        click(tile("Espresso"));
        click(byText("Nechám se překvapit"));
        sleep(1000);
        // The surprise choice can land on any in-stock variant, so a new espresso row or the
        // existing cappuccino at quantity 2 are both accepted; decaf must never appear.
        assertTrue(items().matches(".*COFFEE/(ESPRESSO x1|CAPPUCCINO x2).*") && !items().contains("DECAF"), items()); // never the decaf
        // the price on the tile is the price in the cart
        assertTrue(fx(() -> order().getOrderItems().stream().filter(i -> i.getMainProductVariant() != null)
                .allMatch(i -> i.getFinalPrice() == i.getMainProductVariant().getPrice())), items());
        // Emptying the capsule stock takes the surprise option away.
        ApplicationContextUtils.getApplicationContext().getBean(JdbcTemplate.class).update("UPDATE stock_items SET quantity = 0 WHERE id = ?", "STOCK_CAPSULES");
        click(tile("Espresso"));
        assertFalse(has("Nechám se překvapit"));
        click(byText("Vyberu si druh kávy"));
        // The picker opens without its popup level when the stock is empty.
        assertFalse(fx(() -> find("=Káva").getScene().getWindow() instanceof PopupWindow));
        click(byText("Zpět")); // to the first level
        click(byText("Zpět"));
        assertFalse(has("Vyberu si druh kávy"));
    }

    @Test
    @Order(12)
    void iceCreamTakesOnePickPerFreeVariantCategory() {
        click(byText("Zmrzlina"));
        click(tile("Zmrzlinový pohár"));
        // With toppings opens one tab per free-variant category, one pick each: Čokoláda on the
        // first, the caramel topping on the Poleva tab.
        click(byText("S ozdobami"));
        click(byText("Čokoláda"));
        click(byText("Poleva"));
        click(byText("Karamelová poleva"));
        click(byText("Potvrdit"));
        waitFor(() -> items().contains("ICE_CUP"), "the ice cream in the cart");
        OrderItem ice = fx(() -> order().getOrderItems().stream().filter(i -> i.getMainProduct().getId().equals("ICE_CUP")).findFirst().orElseThrow());
        // Picks are kept in the order they were made.
        assertEquals("Čokoláda, Karamelová poleva", fx(() -> String.join(", ", ice.getFreeVariants().stream().map(v -> v.getName()).toList())));
    }

    @Test
    @Order(13)
    void cartRowsChangeQuantitiesAndRemoveItems() {
        // The same OrderItem object, read again after the clicks.
        OrderItem fusilli = fx(() -> order().getOrderItems().get(0));
        // Row 0 is the title, so row 1 is the fusilli: 1 + 1 + 1 − 1 = 2.
        click(rowButton(1, 2)); // plus
        click(rowButton(1, 2));
        click(rowButton(1, 1)); // minus
        assertEquals(2, fusilli.getQuantity());
        // Row 2 is the spaghetti; its add-on at index 2 goes to 2 with it.
        click(rowButton(2, 2)); // the spaghetti: its add-on follows
        assertEquals(2, fx(() -> order().getOrderItems().get(2).getQuantity()));
        // Button 0 is the red cross, removing the fusilli row.
        click(rowButton(1, 0)); // red cross
        assertFalse(items().contains("FUS_ARRABBIATA"));
    }

    /** The n-th button of a cart row on the main screen (0 remove, 1 minus, 2 plus). */
    static Node rowButton(int row, int n) {
        return fx(() -> {
            List<Node> all = new ArrayList<>();
            collect(((Parent) find("#orderOverview_vBox")).getChildrenUnmodifiable().get(row), all);
            return all.stream().filter(ButtonBase.class::isInstance).toList().get(n);
        });
    }

    @Test
    @Order(14)
    void cancelledOrderStartsAgainOnTheWelcomePane() {
        click(find("#cancelOrder_button"));
        // The second click confirms in the popup that the cancel button opened.
        click(byText("Zrušit objednávku"));
        waitFor(() -> find("#welcomeMainAnchorPane").isVisible(), "welcome pane");
        // The welcome pane brings an empty order.
        assertEquals("", items());
    }

    // ---------------------------------------------------------------- checkout and payment

    @Test
    @Order(15)
    void cartScreenAndBackToTheMenuKeepTheOrder() {
        click(find("#welcomeHereButton"));
        click(byText("Polévky"));
        click(tile("Minestrone"));
        waitFor(() -> items().equals("SOUP_MINESTRONE x1"), "the soup in the cart");
        click(find("#finishOrder_button"));
        waitFor(() -> has("#payButton"), "cart screen");
        // One soup at 69, with no discount or tip yet.
        assertTrue(text("#amountNumberLabel").startsWith("69"));
        click(find("#backButton"));
        waitFor(() -> has("#finishOrder_button"), "menu");
        // Back keeps the order and shows the menu, not the welcome pane.
        assertFalse(fx(() -> find("#welcomeMainAnchorPane").isVisible()));
        assertEquals("SOUP_MINESTRONE x1", items());
        click(find("#finishOrder_button"));
        waitFor(() -> has("#payButton"), "cart screen");
    }

    @Test
    @Order(16)
    void loyaltyLogInTakesOnlyANumberOfThePrefixsPattern() {
        click(find("#customerLoginButton"));
        // Five digits keep Potvrdit disabled; nine enable it.
        type("12345");
        assertTrue(fx(() -> byText("Potvrdit").isDisabled()));
        type("6789");
        assertFalse(fx(() -> byText("Potvrdit").isDisabled()));
        click(byText("Potvrdit"));
        // The +420 prefix is added to the nine typed digits.
        assertEquals("+420123456789", fx(() -> order().getCustomerPhoneNumber()));
        assertEquals("+420123456789", text("#customerPhoneNumber"));
    }

    @Test
    @Order(17)
    void discountCodeEnteredByHandIsVerifiedByThePartner() throws Exception {
        // A code worth 50 and valid for 30 days, made through the partner's HTTP API.
        String code = createCode(50, 30);
        click(find("#discountButton"));
        click(byText("Zadat ručně"));
        type("NOSUCH");
        click(byText("Uplatnit"));
        waitFor(() -> has("Kód neexistuje."), "refusal message");
        // Six presses of the * key, one per character of NOSUCH, before the real code is typed.
        for (int i = 0; i < 6; i++) {
            click(find("#keyboard_*"));
        }
        type(code);
        click(byText("Uplatnit"));
        waitFor(() -> order().getDiscount() == 50, "the discount on the order");
        // 69 − 50 = 19.
        assertEquals(19.0, fx(() -> order().getTotalPrice()));
        assertEquals(code, fx(() -> order().getDiscountCode()));
    }

    @Test
    @Order(18)
    void accountCodesAreListedAfterTheSmsCodeIsTypedBack() throws Exception {
        String code = createCode(60, 365);
        click(find("#discountButton"));
        click(byText("Načíst z účtu"));
        // Asking for the account's codes makes the partner log an SMS to the logged-in number.
        waitFor(() -> partnerLog.stream().anyMatch(l -> l.contains("SMS to")), "the SMS");
        String sms = partnerLog.stream().filter(l -> l.contains("SMS to")).reduce((a, b) -> b).orElseThrow();
        assertTrue(sms.contains("+420123456789"), sms);
        String typedBack = sms.substring(sms.length() - 6);
        // The code is the last six characters of the SMS line; a different six-letter string is
        // typed first to get the refusal.
        type(typedBack.equals("AAAAAA") ? "BBBBBB" : "AAAAAA");
        click(byText("Potvrdit"));
        assertTrue(has("Neplatný kód"));
        for (int i = 0; i < 6; i++) {
            click(find("#keyboard_*"));
        }
        type(typedBack);
        click(byText("Potvrdit"));
        waitFor(() -> has("Použít"), "the account's codes");
        assertTrue(has("Platí do"));
        // The last Použít tile is the 365-day code; it replaces the 50 code, it is not added.
        click(byText("Použít")); // the last tile: the code valid longest
        waitFor(() -> code.equals(order().getDiscountCode()), "the account code on the order");
        assertEquals(60.0, fx(() -> order().getDiscount()));
        // 69 − 60 = 9.
        assertEquals(9.0, fx(() -> order().getTotalPrice()));
    }

    @Test
    @Order(19)
    void tipIsAddedBeforeThePaymentChoice() {
        click(find("#payButton"));
        // A 30 tip on the tip popup that Pay opens.
        click(byText("30 Kč"));
        click(byText("Potvrdit"));
        waitFor(() -> has("Jak chcete zaplatit?"), "payment choice");
        assertEquals(30.0, fx(() -> order().getTip()));
        // 9 + 30 = 39.
        assertEquals(39.0, fx(() -> order().getTotalPrice()));
    }

    @Test
    @Order(20)
    void cashOrderIsSavedPostedAndItsNumberShown() {
        // Printing is off for this order.
        cfg().getPrinterConfig().setEnabled(false); // the ticket's bytes are checked in receiptAndOrderTicketBytes
        click(byText("Hotově u pokladny"));
        waitFor(() -> has("Děkujeme za objednávku"), "cash confirmation");
        waitFor(() -> partnerLog.stream().anyMatch(l -> l.contains("POST /api/orders ")), "the order posted");
        JsonNode posted = lastPosted("/orders");
        assertEquals("WAITING_FOR_PAYMENT", posted.path("orderStatus").asText());
        // The shown number must match the posted one exactly.
        assertTrue(has("=" + posted.path("orderNumber").asText()));
        assertEquals("WAITING_FOR_PAYMENT", orderStatus(posted.path("orderNumber").asText()));
        // Using the discount code is reported to the partner separately from the order.
        waitFor(() -> partnerLog.stream().anyMatch(l -> l.contains("POST /api/discount/usage")), "the code's usage");
    }

    @Test
    @Order(21)
    void confirmationOkStartsANewOrderOnTheWelcomePane() {
        click(byText("OK"));
        waitFor(() -> has("#welcomeMainAnchorPane") && find("#welcomeMainAnchorPane").isVisible(), "welcome pane");
        assertEquals("", items());
        // The new order starts without the previous tip.
        assertEquals(0.0, fx(() -> order().getTip()));
    }

    @Test
    @Order(22)
    void zeroTotalIsConfirmedWithoutPayment() throws Exception {
        soupInTheCart();
        click(find("#discountButton"));
        click(byText("Zadat ručně"));
        // A code of 100 against the 69 soup brings the total to 0.
        type(createCode(100, 30));
        click(byText("Uplatnit"));
        waitFor(() -> order().getTotalPrice() == 0, "a zero total");
        payWithoutLogIn();
        waitFor(() -> has("OK"), "confirmation");
        waitFor(() -> lastPosted("/orders").path("orderStatus").asText().equals("CONFIRMED"), "the confirmed order posted");
        // No payment request ever reached the terminal.
        assertFalse(terminalHeard.stream().anyMatch(c -> c.startsWith("CSLS1VNDREQ")));
        assertTrue(has("Zaplaceno, děkujeme") && !has("a zaplaťte u pokladny.")); // paid: no counter to go to
        assertTrue(has("=" + lastPosted("/orders").path("orderNumber").asText()));
        click(byText("OK"));
    }

    @Test
    @Order(23)
    void cardPaymentApprovedByTheTerminalConfirmsTheOrderAndPostsTheReceiptWithItsTip() {
        // Printing is on for this order.
        cfg().getPrinterConfig().setEnabled(true); // printing adds the tip line to the receipt
        soupInTheCart();
        click(find("#payButton"));
        click(byText("Pokračovat bez přihlášení"));
        click(byText("15 Kč"));
        click(byText("Potvrdit"));
        click(byText("Kartou"));
        waitFor(() -> has("Zaplaceno, děkujeme"), "card confirmation");
        // 69 + 15 tip = 84, the amount in the payment request the kiosk sends.
        assertTrue(terminalHeard.containsAll(List.of("CSLS1VNDREQ(84,1)", "CSLS1VNDSUCC(1)")));
        waitFor(() -> lastPosted("/orders").path("orderStatus").asText().equals("CONFIRMED"), "the confirmed order posted");
        assertEquals("CARD", lastPosted("/orders").path("paymentMethod").asText());
        waitFor(() -> partnerLog.stream().anyMatch(l -> l.contains("POST /api/receipts"))
                && lastPosted("/receipts").path("tipAmount").asDouble() == 15.0, "the receipt with its tip posted");
        // The receipt carries the full 84 and, separately, the 15 tip.
        assertEquals(84.0, lastPosted("/receipts").path("totalAmount").asDouble());
        cfg().getPrinterConfig().setEnabled(false);
        click(byText("OK"));
    }

    @Test
    @Order(24)
    void declinedCardCancelsTheOrderAndBringsTheButtonsBack() {
        // The request is accepted, then refused, the refusal 1.5 s later, as answerAsTerminal
        // delays it.
        terminal = c -> c.startsWith("CSLS1VNDREQ(") ? List.of("CSLS1VNDREQOK", "CSLS1VNDDEN") : approve(c);
        soupInTheCart();
        payWithoutLogIn();
        click(byText("Kartou"));
        waitFor(() -> has("Platba se nezdařila"), "the failure, shown while the screen stays live");
        waitFor(() -> lastPosted("/orders").path("orderStatus").asText().equals("CANCELLED"), "the cancelled order");
        waitFor(() -> find("Kartou").isVisible() && find("Hotově u pokladny").isVisible(), "the payment buttons");
        // a terminal that does not take the payment request: the choice and its Zpět come back
        terminal = c -> c.startsWith("CSLS1VNDREQ(") ? List.<String>of() : approve(c);
        // Counted before the click, so the wait below needs a request made after it.
        long asked = terminalHeard.stream().filter(c -> c.startsWith("CSLS1VNDREQ(")).count();
        click(byText("Kartou"));
        // With no reply, the payment choice comes back with an enabled Zpět in its own popup.
        waitFor(() -> terminalHeard.stream().filter(c -> c.startsWith("CSLS1VNDREQ(")).count() > asked && find("Kartou").isVisible()
                && nodes().stream().anyMatch(n -> n instanceof Labeled l && "Zpět".equals(l.getText()) && !n.isDisabled()
                && n.getScene().getWindow() instanceof ChoosePaymentPopup), "the payment choice back");
        // Back to approving for the tests after this one.
        terminal = CustomerKioskTest::approve;
    }

    @Test
    @Order(25)
    void receiptAndOrderTicketBytesCarryTheNumberAndTheItems() throws Exception {
        // The last order posted, loaded from the kiosk's database by its number.
        var order = ApplicationContextUtils.getApplicationContext().getBean(OrderService.class).findByOrderNumber(lastPosted("/orders").path("orderNumber").asText());
        order.setPaymentMethod(cz.jalsanex.spagetka.models.enums.PAYMENT_METHOD.CASH); // the ticket of an order paid at the counter
        byte[] ticket = ReceiptPrinter.getOrderNumberBytes(order, List.of("Spagetka u nádraží"), cfg().getKioskInfo(), "logo.png", true, 48, "CP852");
        // Decoded with CP852, the charset it was encoded in, so the Czech text compares.
        String text = new String(ticket, "CP852");
        assertTrue(text.contains(order.getOrderNumber()) && text.contains("Spagetka u nádraží"), text);
        String items = new String(ReceiptPrinter.getBytesForReceiptItems(new Receipt(order, null).getReceiptItems(), "CP852", 48), "CP852");
        // Receipt lines for the same order must name the soup and its 69.
        assertTrue(items.contains("Minestrone") && items.contains("69"), items);
    }

    @Test
    @Order(26)
    void percentAndMoneyDiscountsComeOffTheItemsAndTheTipIsAdded() {
        var order = new cz.jalsanex.spagetka.models.Order();
        OrderItem soup = new OrderItem(ApplicationContextUtils.getApplicationContext().getBean(ProductService.class).findById("SOUP_MINESTRONE"));
        soup.setQuantity(3);
        order.addOrderItem(soup);
        order.setDiscountPercentage(10.0);
        // 3 × 69 = 207; 10 % is 20.7, taken as 21, giving 186.
        assertEquals(207 - 21, order.getTotalPrice()); // 10 % of 207 rounded up
        order.setTip(15.0);
        assertEquals(207 - 21 + 15, order.getTotalPrice());
        order.setDiscountPercentage(0.0);
        // A percentage of 0 takes nothing off.
        assertEquals(207 + 15, order.getTotalPrice()); // no percentage, no discount
        order.setDiscount(50.0);
        assertEquals(207 - 50 + 15, order.getTotalPrice());
        order.setDiscount(500.0);
        // 500 off 207 would go negative, so the total is just the 15 tip.
        assertEquals(15, order.getTotalPrice()); // never below the tip
    }

    @Test
    @Order(27)
    void terminalRepliesAreMatchedExactlyAndAnUnknownCommandIsSentOnce() throws Exception {
        // The kiosk's own controller is closed so this one can open the same pseudo-terminal.
        cfg().getMdbController().close();
        MDBController mdb = new MDBController(appLink.toString(), 115200, 8, 1);
        List<String> inited = new CopyOnWriteArrayList<>(List.of("UNKNCMD", "CSLS1INITEDOK"));
        // The first INITED? gets UNKNCMD and the second INITEDOK, so a check that resends once on
        // the unknown reply succeeds.
        terminal = c -> c.equals("CSLS1INITED?") ? List.of(inited.remove(0))
                : c.equals("CSLS1STATUS?") ? List.of("CSLS1STATUS(1,0,0)") : approve(c);
        terminalHeard.clear();
        assertTrue(mdb.checkCashlessInited());
        // Exactly two queries: the unknown reply was resent once, not more.
        assertEquals(List.of("CSLS1INITED?", "CSLS1INITED?"), terminalHeard);
        // A status of three numbers is refused.
        assertFalse(mdb.getCashlessStatus().getKey()); // not ten numbers
        terminal = CustomerKioskTest::approve;
        // With ten numbers the status is taken, and its text comes back unchanged.
        assertEquals("CSLS1STATUS(1,0,0,0,0,0,0,0,0,0)", mdb.getCashlessStatus().getValue());
        mdb.close();
    }

    @Test
    @Order(28)
    void orderNumbersAreUniqueSinceMonday() {
        OrderService orders = ApplicationContextUtils.getApplicationContext().getBean(OrderService.class);
        java.util.Set<String> numbers = new java.util.HashSet<>();
        for (int i = 0; i < 40; i++) {
            // 40 new personal orders saved and read back by id.
            numbers.add(orders.findByIdNamed(orders.saveNewPersonalOrder(new cz.jalsanex.spagetka.models.Order())).getOrderNumber());
        }
        assertEquals(40, numbers.size());
        // Every number parses as an integer from 1 to 999.
        assertTrue(numbers.stream().mapToInt(Integer::parseInt).allMatch(n -> n >= 1 && n <= 999));
    }

    /**
     * Starts from the welcome pane and ends on the cart screen with one soup.
     */
    static void soupInTheCart() {
        click(find("#welcomeHereButton"));
        click(byText("Polévky"));
        click(tile("Minestrone"));
        click(find("#finishOrder_button"));
        waitFor(() -> has("#payButton"), "cart screen");
    }

    static void payWithoutLogIn() {
        click(find("#payButton"));
        click(byText("Pokračovat bez přihlášení"));
        // Zpět on the tip popup goes on without a tip.
        click(byText("Zpět")); // no tip
    }

    // ---------------------------------------------------------------- helpers

    static CustomerConfig cfg() {
        // The customer part of the config bean holds the current order, open popups, printer
        // config and card device controller.
        return ApplicationContextUtils.getApplicationContext().getBean(Config.class).getCustomer();
    }

    static cz.jalsanex.spagetka.models.Order order() {
        return cfg().getCurrentOrder();
    }

    static String items() {
        return fx(() -> order().getOrderItems().stream()
                .map(i -> i.getMainProduct().getId() + (i.getMainProductVariant() != null ? "/" + i.getMainProductVariant().getId() : "") + " x" + i.getQuantity())
                .reduce((a, b) -> a + ", " + b).orElse(""));
    }

    static <T> T fx(Callable<T> job) {
        // Runs at once on the FX thread, so helpers that call fx inside fx do not wait on
        // themselves.
        if (Platform.isFxApplicationThread()) {
            try {
                return job.call();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(job.call());
            } catch (Throwable e) {
                result.completeExceptionally(e);
            }
        });
        try {
            return result.get(30, TimeUnit.SECONDS);
        } catch (java.util.concurrent.ExecutionException e) {
            // Errors such as AssertionError come back as they were; other failures become
            // AssertionError, which waitFor and has catch.
            throw e.getCause() instanceof Error err ? err : new AssertionError(e.getCause());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static void waitFor(BooleanSupplier condition, String what) {
        // 90 s until the main screen exists, which covers loading, then 20 s.
        long end = System.currentTimeMillis() + (stage == null || !has("#welcomeMainAnchorPane") ? 90_000 : 20_000);
        while (System.currentTimeMillis() < end) {
            try {
                // Before the stage exists the condition is checked on this thread, after it on the
                // FX thread.
                if (stage == null ? condition.getAsBoolean() : fx(condition::getAsBoolean)) {
                    return;
                }
            } catch (AssertionError notYet) {
                // the node is not there yet
            }
            sleep(100);
        }
        // A screenshot of the whole screen, named after what was awaited, before failing.
        shot(what);
        throw new AssertionError("timed out waiting for " + what);
    }

    static void shot(String name) {
        try {
            new ProcessBuilder("import", "-window", "root", "/tmp/kiosk-" + name.replaceAll("\\W", "_") + ".png").start().waitFor();
        } catch (Exception ignored) {
            // no screenshot
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Every node of the showing windows, popups last, so a popup's node wins over a covered one. */
    static List<Node> nodes() {
        List<Node> all = new ArrayList<>();
        // A copy, since windows can open or close while the list is read.
        for (Window w : List.copyOf(Window.getWindows())) {
            if (w.isShowing() && w.getScene() != null) {
                collect(w.getScene().getRoot(), all);
            }
        }
        return all;
    }

    static void collect(Node node, List<Node> all) {
        all.add(node);
        if (node instanceof Parent p) {
            p.getChildrenUnmodifiable().forEach(c -> collect(c, all));
        }
        // A ScrollPane's content is walked on its own, so nodes inside are found whether or not
        // they are among its children.
        if (node instanceof javafx.scene.control.ScrollPane s && s.getContent() != null) {
            collect(s.getContent(), all);
        }
    }

    /** "#id" or the start of a shown text; the last match in window order. */
    static Node find(String key) {
        return fx(() -> {
            Node found = null;
            for (Node n : nodes()) {
                // "#id" matches any node of that id, visible or not. Text keys match only visible
                // labeled nodes: "=" means the whole text, otherwise its start. The last match
                // wins, so a popup's node beats a covered one.
                if (key.startsWith("#") ? key.substring(1).equals(n.getId())
                        : n instanceof Labeled l && l.getText() != null && n.isVisible()
                        && (key.startsWith("=") ? l.getText().equals(key.substring(1)) : l.getText().startsWith(key))) {
                    found = n;
                }
            }
            if (found == null) {
                // This failure is how has tells that a node is absent.
                throw new AssertionError("no node " + key);
            }
            return found;
        });
    }

    /** Presses the popup keyboard's keys. */
    static void type(String keys) {
        for (char c : keys.toCharArray()) {
            // One key per character: "12345" presses keyboard_1 to keyboard_5.
            click(find("#keyboard_" + c));
        }
    }

    static String createCode(double amount, int validDays) throws Exception {
        String body = "{\"amount\":" + amount + ",\"phoneNumber\":\"+420123456789\",\"validDays\":" + validDays + "}";
        java.net.http.HttpResponse<String> response = java.net.http.HttpClient.newHttpClient().send(
                java.net.http.HttpRequest.newBuilder(java.net.URI.create("http://127.0.0.1:" + port + "/api/discount/create"))
                        .header("X-API-KEY", "dev-partner-key").header("Content-Type", "application/json")
                        .POST(java.net.http.HttpRequest.BodyPublishers.ofString(body)).build(),
                java.net.http.HttpResponse.BodyHandlers.ofString());
        // The partner's reply holds the new code in its discountCode field.
        return new ObjectMapper().readTree(response.body()).path("discountCode").asText();
    }

    /** The last body the kiosk posted to the partner at this path, as the stand-in printed it. */
    static JsonNode lastPosted(String path) {
        String mark = "POST /api" + path + " ";
        String line = partnerLog.stream().filter(l -> l.contains(mark)).reduce((a, b) -> b).orElseThrow(() -> new AssertionError("nothing posted to " + path));
        try {
            // The JSON follows the mark on the same log line; an array body, as receipts are
            // posted, gives its last element.
            JsonNode n = new ObjectMapper().readTree(line.substring(line.indexOf(mark) + mark.length()));
            return n.isArray() ? n.get(n.size() - 1) : n;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static String orderStatus(String orderNumber) {
        return ApplicationContextUtils.getApplicationContext().getBean(OrderService.class).findByOrderNumber(orderNumber).getOrderStatus().name();
    }

    /** A product tile's name on the main screen. */
    static Node tile(String name) {
        return fx(() -> {
            List<Node> all = new ArrayList<>();
            // Only inside the product tile pane, so a category button with the same text is not
            // matched.
            collect(find("#products_tilePane"), all);
            return all.stream().filter(n -> n instanceof Labeled l && name.equals(l.getText())).findFirst().orElseThrow();
        });
    }

    static Node byText(String text) {
        // Waits up to the waitFor limit for the text, then returns the last match.
        waitFor(() -> has(text), text);
        return find(text);
    }

    static boolean has(String key) {
        try {
            find(key);
            return true;
        } catch (AssertionError e) {
            return false;
        }
    }

    static String text(String key) {
        return fx(() -> ((javafx.scene.control.Labeled) find(key)).getText());
    }

    static void click(Node node) {
        fx(() -> {
            Event.fireEvent(node, mouse(node, MouseEvent.MOUSE_PRESSED));
            if (node instanceof ButtonBase b) {
                // Fired between press and click, as a real tap would; other nodes get only the two
                // mouse events.
                b.fire(); // what the button's skin does on release: its action, or a toggle's selection
            }
            Event.fireEvent(node, mouse(node, MouseEvent.MOUSE_CLICKED));
            return null;
        });
        // Time for the handlers and the screens they open to settle.
        sleep(300);
    }

    static MouseEvent mouse(Node node, javafx.event.EventType<MouseEvent> type) {
        // A single primary click at 1,1 with this node as both source and target.
        return new MouseEvent(node, node, type, 1, 1, 1, 1, MouseButton.PRIMARY, 1,
                false, false, false, false, true, false, false, false, false, false, null);
    }

    static void follow(Process process, List<String> lines) {
        Thread t = new Thread(() -> {
            try (BufferedReader r = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                for (String l; (l = r.readLine()) != null; ) {
                    lines.add(l);
                }
            } catch (Exception ignored) {
                // the process ended
            }
        });
        // Daemon, so the reader never keeps the JVM alive after the process ends.
        t.setDaemon(true);
        t.start();
    }

    /** Reads the kiosk's commands on the terminal's end of the pseudo-terminal and writes the answers. */
    static void answerAsTerminal(Path term) throws Exception {
        terminalOut = new FileOutputStream(term.toFile());
        // ASCII lines; readLine drops the newline and strip drops a carriage return.
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(term.toFile()), StandardCharsets.US_ASCII));
        Thread t = new Thread(() -> {
            try {
                for (String l; (l = in.readLine()) != null; ) {
                    String command = l.strip();
                    if (command.isEmpty()) {
                        continue;
                    }
                    terminalHeard.add(command);
                    for (String reply : terminal.apply(command)) {
                        // Vending replies other than REQOK and those starting SUCC, such as the
                        // approval or the refusal, are sent 1.5 s late.
                        if (reply.startsWith("CSLS1VND") && !reply.equals("CSLS1VNDREQOK") && !reply.startsWith("CSLS1VNDSUCC")) {
                            sleep(1500); // the card tap comes a moment after the request is taken
                        }
                        // Each reply ends with carriage return and newline.
                        terminalOut.write((reply + "\r\n").getBytes(StandardCharsets.US_ASCII));
                        terminalOut.flush();
                    }
                }
            } catch (Exception ignored) {
                // the pseudo-terminal closed
            }
        });
        t.setDaemon(true);
        t.start();
    }

    static List<String> approve(String command) {
        return switch (command) {
            case "CSLS1INITED?" -> List.of("CSLS1INITEDOK");
            case "CSLS1ACTIVE?" -> List.of("CSLS1ACTIVEOK");
            case "CSLS1ENABLE" -> List.of("CSLS1ENABLEOK");
            case "CSLS1STATUS?" -> List.of("CSLS1STATUS(1,0,0,0,0,0,0,0,0,0)");
            case "CSLS1VNDSUCC(1)" -> List.of("CSLS1VNDSUCCOK");
            // "CSLS1VNDREQ(" has 12 characters, so the amount runs from index 12 to the first
            // comma: "CSLS1VNDREQ(84,1)" gets "CSLS1VNDREQOK" and "CSLS1VNDAPP(84,1)". Any other
            // command gets UNKNCMD.
            default -> command.startsWith("CSLS1VNDREQ(")
                    ? List.of("CSLS1VNDREQOK", "CSLS1VNDAPP(" + command.substring(12, command.indexOf(',')) + ",1)")
                    : List.of("UNKNCMD");
        };
    }
}
