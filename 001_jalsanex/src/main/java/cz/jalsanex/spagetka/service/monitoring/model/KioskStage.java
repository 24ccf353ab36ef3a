/*
 * Lombok data holder for one kiosk stage's free disk space and computer reachability.
 */
package cz.jalsanex.spagetka.service.monitoring.model;

import lombok.Data;

@Data
public class KioskStage {

    private String kioskStageName;
    private String kioskName;
    private long freeSpaceMB;
    private String freeSpaceInPercent;
    private boolean computerIsReachable;
}
