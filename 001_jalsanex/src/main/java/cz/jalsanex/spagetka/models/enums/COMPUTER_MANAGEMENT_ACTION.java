/*
 * Commands that manage a computer. Each is kept both as one shell string and as a token array that
 * is already split, plus a Czech label for display. The string form suits a remote shell, such as
 * an ssh argument. The array form can be run token by token without any shell splitting.
 */
package cz.jalsanex.spagetka.models.enums;

public enum COMPUTER_MANAGEMENT_ACTION {

  SHUTDOWN("sudo /sbin/shutdown -h now", new String[] {
      "sudo", "/sbin/shutdown", "-h", "now"
  }, "Vypnout"),
  RESTART("sudo /sbin/reboot", new String[] {
      "sudo", "/sbin/reboot"
  }, "Restartovat"),
  DISK_USAGE_SYNC_CMD("df --sync", new String[] {"df", "--sync"},
      "Synchronizovat využití disku");

  private final String command;
  private final String commandRemoteFormat; // For ssh execution
  private final String[] commandAsArray;
  private final String czechTranslation;

  /**
   * The string and the array are given separately, so when a command changes, both must be edited
   * to stay in step.
   */
  COMPUTER_MANAGEMENT_ACTION(String command, String[] commandAsArray,
                             String czechTransaltation) {
    this.command = command;
    // The remote format is the same string as the plain command, so changing one changes both.
    this.commandRemoteFormat = command; // Same format as the plain command
    this.commandAsArray = commandAsArray;
    this.czechTranslation = czechTransaltation;
  }

  public String getCommand() {
    return command;
  }

  public String getCommandRemoteFormat() {
    return commandRemoteFormat;
  }

  public String[] getCommandAsArray() {
    return commandAsArray;
  }

  public String getCzechTranslation() {
    return czechTranslation;
  }
}
