/*
 * Kiosk permissions, each tied to a fixed integer code, with a lookup from a code back to its
 * role.
 */
package cz.jalsanex.spagetka.models.enums;

import cz.jalsanex.spagetka.utils.ExceptionHandler;

import java.util.Arrays;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

public enum KIOSK_ROLE {
  DISCOUNT_CODE_GENERATION(1),
  PRODUCTS_SETTINGS(2),
  ORDERS_MANAGEMENT(3),
  CANCEL_ORDER(4),
  STOCK_IN(5),
  INVENTORY_CHECK(6),
  PASTA_MAKING(7),
  CASH_DIARY_EDITS(8),
  TODAYS_INCOME(9),
  NEW_MANUAL_ORDER(10),
  KIOSK_MANAGEMENT(11),
  STOCK_OUT(12);

  private final int code;

  /**
   * Built once when the enum class is initialised, after all constants exist; Collectors.toMap
   * would throw if two constants shared a code.
   */
  private static final Map<Integer, KIOSK_ROLE> MAP = Arrays.stream(values())
      .collect(Collectors.toMap(KIOSK_ROLE::getCode, Function.identity()));

  KIOSK_ROLE(int code) {
    this.code = code;
  }

  /**
   * A known code returns its role, so 5 gives STOCK_IN. An unknown code such as 13 sends an
   * IllegalArgumentException to ExceptionHandler and returns null, so callers must handle null.
   */
  public static KIOSK_ROLE fromCode(int code) {
    KIOSK_ROLE role = MAP.get(code);
    if (role == null) {
      ExceptionHandler.logException(new IllegalArgumentException(
          "Warning: Unknown kiosk role code received: "
              + code));
    }
    return role;
  }

  public int getCode() {
    return code;
  }
}
