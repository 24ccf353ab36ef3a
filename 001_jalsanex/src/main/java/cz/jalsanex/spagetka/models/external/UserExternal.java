/*
 * Mutable user record as received from outside: name, superadmin flag, web and kiosk access, PIN
 * code, RFID and kiosk role codes. Jackson maps the JSON keys first_name and last_name onto the
 * name fields. The other fields use their own names.
 */
package cz.jalsanex.spagetka.models.external;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class UserExternal {

  private String id;
  @JsonProperty("first_name")
  private String firstName;
  @JsonProperty("last_name")
  private String lastName;
  /**
   * A primitive, so it reads false when nothing sets it.
   */
  private boolean superadmin;
  /**
   * Both lists start empty, so a default-constructed user returns non-null lists. The full
   * constructor and the setters store whatever reference they get, null included.
   */
  private List<String> accessWeb = new ArrayList<>();
  private boolean accessKiosk;
  private String pincode;
  private String rfid;
  /**
   * Integer codes of the same form KIOSK_ROLE.fromCode accepts; that method returns null for a
   * code it does not know, such as 13.
   */
  private List<Integer> kioskRoles = new ArrayList<>();

  public String getId() {
    return id;
  }

  public String getFirstName() {
    return firstName;
  }

  public String getLastName() {
    return lastName;
  }

  public boolean isSuperadmin() {
    return superadmin;
  }

  public List<String> getAccessWeb() {
    return accessWeb;
  }

  public boolean isAccessKiosk() {
    return accessKiosk;
  }

  public String getPincode() {
    return pincode;
  }

  public String getRfid() {
    return rfid;
  }

  /**
   * Returns the live list, not a copy, so edits by the caller change this user.
   */
  public List<Integer> getKioskRoles() {
    return kioskRoles;
  }

  public void setId(final String id) {
    this.id = id;
  }

  /**
   * Mirrors the field annotation so that reading and writing both use first_name.
   */
  @JsonProperty("first_name")
  public void setFirstName(final String firstName) {
    this.firstName = firstName;
  }

  @JsonProperty("last_name")
  public void setLastName(final String lastName) {
    this.lastName = lastName;
  }

  public void setSuperadmin(final boolean superadmin) {
    this.superadmin = superadmin;
  }

  public void setAccessWeb(final List<String> accessWeb) {
    this.accessWeb = accessWeb;
  }

  public void setAccessKiosk(final boolean accessKiosk) {
    this.accessKiosk = accessKiosk;
  }

  public void setPincode(final String pincode) {
    this.pincode = pincode;
  }

  public void setRfid(final String rfid) {
    this.rfid = rfid;
  }

  public void setKioskRoles(final List<Integer> kioskRoles) {
    this.kioskRoles = kioskRoles;
  }

  /**
   * Parameters follow field order; the lists are kept by reference.
   */
  public UserExternal(final String id, final String firstName, final String lastName, final boolean superadmin,
      final List<String> accessWeb, final boolean accessKiosk, final String pincode, final String rfid,
      final List<Integer> kioskRoles) {
    this.id = id;
    this.firstName = firstName;
    this.lastName = lastName;
    this.superadmin = superadmin;
    this.accessWeb = accessWeb;
    this.accessKiosk = accessKiosk;
    this.pincode = pincode;
    this.rfid = rfid;
    this.kioskRoles = kioskRoles;
  }

  public UserExternal() {
  }
}
