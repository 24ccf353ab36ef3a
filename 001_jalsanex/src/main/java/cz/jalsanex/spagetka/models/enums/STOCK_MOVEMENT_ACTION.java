package cz.jalsanex.spagetka.models.enums;

public enum STOCK_MOVEMENT_ACTION {
  ADDED,   //Refill of stock
  USED_IN_RECIPE,
  DESTROYED,    //Items damaged or lost
  REMOVED,
  EXPIRED,
  /**
   * Separate from USED_IN_RECIPE, so manual recipe usage stays distinguishable.
   */
  USED_IN_RECIPE_MANUAL,
  ERROR_CORRECTION;
}
