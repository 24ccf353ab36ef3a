/*
 * Mutable holder for one stage of a kiosk in monitoring data: the stage and kiosk names, free disk
 * space in megabytes and as a percentage string, and whether its computer could be reached.
 */
package cz.jalsanex.spagetka.DTO.monitoring;

public class KioskStageDto {
    private String kioskStageName;
    private String kioskName;
    private long freeSpaceMB;
    /**
     * The percentage is stored as text, not as a number, so the producer's formatting passes
     * through unchanged.
     */
    private String freeSpaceInPercent;
    private boolean computerIsReachable;

    public String getKioskStageName() {
        return kioskStageName;
    }

    public String getKioskName() {
        return kioskName;
    }

    public long getFreeSpaceMB() {
        return freeSpaceMB;
    }

    public String getFreeSpaceInPercent() {
        return freeSpaceInPercent;
    }

    public boolean isComputerIsReachable() {
        return computerIsReachable;
    }

    public void setKioskStageName(final String kioskStageName) {
        this.kioskStageName = kioskStageName;
    }

    public void setKioskName(final String kioskName) {
        this.kioskName = kioskName;
    }

    public void setFreeSpaceMB(final long freeSpaceMB) {
        this.freeSpaceMB = freeSpaceMB;
    }

    public void setFreeSpaceInPercent(final String freeSpaceInPercent) {
        this.freeSpaceInPercent = freeSpaceInPercent;
    }

    public void setComputerIsReachable(final boolean computerIsReachable) {
        this.computerIsReachable = computerIsReachable;
    }

    /**
     * Leaves the fields at Java defaults (null strings, 0 MB, unreachable) until the setters fill
     * them.
     */
    public KioskStageDto(){}

    /**
     * Parameters follow field order; strings are stored as given, with no null or range check.
     */
    public KioskStageDto(final String kioskStageName, final String kioskName, final long freeSpaceMB, final String freeSpaceInPercent, final boolean computerIsReachable) {
        this.kioskStageName = kioskStageName;
        this.kioskName = kioskName;
        this.freeSpaceMB = freeSpaceMB;
        this.freeSpaceInPercent = freeSpaceInPercent;
        this.computerIsReachable = computerIsReachable;
    }
}
