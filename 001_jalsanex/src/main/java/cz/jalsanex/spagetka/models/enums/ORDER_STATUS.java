/*
 * Order lifecycle stages; no transitions or ordering rules are defined here.
 */
package cz.jalsanex.spagetka.models.enums;

public enum ORDER_STATUS {
  CONFIRMED,
  WAITING_FOR_PAYMENT,
  WAITING_FOR_CASHIER_APPROVEMENT,
  PREPARING,
  DONE,
  WAITING_FOR_PICKUP,
  WAITING_FOR_DELIVERY,
  CANCELLED,
  REJECTED,
  DISPATCHED,
  DELIVERED;
}
