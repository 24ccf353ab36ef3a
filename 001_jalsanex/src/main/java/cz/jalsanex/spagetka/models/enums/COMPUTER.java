package cz.jalsanex.spagetka.models.enums;

/**
 * This enum is used to define all computers, which can be managed from this
 * app, also for each computer how to SSH to it. Each computer has a hostname,
 * which determines the remote address for executing commands, a name and a
 * label for display.
 */
public enum COMPUTER {

  /**
   * CASHIER is the only entry with remote false; all others pass true.
   */
  CASHIER("host-a.example", "user", "Cashier", "Pokladník", false),
  ORDER_1("host-b.example", "user", "Order1", "Batoh 1", true),
  ORDER_2("host-c.example", "user", "Order2","Batoh 2", true),
  COOK("host-d.example", "user", "Cook","Kuchař 1", true),
  COOK2("host-e.example", "user", "Cook2", "Kuchař 2", true);

  private final String hostname;
  private final String username;
  private final String sshRemoteAddress; // Composed in the constructor
  private final String name;
  private final String label;
  private final boolean remote;

  /**
   * Argument order is hostname, username, name, label, flag; swapping the first two strings would
   * corrupt the SSH address.
   */
  COMPUTER(String hostname, String username, String name, String label, boolean isRemote) {
    this.hostname = hostname;
    this.username = username;
    // Fixed at construction, e.g. user and host-a.example give user@host-a.example.
    this.sshRemoteAddress = username + "@" + hostname;
    this.name = name;
    this.label = label;
    this.remote = isRemote;
  }

  public String getHostname() {
    return hostname;
  }

  public String getUsername() {
    return username;
  }

  public String getSshRemoteAddress() {
    return sshRemoteAddress;
  }

  public String getName() {
    return name;
  }

  public String getLabel() {
    return label;
  }

  public boolean isRemote() {
    return remote;
  }
}
