/*
 * Two attendance actions, IN and OUT, with no attached data.
 */
package cz.jalsanex.spagetka.models.enums;

public enum ATTENDANCE_ACTION {
  IN,
  OUT,
}
