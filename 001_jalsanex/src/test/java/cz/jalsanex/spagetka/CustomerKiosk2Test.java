package cz.jalsanex.spagetka;

import static cz.jalsanex.spagetka.CustomerKioskTest.cfg;
import static cz.jalsanex.spagetka.CustomerKioskTest.click;
import static cz.jalsanex.spagetka.CustomerKioskTest.find;
import static cz.jalsanex.spagetka.CustomerKioskTest.fx;
import static cz.jalsanex.spagetka.CustomerKioskTest.has;
import static cz.jalsanex.spagetka.CustomerKioskTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import cz.jalsanex.spagetka.utils.ApplicationContextUtils;

import java.util.List;

import javafx.scene.Parent;
import javafx.scene.control.Labeled;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The second customer kiosk, kioskOrder2, from CustomerApp's start with CustomerKioskTest's stand-ins. Its seed row
 * keeps the offer in memory (always_fetch_from_db FALSE), which the welcome pane refreshes from the database.
 */
class CustomerKiosk2Test {

    @BeforeAll
    static void startKiosk() throws Exception {
        CustomerKioskTest.start("kioskOrder2");
    }

    @AfterAll
    static void stop() {
        CustomerKioskTest.stop();
    }

    @Test
    void welcomePaneRefreshesTheOfferFromTheDatabaseAfterTheInterval() {
        waitFor(() -> has("#welcomeMainAnchorPane") || find("#startButton").isVisible(), "loading finished");
        if (!has("#welcomeMainAnchorPane")) {
            click(find("#startButton")); // no receipt printer's queue on this machine
        }
        waitFor(() -> has("#welcomeMainAnchorPane"), "main screen");
        assertFalse(cfg().isAlwaysFetchFromDB());
        ApplicationContextUtils.getApplicationContext().getBean(JdbcTemplate.class)
                .update("UPDATE categories SET name = ? WHERE name = ?", "Polévky dne", "Polévky");
        cfg().setOfferRefreshIntervalSeconds(1); // instead of the 60 s the kiosk starts with
        waitFor(() -> categories().contains("Polévky dne"), "the refreshed offer");
        assertEquals(List.of("Špagety", "Polévky dne", "Limonády", "Káva", "Fusilli", "Zmrzlina", "Dárkové poukazy"), categories());
    }

    static List<String> categories() {
        return fx(() -> ((Parent) find("#menuButtonsVBox")).getChildrenUnmodifiable().stream().map(n -> ((Labeled) n).getText()).toList());
    }
}
