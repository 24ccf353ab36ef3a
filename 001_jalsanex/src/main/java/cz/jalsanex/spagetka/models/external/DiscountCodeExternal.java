/*
 * Mutable holder for a discount code's id, code and validity, all kept as unparsed strings. The
 * no-argument constructor and the setters let a mapper fill it field by field.
 */
package cz.jalsanex.spagetka.models.external;

public class DiscountCodeExternal {

  private String id;
  private String code;
  private String validity;

  public String getId() {
    return id;
  }

  public String getCode() {
    return code;
  }

  public String getValidity() {
    return validity;
  }

  public void setId(final String id) {
    this.id = id;
  }

  public void setCode(final String code) {
    this.code = code;
  }

  public void setValidity(final String validity) {
    this.validity = validity;
  }

  public DiscountCodeExternal(final String id, final String code, final String validity) {
    this.id = id;
    this.code = code;
    this.validity = validity;
  }

  public DiscountCodeExternal() {
  }
}
