/*
 * Fills monitoring data from the cashier controller's active configuration: whether a cashier is
 * logged in, their id, and the kiosk name.
 */
package cz.jalsanex.spagetka.service.monitoring.service;

import cz.jalsanex.spagetka.controllers.CashierController;
import cz.jalsanex.spagetka.models.User;
import cz.jalsanex.spagetka.service.monitoring.model.MonitoringData;

import javafx.beans.property.ObjectProperty;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CashierActiveConfigService {

    private final CashierController cashierController;

    @Autowired
    public CashierActiveConfigService(CashierController cashierController) {
        this.cashierController = cashierController;
    }

    /**
     * A missing user property and an empty one are handled the same way. Both mark the data
     * logged-out with an empty user id, so the two fields always agree.
     */
    public void serLoggedUserForKioskStage(MonitoringData data) {
        ObjectProperty<User> userProperty = cashierController.getActiveConfig().getLoggedInCashier();
        if (userProperty != null) {
            User user = userProperty.getValue();
            if (user != null) {
                data.setUserLoggedIn(true);
                data.setUserId(String.valueOf(user.getId()));
            } else {
                data.setUserLoggedIn(false);
                data.setUserId("");
            }
        } else {
            data.setUserLoggedIn(false);
            data.setUserId("");
        }
    }

    public String getKioskName() {
        // An empty configured name is replaced by a fixed placeholder. Otherwise getActiveConfig
        // and getKioskName are called a second time for the returned value.
        return cashierController.getActiveConfig().getKioskName().isEmpty()
                ? "No kiosk name"
                : cashierController.getActiveConfig().getKioskName();
    }
}
