/*
 * Lombok data holder for one kiosk's monitoring snapshot, with its stages, version, logged-in
 * cashier and order counts.
 */
package cz.jalsanex.spagetka.service.monitoring.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class MonitoringData {

    private String kioskName;
    private long timestamp;
    /**
     * Starts empty so addKioskStage can append without a null check.
     */
    private List<KioskStage> kioskStageList = new ArrayList<>();
    private String version;
    private boolean userLoggedIn;
    private String userId;
    private int confirmedOrdersQuantity;
    private int pendingOrdersQuantity;

    public void addKioskStage(KioskStage kioskStage) {
        this.kioskStageList.add(kioskStage);
    }
}
