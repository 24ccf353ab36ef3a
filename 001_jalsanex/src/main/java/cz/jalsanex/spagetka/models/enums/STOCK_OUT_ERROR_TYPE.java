/*
 * Stock-out validation errors, each carrying a Czech message for the user.
 */
package cz.jalsanex.spagetka.models.enums;

public enum STOCK_OUT_ERROR_TYPE {

  NEGATIVE_QUANTITY("Zadané množství není správné - je záporné."),
  /**
   * This message ends with a dash and a space, so any value appended to it reads straight after
   * the text.
   */
  INVALID_QUANTITY("Zadané množství není správné. Skutečné množství položky je - "),
  ITEM_NOT_FOUND("Položka nebyla nalezena. Zkontrolujte prosím znovu parametry Lokace a Položka"),
  MISSING_QUANTITY("Množství nebylo zadáno.");

  private final String description;

  STOCK_OUT_ERROR_TYPE(String description) {
    this.description = description;
  }

  public String getDescription() {
    return description;
  }
}
