/*
 * Runs the cook display end to end. A JDK HttpServer on a free loopback port records every request
 * it gets. A Spring context from CookStarter runs on an in-memory HSQLDB seeded from seed.sql plus
 * one rewritten config row that points at that server, and CookApp is started on the JavaFX thread
 * with the context set into it by reflection. The catalogue is saved once before all tests. Each
 * test saves orders through OrderService, then polls the tile pane through fx and await until the
 * display's own polling shows them. After each test all orders are deleted and the screen is
 * awaited empty, so no test sees another's tiles.
 */
package cz.jalsanex.spagetka;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.sun.net.httpserver.HttpServer;

import cz.jalsanex.spagetka.controllers.CookController;
import cz.jalsanex.spagetka.models.Category;
import cz.jalsanex.spagetka.models.CompositionItem;
import cz.jalsanex.spagetka.models.FinishedItem;
import cz.jalsanex.spagetka.models.Ingredient;
import cz.jalsanex.spagetka.models.Order;
import cz.jalsanex.spagetka.models.OrderItem;
import cz.jalsanex.spagetka.models.Product;
import cz.jalsanex.spagetka.models.StockItem;
import cz.jalsanex.spagetka.models.enums.ORDER_STATUS;
import cz.jalsanex.spagetka.models.enums.ORDER_TYPE;
import cz.jalsanex.spagetka.models.enums.PAYMENT_METHOD;
import cz.jalsanex.spagetka.repository.OrderRepository;
import cz.jalsanex.spagetka.service.CategoryService;
import cz.jalsanex.spagetka.service.FinishedItemService;
import cz.jalsanex.spagetka.service.IngredientService;
import cz.jalsanex.spagetka.service.OrderService;
import cz.jalsanex.spagetka.service.ProductService;
import cz.jalsanex.spagetka.service.StockItemService;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * The cook display as CookApp starts it (context from CookStarter, in-memory database, partner at a
 * local HTTP server), under Xvfb where no sound can play.
 */
class CookAppTest {

    /**
     * Built once in startCookScreen and closed in stop; every test reads beans from it.
     */
    static ConfigurableApplicationContext context;
    /**
     * Bound to port 0 so the system picks a free port, which is then written into the cook's
     * config row.
     */
    static HttpServer partner;
    /**
     * The server's handler thread appends while the test thread scans in await, hence a
     * copy-on-write list.
     */
    static final List<String> partnerPosts = new CopyOnWriteArrayList<>();
    static Stage stage;
    /**
     * Taken from the started CookApp by reflection; stop needs it to cancel the polling timer.
     */
    static CookController controller;
    /**
     * The pane whose children are the tiles; nearly every assertion reads it, always on the FX
     * thread through fx.
     */
    static FlowPane tiles;
    static HBox topPanel;
    static OrderService orders;
    static FinishedItemService finished;
    /**
     * Each holds the copy reloaded from ProductService after saving, so order items refer to
     * persisted products.
     */
    static Product spaghetti, soup, lemonade, chilli, menu;
    static Ingredient sauce, parmesan;

