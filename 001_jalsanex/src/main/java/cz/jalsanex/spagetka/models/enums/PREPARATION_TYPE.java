/*
 * Kinds of preparation step, with NONE for items that need none.
 */
package cz.jalsanex.spagetka.models.enums;

public enum PREPARATION_TYPE {

    BOIL,
    FRY,
    ROAST,
    REHEAT,
    CUT,
    CLEAN,
    NONE
}
