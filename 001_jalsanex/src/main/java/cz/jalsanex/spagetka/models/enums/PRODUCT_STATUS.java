/*
 * Product availability states, temporary and permanent; no behaviour is attached.
 */
package cz.jalsanex.spagetka.models.enums;

public enum PRODUCT_STATUS {

    ENABLED,
    TEMP_DISABLED,
    PERM_DISABLED,
    PERM_ENABLED
}