    @BeforeAll
    static void startCookScreen() throws Exception {
        // A backlog of 0 leaves the queue length to the system default.
        partner = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        partner.createContext("/", exchange -> {
            // One string per request, as "METHOD URI body", so a test can match a prefix such as
            // "POST /api/orders " and look for fields in the JSON body.
            partnerPosts.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // A length of -1 tells HttpExchange there is no response body; every request gets 200.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        // Started before the context, so the first call the cook makes to its partner already
        // finds it listening.
        partner.start();
        // A newer common_config row of the cook that points at the local partner.
        String row = Files.readAllLines(Path.of("src/main/resources/db/seed.sql")).stream()
                .filter(l -> l.startsWith("INSERT INTO common_config") && l.contains("'kioskCook', 1,")).findFirst().orElseThrow()
                .replace("'kioskCook', 1, 'http://localhost:18090'", "'kioskCook', 2, 'http://127.0.0.1:" + partner.getAddress().getPort() + "'");
        // orElseThrow stops the setup if seed.sql has no version 1 kioskCook row. The file holds
        // only the rewritten row (version 2, local URL) and is listed after seed.sql below, so it
        // is loaded after the seed.
        Path sql = Files.writeString(Files.createTempFile("cook-partner", ".sql"), row);
        sql.toFile().deleteOnExit();
        // Names this machine kioskCook, the name in the rows filtered above; stop clears it again.
        System.setProperty("hostname.override", "kioskCook");
        // Arguments override the datasource with an in-memory database named cookApp, take a
        // random web port, and load seed.sql first and the temporary row second.
        context = new SpringApplicationBuilder(CookStarter.class).run("--spring.datasource.url=jdbc:hsqldb:mem:cookApp",
                "--server.port=0", "--spring.sql.init.data-locations=classpath:db/seed.sql,file:" + sql);
        orders = context.getBean(OrderService.class);
        finished = context.getBean(FinishedItemService.class);
        // Saved before the screen starts, so the first poll already finds categories and products.
        saveCatalogue();

        try {
            // startup throws IllegalStateException when the toolkit is already running in this
            // JVM; that case is ignored so either test class can run first.
            Platform.startup(() -> { });
        } catch (IllegalStateException alreadyStarted) {
            // another test class started JavaFX
        }
        // Without this, closing the last window (the stage in stop, the second screen in one test)
        // would end the toolkit for later test classes.
        Platform.setImplicitExit(false);
        CookApp app = new CookApp();
        // CookApp's start reads springContext; setting it by hand gives it this context with the
        // overrides above, and init is never called.
        field(CookApp.class, "springContext").set(app, context);
        // start must run on the FX thread; fx blocks until it returns or 10 s pass.
        fx(() -> {
            stage = new Stage();
            app.start(stage);
            return null;
        });
        controller = (CookController) field(CookApp.class, "cookController").get(app);
        // Looked up by FXML id once; the scene keeps these same nodes for the whole run.
        tiles = (FlowPane) stage.getScene().lookup("#mainFlowPane");
        topPanel = (HBox) stage.getScene().lookup("#topPanel");
    }

    /**
     * Categories 1, 2, 3 and 5 get cook positions 1, 2, 3 and 0. The display serves positions 1
     * and 2, so lemonade (category 3) and the menu (category 5) never get tiles of their own.
     */
    static void saveCatalogue() {
        CategoryService categories = context.getBean(CategoryService.class);
        Stream.of(new int[] {1, 1}, new int[] {2, 2}, new int[] {3, 3}, new int[] {5, 0}).forEach(c -> {
            Category category = new Category();
            category.setId(c[0]);
            category.setName("C" + c[0]);
            category.setCookPosition(c[1]);
            categories.save(category);
        });
        IngredientService ingredients = context.getBean(IngredientService.class);
        sauce = new Ingredient("1", "Rajčatová omáčka-tomato", "g", null, null, null, false, true);
        parmesan = new Ingredient("2", "Parmazán", "g", null, null, null, false, true);
        Ingredient broth = new Ingredient("6", "Zeleninový vývar", "ml", "naběračka", 300.0, null, false, true);
        // Salt is the only ingredient with false as last argument, and the spaghetti tile is
        // expected to show no box for it.
        Ingredient salt = new Ingredient("8", "Sůl", "g", null, null, null, false, false);
        Ingredient pepper = new Ingredient("9", "Chilli", "g", null, null, null, false, true);
        Stream.of(sauce, parmesan, broth, salt, pepper).forEach(ingredients::save);
        // Composition amounts reach the tile as written: 120.0 of sauce shows as "120 g", 1.0 of
        // broth as "1 naběračka".
        spaghetti = product("SPAG", "Špagety Pomodoro", 1, new CompositionItem(null, sauce, 120.0),
                new CompositionItem(null, parmesan, 15.0), new CompositionItem(null, salt, 1.0));
        soup = product("SOUP", "Minestrone", 2, new CompositionItem(null, broth, 1.0));
        lemonade = product("LEMO", "Citronová limonáda", 3);
        chilli = product("CHILLI", "Extra chilli", 1, new CompositionItem(null, pepper, 5.0));
        // No composition; used as the parent whose sub-items get tiles.
        menu = product("MENU", "Menu", 5);
    }

    static Product product(String id, String name, int category, CompositionItem... composition) {
        Product product = new Product();
        product.setId(id);
        product.setName(name);
        // The monitor name is the upper-cased name, yet tiles show "Š. Pomodoro", so the
        // shortening comes from the display.
        product.setCookMonitorName(name.toUpperCase());
        product.setCategory(category);
        product.setActualPrice(100.0);
        // Copied into an ArrayList because List.of gives a fixed list.
        product.setIngredients(new ArrayList<>(List.of(composition)));
        ProductService products = context.getBean(ProductService.class);
        products.save(product);
        return products.findById(id);
    }

    @AfterEach
    void clearOrders() throws Exception {
        // Goes straight to the repository, then waits until the display's polling has removed
        // every tile; finished items are kept.
        context.getBean(OrderRepository.class).deleteAll();
        awaitTiles(0);
    }

    @AfterAll
    static void stop() throws Exception {
        ((Timer) field(CookController.class, "timer").get(controller)).cancel();
        fx(() -> {
            stage.close();
            return null;
        });
        context.close();
        partner.stop(0);
        System.clearProperty("hostname.override");
    }

    @Test
    void startShowsTheScreenSizedAndPlacedFromCookConfig() throws Exception {
        // Size and position come from the cook config rows in the seed: 1280 by 800 at the top
        // left corner.
        assertEquals(List.of(1280.0, 800.0, 0.0, 0.0), List.of(stage.getWidth(), stage.getHeight(), stage.getX(), stage.getY()));
        assertEquals("Spagetka cook master v0.0.1", stage.getTitle());
        // Three children; the second-screen test uses the first as stopwatch and the second as
        // clock.
        assertEquals(3, topPanel.getChildren().size());
        assertTrue(stage.isShowing());
    }

    @Test
    void dueOrderShowsColouredTilesWithIngredientsAndUnits() throws Exception {
        save(ORDER_TYPE.PERSONAL_HERE, 60, item(soup, 1));
        save(ORDER_TYPE.PERSONAL_HERE, 5, item(spaghetti, 1));
        // Appears once the spaghetti is shown; the sleep below gives later polls the chance to
        // wrongly add the soup.
        awaitTiles(1);
        // 15 minutes ahead at most: the soup due in an hour is not shown yet
        Thread.sleep(2500);
        assertEquals(List.of("Š. Pomodoro"), fx(() -> tiles.getChildren().stream().map(t -> texts(t).get(0)).toList()));
        assertTrue(fx(() -> tiles.getChildren().get(0).getStyle()).contains("-fx-background-color: #f6c667"));
        // the part of a name before "-", shortened "omáčka"; no row for an ingredient the cook does not see
        assertEquals(Set.of(List.of("Rajčatová om.", "120 g", "N/A"), List.of("Parmazán", "15 g", "N/A")), fx(() -> boxes(tiles.getChildren().get(0))));
    }

    @Test
    void firstShownOrderIsTakenIntoPreparationAndPostedToThePartner() throws Exception {
        // Cleared so that only posts made for this order can match.
        partnerPosts.clear();
        // an online order is schedulable, so the sound is tried too (no audio device here)
        Order order = save(ORDER_TYPE.ONLINE, 5, item(soup, 1));
        awaitTiles(1);
        // Showing the order moved it from CONFIRMED, as saved, to PREPARING.
        assertEquals(ORDER_STATUS.PREPARING, orders.findById(order.getId()).getOrderStatus());
        await(() -> partnerPosts.stream().anyMatch(p -> p.startsWith("POST /api/orders ")
                && p.contains(order.getId()) && p.contains("\"orderStatus\":\"PREPARING\"")));
        assertEquals(Set.of(List.of("Zeleninový vývar", "1 naběračka", "N/A")), fx(() -> boxes(tiles.getChildren().get(0))));
    }

    @Test
    void clickOnATileFinishesTheUnitForGood() throws Exception {
        // Quantity 1 each, so one tile per item.
        Order order = save(ORDER_TYPE.PERSONAL_HERE, 5, item(spaghetti, 1), item(soup, 1));
        awaitTiles(2);
        fx(() -> {
            click(tiles.getChildren().stream().filter(t -> texts(t).get(0).equals("Š. Pomodoro")).findFirst().orElseThrow());
            return null;
        });
        // Read right after the click with no poll in between: the tile goes at once.
        assertEquals(1, fx(() -> tiles.getChildren().size()));
        // With quantity 1 the finished row is stored under the bare item id, unlike the unit-index
        // ids in the test with quantity 3.
        assertTrue(finished.existsById(order.getOrderItems().stream().filter(i -> i.getMainProduct().getId().equals("SPAG")).findFirst().orElseThrow().getId()));
        // Later polls must not bring the finished spaghetti back.
        Thread.sleep(2500);
        assertEquals(List.of("Minestrone"), fx(() -> tiles.getChildren().stream().map(t -> texts(t).get(0)).toList()));
    }

    @Test
    void sameMealAddonIsDrawnInsideItsParentsFirstTiles() throws Exception {
        OrderItem parent = item(spaghetti, 2);
        OrderItem addon = item(chilli, 1);
        addon.setAddon(true);
        addon.setAddToSameMeal(true);
        addon.setParentOrderItem(parent);
        save(ORDER_TYPE.PERSONAL_HERE, 5, parent, addon);
        // Parent quantity 2 gives two tiles and the same-meal add-on no tile of its own; its box
        // sits only in the first tile.
        awaitTiles(2);
        List<String> first = fx(() -> texts(tiles.getChildren().get(0)));
        assertEquals(List.of("Chilli", "5 g", "N/A"), first.subList(first.size() - 3, first.size()));
        assertFalse(fx(() -> texts(tiles.getChildren().get(1))).contains("Chilli"));
    }

    @Test
    void locationHintIsTheSoonestExpiringStockWithEnoughQuantity() throws Exception {
        StockItemService stock = context.getBean(StockItemService.class);
        // Sauce lots as location, quantity, days to expiry. The spaghetti needs 120 g, so
        // TOO-LITTLE (100) is skipped though it expires first, EXPIRED is past its date, and of
        // LATER and SOONEST the one expiring sooner wins.
        Object[][] items = {{"LATER", 1000.0, 9}, {"SOONEST", 500.0, 3}, {"TOO-LITTLE", 100.0, 1}, {"EXPIRED", 1000.0, -1}};
        for (Object[] s : items) {
            StockItem item = new StockItem();
            item.setIngredient(sauce);
            item.setLocation((String) s[0]);
            item.setQuantity((Double) s[1]);
            item.setExpirationDate(LocalDate.now().plusDays((Integer) s[2]));
            stock.save(item);
        }
        save(ORDER_TYPE.PERSONAL_HERE, 5, item(spaghetti, 1));
        awaitTiles(1);
        // Parmesan has no stock, so its hint is N/A.
        assertEquals(Set.of(List.of("Rajčatová om.", "120 g", "SOONEST"), List.of("Parmazán", "15 g", "N/A")), fx(() -> boxes(tiles.getChildren().get(0))));
    }

    @Test
    void topPanelStopwatchesClockAndStalePollWarning() throws Exception {
        // a second screen of its own, whose poll is stopped so its last successful poll can age
        FXMLLoader loader = new FXMLLoader(CookApp.class.getResource("cook.fxml"));
        // Controllers for this load come from the Spring context, like the main screen's.
        loader.setControllerFactory(context::getBean);
        Stage second = fx(() -> {
            Parent root = loader.load();
            Stage s = new Stage();
            ((CookController) loader.getController()).setupStage(s);
            s.setScene(new Scene(root));
            return s;
        });
        CookController screen = loader.getController();
        ((Timer) field(CookController.class, "timer").get(screen)).cancel();
        HBox panel = (HBox) second.getScene().lookup("#topPanel");
        Label stopwatch = (Label) panel.getChildren().get(0);
        // Green background and an HH:mm:ss clock mean the screen is up.
        await(() -> fx(() -> panel.getStyle()).contains("#90EE90") && fx(() -> ((Label) panel.getChildren().get(1)).getText()).matches("\\d\\d:\\d\\d:\\d\\d"));

        // First click starts the stopwatch, second stops it (the text stays the same over 1.1 s),
        // third resets it to 0:00:00.
        fx(() -> { click(stopwatch); return null; });
        await(() -> fx(stopwatch::getText).equals("0:00:01"));
        fx(() -> { click(stopwatch); return null; });
        String stopped = fx(stopwatch::getText);
        Thread.sleep(1100);
        assertEquals(stopped, fx(stopwatch::getText));
        fx(() -> { click(stopwatch); return null; });
        await(() -> fx(stopwatch::getText).equals("0:00:00"));

        // lastUpdate 31 s in the past must turn the panel red.
        field(CookController.class, "lastUpdate").set(screen, LocalDateTime.now().minusSeconds(31));
        await(() -> fx(() -> panel.getStyle()).contains("#FF7F7F"));
        // The toolkit keeps running because implicit exit is off.
        fx(() -> { second.close(); return null; });
    }

    @Test
    void oneTilePerUnitAndPerSubItemOfEachParentUnitEachFinishedAlone() throws Exception {
        // Quantity 2 with two sub-items: one tile per sub-item per parent unit, 2 × 2 = 4. Adding
        // 2 plain spaghetti gives 6 tiles: 4 Pomodoro, 2 Minestrone.
        OrderItem menuItem = item(menu, 2);
        menuItem.setSubItems(new ArrayList<>(List.of(item(spaghetti, 1), item(soup, 1))));
        save(ORDER_TYPE.PERSONAL_HERE, 5, item(spaghetti, 2), menuItem);
        awaitTiles(6);
        assertEquals(Map.of("Š. Pomodoro", 4L, "Minestrone", 2L),
                fx(() -> tiles.getChildren().stream().collect(Collectors.groupingBy(t -> texts(t).get(0), Collectors.counting()))));
        fx(() -> {
            // One soup tile is finished; only that unit disappears, the other menu unit's soup
            // stays.
            click(tiles.getChildren().stream().filter(t -> texts(t).get(0).equals("Minestrone")).findFirst().orElseThrow());
            return null;
        });
        Thread.sleep(2500); // a poll or two
        assertEquals(Map.of("Š. Pomodoro", 4L, "Minestrone", 1L),
                fx(() -> tiles.getChildren().stream().collect(Collectors.groupingBy(t -> texts(t).get(0), Collectors.counting()))));
    }

    @Test
    void onlyCategoriesOfThisDisplaysServingPositionsGetTiles() throws Exception {
        // serving positions 1,2: the lemonade's category sits at position 3
        save(ORDER_TYPE.PERSONAL_HERE, 5, item(lemonade, 1), item(soup, 1));
        // The soup appears; the sleep gives polls time to wrongly add the lemonade.
        awaitTiles(1);
        Thread.sleep(2500);
        assertEquals(List.of("Minestrone"), fx(() -> tiles.getChildren().stream().map(t -> texts(t).get(0)).toList()));
    }

    @Test
    void eachUnitIsFinishedUnderItsItemIdWithTheUnitIndex() throws Exception {
        // Due in an hour, so the display does not show it while unit 1 is marked finished
        // beforehand.
        Order order = save(ORDER_TYPE.PERSONAL_HERE, 60, item(spaghetti, 3));
        String id = order.getOrderItems().get(0).getId();
        finished.save(new FinishedItem(id + "-1"));
        // Moving the due time to five minutes brings the order into view with unit 1 already done.
        order.setToBeFinishedDateTime(LocalDateTime.now().plusMinutes(5));
        orders.update(order, false);
        // Units 0 and 2 remain, in that order, so clicking the second tile must finish id-2 and
        // leave id-0.
        awaitTiles(2);
        fx(() -> {
            click(tiles.getChildren().get(1));
            return null;
        });
        assertTrue(finished.existsById(id + "-2"));
        assertFalse(finished.existsById(id + "-0"));
    }

    static OrderItem item(Product product, int quantity) {
        OrderItem item = new OrderItem(product);
        item.setQuantity(quantity);
        return item;
    }

    /**
     * All orders share number "1" and start as CONFIRMED cash orders. The reloaded copy is
     * returned because its items carry the ids that tests use for finished rows.
     */
    static Order save(ORDER_TYPE type, int dueInMinutes, OrderItem... items) {
        Order order = new Order();
        order.setId(UUID.randomUUID().toString());
        order.setOrderNumber("1");
        order.setCreationDateTime(LocalDateTime.now());
        order.setToBeFinishedDateTime(LocalDateTime.now().plusMinutes(dueInMinutes));
        order.setOrderType(type);
        order.setOrderStatus(ORDER_STATUS.CONFIRMED);
        order.setPaymentMethod(PAYMENT_METHOD.CASH);
        order.setOrderItems(List.of(items));
        // The second argument is false in every call here.
        orders.update(order, false);
        return orders.findById(order.getId());
    }

    /** The texts of the labels in a tile, in screen order. */
    static List<String> texts(Node node) {
        List<String> texts = new ArrayList<>();
        // Depth-first, so the first text of a tile is the product name that tests group and filter
        // by.
        if (node instanceof Label label) {
            texts.add(label.getText());
        } else if (node instanceof Parent parent) {
            parent.getChildrenUnmodifiable().forEach(child -> texts.addAll(texts(child)));
        }
        return texts;
    }

    /** The label texts of each ingredient box of a tile (their order comes from the database). */
    static Set<List<String>> boxes(Node tile) {
        // Takes the tile's second child as the box container; each box becomes its name, amount
        // and location hint, e.g. ["Parmazán", "15 g", "N/A"].
        return ((Parent) ((Parent) tile).getChildrenUnmodifiable().get(1)).getChildrenUnmodifiable().stream()
                .map(CookAppTest::texts).collect(Collectors.toSet());
    }

    static void click(Node node) {
        // A single primary-button click at 0,0 with click count 1, fired at the node without press
        // or release. Must run on the FX thread, so every caller wraps it in fx.
        node.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
                false, false, false, false, true, false, false, false, false, false, null));
    }

    static void awaitTiles(int count) throws Exception {
        // The size is read on the FX thread on each try.
        await(() -> fx(() -> tiles.getChildren().size()) == count);
    }

    static void await(Callable<Boolean> condition) throws Exception {
        // Checks every 100 ms; fail throws once 10 s have passed without the condition being true.
        for (long end = System.currentTimeMillis() + 10_000; !condition.call(); Thread.sleep(100)) {
            if (System.currentTimeMillis() > end) {
                fail("condition not met within 10 s");
            }
        }
    }

    /**
     * Must not be called from the FX thread: the task would queue behind the caller and get would
     * time out after 10 s. Exceptions from the call come back wrapped in ExecutionException.
     */
    static <T> T fx(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        Platform.runLater(task);
        return task.get(10, TimeUnit.SECONDS);
    }

    static Field field(Class<?> type, String name) throws NoSuchFieldException {
        // setAccessible lets the test read and set private fields such as springContext, timer and
        // lastUpdate.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
