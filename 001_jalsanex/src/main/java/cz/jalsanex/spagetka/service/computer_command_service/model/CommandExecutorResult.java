/*
 * Holds the outcome of one management action run against one computer: which computer and action,
 * whether the machine answered, and its free disk space in megabytes and as a percentage string.
 * The constructor fixes computer and action, and the remaining fields keep their Java defaults
 * (false, 0, null) until a caller sets them.
 */
package cz.jalsanex.spagetka.service.computer_command_service.model;

import cz.jalsanex.spagetka.models.enums.COMPUTER;
import cz.jalsanex.spagetka.models.enums.COMPUTER_MANAGEMENT_ACTION;

import lombok.Data;

@Data
public class CommandExecutorResult {
    private COMPUTER computer;
    private COMPUTER_MANAGEMENT_ACTION action;
    private boolean computerIsReachable;
    private long freeSpaceMB;
    /**
     * Stored as text, so it is shown as given rather than computed from freeSpaceMB.
     */
    private String freeSpaceInPercent;

    public CommandExecutorResult(COMPUTER computer, COMPUTER_MANAGEMENT_ACTION action) {
        this.computer = computer;
        this.action = action;
    }

    public COMPUTER getComputer() {
        return computer;
    }

    public COMPUTER_MANAGEMENT_ACTION getAction() {
        return action;
    }

    public boolean isComputerIsReachable() {
        return computerIsReachable;
    }

    public long getFreeSpaceMB() {
        return freeSpaceMB;
    }

    public String getFreeSpaceInPercent() {
        return freeSpaceInPercent;
    }

    public void setComputer(final COMPUTER computer) {
        this.computer = computer;
    }

    public void setAction(final COMPUTER_MANAGEMENT_ACTION action) {
        this.action = action;
    }

    public void setComputerIsReachable(final boolean computerIsReachable) {
        this.computerIsReachable = computerIsReachable;
    }

    public void setFreeSpaceMB(final long freeSpaceMB) {
        this.freeSpaceMB = freeSpaceMB;
    }

    public void setFreeSpaceInPercent(final String freeSpaceInPercent) {
        this.freeSpaceInPercent = freeSpaceInPercent;
    }

    @Override
    public String toString() {
        return "CommandExecutorResult(" +
                "computer=" + computer +
                ", action=" + action +
                ", computerIsReachable=" + computerIsReachable +
                ", freeSpaceMB=" + freeSpaceMB +
                ", freeSpaceInPercent=" + freeSpaceInPercent +
                ')';
    }
}
