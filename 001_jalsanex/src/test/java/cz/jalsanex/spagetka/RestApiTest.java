/*
 * Exercises the cook program's REST API end to end. A JDK HttpServer on loopback plays the
 * partner, a Spring context is started from CookStarter on a random port against an in-memory
 * HSQLDB, and java.net.http sends real requests to it. start seeds an ingredient, a stock item and
 * an order that later payloads point to, and stop tears everything down. All tests share one
 * context and database, so the objects they create carry distinct ids, names or timestamps, and
 * idOf finds them by those markers. ok checks for 200 and hands back the body, which most
 * assertions search as text.
 */
package cz.jalsanex.spagetka;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;

import cz.jalsanex.spagetka.models.InventoryCheckReportItem;
import cz.jalsanex.spagetka.models.config.CommonConfig;
import cz.jalsanex.spagetka.service.InventoryCheckReportItemsService;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;

/** The REST API as the cook program serves it over HTTP, against an in-memory database and a local partner. */
class RestApiTest {

    /**
     * Sent as x-api-key by the three-argument call. Because ok asserts 200 on those calls, the
     * running app must accept this key, while keyIsRequired checks that a missing or different key
     * gets 403.
     */
    static final String KEY = "dev-partner-key";
    /**
     * A shared ISO timestamp for payloads whose time is not itself under test.
     */
    static final String AT = "2025-03-01T10:00:00";
    /**
     * Canned partner responses keyed by request path. updateDataLoadsThePartnerCatalogue expects
     * category 40 and ingredient BAZALKA to arrive from here.
     */
    static final Map<String, String> PARTNER = Map.of(
            "/api/categories", "[{\"id\":40,\"name\":\"Z partnera\",\"imageFilePath\":\"images/a.png\",\"cook_position\":2}]",
            "/api/ingredients", "[{\"id\":\"BAZALKA\",\"name\":\"Bazalka\",\"unit\":\"g\"}]",
            "/api/info", "{\"id\":\"K1\",\"name\":\"Test\",\"lang\":\"cs-CZ\",\"currency\":{\"iso\":\"CZK\"},\"receipt\":{\"header\":[],\"footer\":\"\"}}");
    static HttpServer partner;
    /**
     * The id the app gave the stock item seeded in start. stockMovementLogs payloads need it
     * because the posted stock item carried none.
     */
    static String stockId;
    static ConfigurableApplicationContext context;
    /**
     * Root URL of the running app, set once the embedded server has chosen its port.
     */
    static String base;

