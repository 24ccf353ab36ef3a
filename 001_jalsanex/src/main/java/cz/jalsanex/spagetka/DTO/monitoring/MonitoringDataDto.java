/*
 * Snapshot of one kiosk's status for monitoring. It holds the kiosk name, a timestamp, its stages
 * as a list of KioskStageDto, a version string, the logged-in user state and id, and counts of
 * confirmed and pending orders. The class only stores values; no field is checked or derived from
 * another.
 */
package cz.jalsanex.spagetka.DTO.monitoring;

import java.util.List;

public class MonitoringDataDto {
    private String kioskName;
    /**
     * Raw long with no unit fixed by this class, so producer and reader must agree on what it
     * counts.
     */
    private long timestamp;
    /**
     * The setter and constructor keep the caller's list reference and the getter returns it. Later
     * changes to that list show up in this object.
     */
    private List<KioskStageDto> kioskStageList;
    private String version;
    /**
     * Not tied to userId: nothing stops a userId being set while this flag is false, or the
     * reverse.
     */
    private boolean userLoggedIn;
    private String userId;
    /**
     * Plain ints that default to 0; negative values are accepted unchanged.
     */
    private int confirmedOrdersQuantity;
    private int pendingOrdersQuantity;

    public String getKioskName() {
        return kioskName;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public List<KioskStageDto> getKioskStageList() {
        return kioskStageList;
    }

    public String getVersion() {
        return version;
    }

    public boolean isUserLoggedIn() {
        return userLoggedIn;
    }

    public String getUserId() {
        return userId;
    }

    public int getConfirmedOrdersQuantity() {
        return confirmedOrdersQuantity;
    }

    public int getPendingOrdersQuantity() {
        return pendingOrdersQuantity;
    }

    public void setKioskName(final String kioskName) {
        this.kioskName = kioskName;
    }

    public void setTimestamp(final long timestamp) {
        this.timestamp = timestamp;
    }

    public void setKioskStageList(final List<KioskStageDto> kioskStageList) {
        this.kioskStageList = kioskStageList;
    }

    public void setVersion(final String version) {
        this.version = version;
    }

    public void setUserLoggedIn(final boolean userLoggedIn) {
        this.userLoggedIn = userLoggedIn;
    }

    public void setUserId(final String userId) {
        this.userId = userId;
    }

    public void setConfirmedOrdersQuantity(final int confirmedOrdersQuantity) {
        this.confirmedOrdersQuantity = confirmedOrdersQuantity;
    }

    public void setPendingOrdersQuantity(final int pendingOrdersQuantity) {
        this.pendingOrdersQuantity = pendingOrdersQuantity;
    }

    /**
     * Leaves references null, the timestamp and counts 0, and the login flag false.
     */
    public MonitoringDataDto() {
    }

    /**
     * The stage list goes in by reference, the same as through setKioskStageList.
     */
    public MonitoringDataDto(final String kioskName, final long timestamp, final List<KioskStageDto> kioskStageList, final String version, final boolean userLoggedIn, final String userId, final int confirmedOrdersQuantity, final int pendingOrdersQuantity) {
        this.kioskName = kioskName;
        this.timestamp = timestamp;
        this.kioskStageList = kioskStageList;
        this.version = version;
        this.userLoggedIn = userLoggedIn;
        this.userId = userId;
        this.confirmedOrdersQuantity = confirmedOrdersQuantity;
        this.pendingOrdersQuantity = pendingOrdersQuantity;
    }

}
