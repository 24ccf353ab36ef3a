/*
 * Payment channels, with a name-prefix test for the RESTIA_ group and a cash revenue test.
 */
package cz.jalsanex.spagetka.models.enums;

public enum PAYMENT_METHOD {
  CARD,
  CASH,
  COUPON,
  FREE,
  UNKNOWN,
  ONLINE,
  COD,
  WOLT_ONLINE,
  FOODORA_ONLINE,
  BOLT_ONLINE,
  FOODORA_COD,
  INVOICE,
  RESTIA_CASH,
  RESTIA_CARD,
  RESTIA_ONLINE,
  RESTIA_FOODORA_CASH,
  RESTIA_FOODORA_CARD,
  RESTIA_FOODORA_ONLINE,
  RESTIA_BOLT_CASH,
  RESTIA_BOLT_CARD,
  RESTIA_BOLT_ONLINE,
  RESTIA_JIDLOPODNOS_CASH,
  RESTIA_JIDLOPODNOS_CARD,
  RESTIA_JIDLOPODNOS_ONLINE;

  /**
   * Matching is by name prefix, so all twelve RESTIA_ constants return true, and any new constant
   * named that way is included with no change here.
   */
  public boolean isRestia() {
    return this.name().startsWith("RESTIA");
  }

  /**
   * Only these two qualify; RESTIA_CASH and RESTIA_BOLT_CASH, for example, return false.
   */
  public boolean countsAsCashRevenue() {
    return this == CASH || this == RESTIA_FOODORA_CASH; //counts as cash revenue
  }
}