    @BeforeAll
    static void start() throws Exception {
        // Port 0 lets the OS choose a free port, and backlog 0 takes the system default.
        partner = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        partner.createContext("/", ex -> {
            // Worked cases: /api/info gets its canned object, /api/products is not in the map but
            // starts with /api so it gets "[]", and /other gets null, which becomes a 404 below.
            String body = PARTNER.getOrDefault(ex.getRequestURI().getPath(), ex.getRequestURI().getPath().startsWith("/api") ? "[]" : null);
            byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().add("Content-Type", "application/json");
            // A length of -1 tells HttpServer that no body follows, so the 404 carries none. Every
            // 200 has bytes, since even "[]" is two bytes long.
            ex.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        partner.start();
        String partnerUrl = "http://127.0.0.1:" + partner.getAddress().getPort();
        // Set before the context starts, so it is in place while the app starts up. stop clears it
        // because system properties are JVM-wide.
        System.setProperty("hostname.override", "kioskCook");
        // The partner address comes from the common_config row; here it is pointed at the local partner once read.
        context = new SpringApplicationBuilder(CookStarter.class)
                .initializers(c -> c.getBeanFactory().addBeanPostProcessor(new BeanPostProcessor() {
                    @Override
                    public Object postProcessAfterInitialization(Object bean, String name) {
                        // Matches the bean by name and returns the same instance, so every later
                        // user of commonConfig sees the local partner URL.
                        // postProcessAfterInitialization runs for each bean once its own
                        // initialization is done.
                        if (name.equals("commonConfig")) ((CommonConfig) bean).getRestClientConfig().setBaseUrl(partnerUrl);
                        return bean;
                    }
                }))
                .run("--spring.datasource.url=jdbc:hsqldb:mem:restApi", "--server.port=0");
        // With --server.port=0, Spring Boot picks a random port and publishes it as
        // local.server.port once the web server has started.
        base = "http://localhost:" + context.getEnvironment().getProperty("local.server.port");
        // What the groups below refer to: an ingredient, a stock item and an order, each posted as a list.
        ok(call("POST", "/ingredients", "[{\"id\":\"SUL\",\"name\":\"Sůl\",\"unit\":\"g\"}]"));
        // The expiration uses a space between date and time, unlike the ISO T form the other
        // timestamps use.
        ok(call("POST", "/stockItems", "[{\"ingredientId\":\"SUL\",\"quantity\":5.0,\"location\":\"Sklad\",\"expiration\":\"2030-01-01 00:00:00\"}]"));
        // No other stock item in these tests carries "Sklad" (the parameterized group uses Sklep
        // and Lednice), so the substring match in idOf finds this one.
        stockId = idOf("/stockItems", "Sklad");
        // Receipts and returns below point their orderId at BASE, and the orders test expects BASE
        // in the full listing.
        ok(call("POST", "/orders", "[" + order("BASE", "2025-01-01T10:00:00", "x") + "]"));
    }

    /** The id of the listed object that carries the marker: some groups store ids of their own, not the posted ones. */
    static String idOf(String path, String marker) throws Exception {
        // Reads the whole listing as a JSON array and compares each node's serialized text, so the
        // marker may match anywhere in the object. The first match wins.
        for (JsonNode node : new ObjectMapper().readTree(ok(call("GET", path, null)))) {
            if (node.toString().contains(marker)) return node.get("id").asText();
        }
        // A null result is how the tests check that a deleted or filtered-out object is gone.
        return null;
    }

    @AfterAll
    static void stop() {
        context.close();
        partner.stop(0);
        System.clearProperty("hostname.override");
    }

    /** A null key sends no x-api-key header. */
    static HttpResponse<String> call(String method, String path, String body, String key) throws Exception {
        // Content-Type is sent even on bodiless GET and DELETE requests, and noBody lets every
        // verb go through the same method call.
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(base + path)).header("Content-Type", "application/json")
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
        if (key != null) request.header("x-api-key", key);
        // A fresh client is built per request, and send blocks until the whole body has been read
        // as a string.
        return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    static HttpResponse<String> call(String method, String path, String body) throws Exception {
        return call(method, path, body, KEY);
    }

    static String ok(HttpResponse<String> response) {
        // The failure message carries the URI and body, so a failing step shows what the server
        // answered.
        assertEquals(200, response.statusCode(), response.uri() + " " + response.body());
        return response.body();
    }

    /** An order as OrderDTO writes one: no delivery address, -1 for no user. */
    static String order(String id, String created, String firstName) {
        // Both time fields get the same value, and the one item's id is the order id plus "-1" (O1
        // gives O1-1). Single quotes become double quotes after formatting, so an argument
        // containing a single quote would be altered too.
        return ("{'id':'%s','customerFirstName':'%s','orderType':'PERSONAL_HERE','orderStatus':'CONFIRMED','paymentMethod':'CASH',"
                + "'creationDateTime':'%s','toBeFinishedDateTime':'%s','subTotalPrice':0,'discount':0,'totalPrice':0,'tipAmount':0,"
                + "'deliveryCost':0,'userConfirmedId':-1,'userFinishedId':-1,'orderItems':[{'id':'%s-1','mainProductId':'FORK','affix':'',"
                + "'discount':0,'subTotalPrice':0,'finalPrice':0,'quantity':1}]}").formatted(id, firstName, created, created, id).replace('\'', '"');
    }

    @Test
    void healthcheckAnswersWithoutKey() throws Exception {
        // The body is compared whole, and the null key means the request has no key header at all.
        assertEquals("OK", ok(call("GET", "/healthcheck", null, null)));
    }

    @Test
    void ordersAreListedFetchedCreatedReplacedAndDeleted() throws Exception {
        // Two orders go in one list, then one goes as a bare object, so /orders must accept both
        // shapes.
        ok(call("POST", "/orders", "[" + order("O1", AT, "Jan") + "," + order("O2", "2025-03-05T10:00:00", "Eva") + "]"));
        ok(call("POST", "/orders", order("O3", "2025-03-07T10:00:00", "Ota")));
        String all = ok(call("GET", "/orders", null));
        // BASE, posted in start, shows that the listing includes data beyond this test's own.
        assertTrue(all.contains("\"O1\"") && all.contains("\"O2\"") && all.contains("\"O3\"") && all.contains("\"BASE\""), all);
        String o1 = ok(call("GET", "/orders/O1", null));
        assertTrue(o1.contains("\"Jan\""), o1);
        assertEquals(404, call("GET", "/orders/NONE", null).statusCode());

        // Replaced by the order as this API wrote it (no address, -1 for no user).
        ok(call("PUT", "/orders/O1", o1.replace("\"Jan\"", "\"Petr\"")));
        assertTrue(ok(call("GET", "/orders/O1", null)).contains("\"Petr\""));
        ok(call("DELETE", "/orders/O1", null));
        assertEquals(404, call("GET", "/orders/O1", null).statusCode());
        // A second delete of the same id also answers 404.
        assertEquals(404, call("DELETE", "/orders/O1", null).statusCode());
    }

    @Test
    void menuOrderIsStoredWithItsSubItems() throws Exception {
        String subItem = ",'subItems':[{'id':'O6-1-1','mainProductId':'SPOON','affix':'','discount':0,'subTotalPrice':0,'finalPrice':0,'quantity':1}]";
        // Only the template's single item ends in "quantity":1}, so the replace inserts subItems
        // inside that item. The sub item's id, O6-1-1, extends the item id O6-1.
        ok(call("POST", "/orders", order("O6", AT, "Ivo").replace("\"quantity\":1}", "\"quantity\":1" + subItem.replace('\'', '"') + "}")));
        String stored = ok(call("GET", "/orders/O6", null));
        assertTrue(stored.contains("\"subItems\":[{") && stored.contains("\"mainProductId\":\"SPOON\""), stored);
        // An item that names its additional products without sub items keeps them.
        ok(call("POST", "/orders", order("O7", AT, "Ivo").replace("\"quantity\":1}", "\"quantity\":1,\"additionalProductsIds\":[\"SPOON\"]}")));
        stored = ok(call("GET", "/orders/O7", null));
        assertTrue(stored.contains("\"additionalProductsIds\":[\"SPOON\"]"), stored);
    }

    /** Each group: create one object (not in a list), find it listed, fetch, replace and delete it. STOCK stands for the stock item's id. */
    @ParameterizedTest
    @CsvSource(delimiter = '|', quoteCharacter = '"', value = {
            "/categories        | {'id':50,'name':'%s','cook_position':1}                                                | Polévky | Saláty",
            "/ingredients       | {'id':'I9','name':'%s','unit':'g'}                                                     | Pepř    | Kmín",
            "/products          | {'id':'P9','name':'%s','category':13,'composition':[],'variants':[],'categoriesVariants':[],'alergens':[],'tags':[],'actualPrice':10.0,'vatPercent':12.0,'isPackaging':false} | Čaj | Káva",
            "/productsGroups    | {'id':'G9','title':'%s','productIds':['FORK']}                                         | Příbor  | Nádobí",
            "/menuOptions       | {'id':'M9','mainProductId':'FORK','price':99.0,'name':'%s','allowedAtKiosk':true}      | Menu A  | Menu B",
            "/recipeSteps       | {'id':'R9','productId':'FORK','stepOrder':1,'ingredientId':'SUL','quantity':1.0,'preparationType':'%s'} | BOIL | FRY",
            "/receipts          | {'orderId':'BASE','header':[],'dateTime':'2025-03-01T10:00:00','location':'%s','receiptItems':[],'totalAmount':0,'totalAmountAfterRounding':0,'baseAmount':0,'vatAmount':0,'vatAmounts':[],'paymentMethod':'CASH','userCreatedId':10,'tipAmount':0} | Praha | Brno",
            "/returns           | {'orderId':'BASE','amount':5.0,'reason':'%s','timestamp':'2025-03-01T10:00:00','returnType':'CASH','approved':true,'issued':false} | Studené | Pozdě",
            "/stockItems        | {'ingredientId':'SUL','quantity':2.0,'location':'%s','expiration':'2030-01-01 00:00:00'} | Sklep | Lednice",
            "/stockMovementLogs | {'stockItemId':'STOCK','stockMovementAction':'ADDED','quantity':1.0,'timestamp':'%s'}  | 2025-03-01T10:00:01 | 2025-03-01T10:00:02",
            "/attendanceLogs    | {'userId':10,'attendanceAction':'IN','timestamp':'%s'}                                 | 2025-03-01T10:00:03 | 2025-03-01T10:00:04",
    })
    void groupIsListedFetchedCreatedReplacedAndDeleted(String path, String body, String first, String second) throws Exception {
        // The CSV uses '|' as its delimiter and '"' as its quote, so the single quotes in these
        // bodies survive as literal text and are turned into double quotes here. STOCK is swapped
        // for the seeded id before %s is filled, and JUnit trims the padding around each column.
        String json = body.replace('\'', '"').replace("STOCK", stockId);
        String created = ok(call("POST", path, json.formatted(first)));
        // A POST of one bare object still answers with a list that holds the stored object.
        assertTrue(created.startsWith("[") && created.contains(first), created);
        // The id is looked up rather than read from the payload, since receipts, returns, stock
        // items and logs are posted without one.
        String id = idOf(path, first);
        assertNotNull(id, path);
        assertTrue(ok(call("GET", path + "/" + id, null)).contains(first));
        ok(call("PUT", path + "/" + id, json.formatted(second)));
        assertTrue(ok(call("GET", path + "/" + id, null)).contains(second));
        ok(call("DELETE", path + "/" + id, null));
        // Checking for the second value shows that the replaced version itself is gone.
        assertNull(idOf(path, second));
    }

    @Test
    void inventoryCheckReportsAreListedAndFetched() throws Exception {
        // Inventory reports are stored through the service bean, and the API is exercised only for
        // listing and fetching.
        InventoryCheckReportItemsService reports = context.getBean(InventoryCheckReportItemsService.class);
        reports.save(new InventoryCheckReportItem(null, LocalDateTime.parse(AT), null, "QR1", 5.0, 3.0, null, -2.0, "Sklep", null));
        reports.save(new InventoryCheckReportItem(null, LocalDateTime.parse(AT), null, "QR0", 0.0, 0.0, null, 0.0, "Sklep", null));
        assertNull(idOf("/inventoryCheckReports", "QR0")); // a check that found and left nothing is not listed
        String id = idOf("/inventoryCheckReports", "QR1");
        assertTrue(ok(call("GET", "/inventoryCheckReports/" + id, null)).contains("QR1"));
        assertEquals(404, call("GET", "/inventoryCheckReports/NONE", null).statusCode());
    }

    /** Bounds in ISO form (yyyy-MM-ddTHH:mm:ss), the only form FormatUtils.parseDateTime reads. Each object is found by its time. */
    @ParameterizedTest
    @CsvSource({"/orders, 2025-06-01T10:00:11", "/receipts, 2025-06-01T10:00:12", "/stockMovementLogs, 2025-06-01T10:00:13",
            "/attendanceLogs, 2025-06-01T10:00:14", "/inventoryCheckReports, 2025-06-01T10:00:15"})
    void listsKeepOnlyWhatFallsBetweenTheDateBounds(String path, String at) throws Exception {
        // Each case fills the payload's time field from at. inventoryCheckReports falls through to
        // default and is saved through the service instead.
        String body = switch (path) {
            case "/orders" -> order("O5", at, "Eva");
            case "/receipts" -> "{'orderId':'BASE','header':[],'dateTime':'%s','receiptItems':[],'totalAmount':0,'totalAmountAfterRounding':0,"
                    + "'baseAmount':0,'vatAmount':0,'vatAmounts':[],'paymentMethod':'CASH','userCreatedId':10}";
            case "/stockMovementLogs" -> "{'stockItemId':'" + stockId + "','stockMovementAction':'ADDED','quantity':1.0,'timestamp':'%s'}";
            case "/attendanceLogs" -> "{'userId':10,'attendanceAction':'OUT','timestamp':'%s'}";
            default -> null;
        };
        if (body == null) {
            context.getBean(InventoryCheckReportItemsService.class)
                    .save(new InventoryCheckReportItem(null, LocalDateTime.parse(at), null, "QR2", 5.0, 4.0, null, -1.0, "Sklep", null));
        } else {
            ok(call("POST", path, body.formatted(at).replace('\'', '"')));
        }
        LocalDateTime t = LocalDateTime.parse(at);
        // Worked example: at 2025-06-01T10:00:11 gives the bounds 2025-06-01T09:00:11 and
        // 2025-06-01T11:00:11. LocalDateTime.toString drops zero seconds, so the nonzero seconds
        // in every at keep the bounds in full yyyy-MM-ddTHH:mm:ss form.
        String before = t.minusHours(1).toString(), after = t.plusHours(1).toString();
        // The object must appear with both bounds and with only an upper bound. It must be absent
        // when the lower bound is after it or the upper bound is before it, judged by the at text
        // in the response.
        assertTrue(ok(call("GET", path + "?fromDateTime=" + before + "&toDateTime=" + after, null)).contains(at));
        assertTrue(ok(call("GET", path + "?toDateTime=" + after, null)).contains(at));
        assertFalse(ok(call("GET", path + "?fromDateTime=" + after, null)).contains(at));
        assertFalse(ok(call("GET", path + "?toDateTime=" + before, null)).contains(at));
    }

    @Test
    void keyIsRequired() throws Exception {
        // Covers reading, creating, deleting and the control endpoint. POST sends an empty list so
        // its body is well formed.
        for (String[] call : new String[][] {{"GET", "/orders"}, {"GET", "/categories"}, {"POST", "/attendanceLogs"}, {"DELETE", "/stockItems/X"},
                {"GET", "/control/updateData"}}) {
            // A missing header and a wrong key must both give 403, even for /stockItems/X, whose
            // id does not exist.
            assertEquals(403, call(call[0], call[1], call[0].equals("POST") ? "[]" : null, null).statusCode(), call[1]);
            assertEquals(403, call(call[0], call[1], call[0].equals("POST") ? "[]" : null, "wrong").statusCode(), call[1]);
        }
    }

    @Test
    void updateDataLoadsThePartnerCatalogue() throws Exception {
        // The endpoint answers with plain text once the load is done, after which the partner's
        // data is readable through the normal API under the partner's ids.
        assertEquals("Update finished.", ok(call("GET", "/control/updateData", null)));
        assertTrue(ok(call("GET", "/categories/40", null)).contains("Z partnera"));
        assertTrue(ok(call("GET", "/ingredients/BAZALKA", null)).contains("Bazalka"));
    }
}
