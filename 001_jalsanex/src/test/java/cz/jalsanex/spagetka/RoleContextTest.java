package cz.jalsanex.spagetka;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cz.jalsanex.spagetka.models.config.BaseConfig;
import cz.jalsanex.spagetka.models.config.Config;
import cz.jalsanex.spagetka.utils.HostUtils;
import cz.jalsanex.starter.CustomerStarter;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;

/** Each program's own context, against an in-memory database with the schema and seed. */
class RoleContextTest {

    private ConfigurableApplicationContext context;

    static ConfigurableApplicationContext start(Class<?> starter, String hostname) {
        System.setProperty("hostname.override", hostname);
        // Given as arguments: default properties would lose to application.properties.
        return new SpringApplicationBuilder(starter)
                .run("--spring.datasource.url=jdbc:hsqldb:mem:" + hostname, "--server.port=0");
    }

    @AfterEach
    void close() {
        if (context != null) {
            context.close();
        }
        System.clearProperty("hostname.override");
    }

    @ParameterizedTest
    @CsvSource({"kioskCashier, Pokladna", "kioskCook, Kuchyně", "kioskOrder1, Kiosek 1"})
    void programStartsWithItsRoleConfig(String hostname, String kioskName) {
        Class<?> starter = switch (hostname) {
            case "kioskCashier" -> CashierApp.class;
            case "kioskCook" -> CookStarter.class;
            default -> CustomerStarter.class;
        };
        context = start(starter, hostname);
        Config config = context.getBean(Config.class);

        List<Function<Config, BaseConfig>> sections = List.of(Config::getCashier, Config::getCook, Config::getCustomer);
        BaseConfig selected = config.getSelectedConfig();
        assertNotNull(selected);
        assertEquals(1, sections.stream().filter(s -> s.apply(config) != null).count());
        assertSame(selected, sections.get(List.of("kioskCashier", "kioskCook", "kioskOrder1").indexOf(hostname)).apply(config));
        assertEquals(kioskName, config.getCommon().getKioskName());
        assertEquals(7, config.getCommon().getCountryPrefixes().size());
    }

    @Test
    void hostnameOutsideTheListIsRefused() throws Exception {
        assertTrue(HostUtils.isHostnameExist("kioskcook"));
        assertFalse(HostUtils.isHostnameExist("kioskOrder3"));
        // a name of the cook's pattern that is not in the list: the program logs the list and ends with 1
        Process cook = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"), "-Dhostname.override=kioskCook9",
                "-Dspring.datasource.url=jdbc:hsqldb:mem:kioskCook9", "-Dserver.port=0", CookStarter.class.getName())
                .redirectErrorStream(true).redirectOutput(Path.of("target/wrong-hostname.log").toFile()).start();
        try {
            assertTrue(cook.waitFor(60, TimeUnit.SECONDS), "still running");
            assertEquals(1, cook.exitValue());
            assertTrue(Files.readString(Path.of("target/wrong-hostname.log")).contains("Please choose a one value from a list"));
        } finally {
            cook.destroyForcibly();
        }
    }
}
