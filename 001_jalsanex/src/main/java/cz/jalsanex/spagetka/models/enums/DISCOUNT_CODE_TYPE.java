/*
 * Discount code kinds, read from and written to JSON by their constant names, with helpers that
 * group them by amount kind and by complimentary status.
 */
package cz.jalsanex.spagetka.models.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum DISCOUNT_CODE_TYPE {
  PERCENTAGE,
  MONETARY,
  INVALID,
  COMPLIMENTARY_PERCENTAGE,
  COMPLIMENTARY_MONETARY,
  UNKNOWN;

  /**
   * Matching ignores case, so "percentage" yields PERCENTAGE, while null or an unknown string such
   * as "foo" yields UNKNOWN instead of failing.
   */
  @JsonCreator
  public static DISCOUNT_CODE_TYPE fromValue(String value) {
    if (value == null) {
      return UNKNOWN;
    }
    for (DISCOUNT_CODE_TYPE type : values()) {
      if (type.name().equalsIgnoreCase(value)) {
        return type;
      }
    }
    return UNKNOWN;
  }

  @JsonValue
  public String toValue() {
    return this.name();
  }

  public boolean isComplimentary() {
    return this.equals(COMPLIMENTARY_PERCENTAGE) || this.equals(COMPLIMENTARY_MONETARY);
  }

  /**
   * INVALID and UNKNOWN are neither monetary nor percentage, so both helpers return false for
   * them.
   */
  public boolean isMonetary() {
    return MONETARY.equals(this) || COMPLIMENTARY_MONETARY.equals(this);
  }

  public boolean isPercentage() {
    return PERCENTAGE.equals(this) || COMPLIMENTARY_PERCENTAGE.equals(this);
  }
}
