/*
 * Whether a branch is open or closed, as plain constants.
 */
package cz.jalsanex.spagetka.models.enums;

public enum BRANCH_STATE {
  OPEN,
  CLOSED,
}
