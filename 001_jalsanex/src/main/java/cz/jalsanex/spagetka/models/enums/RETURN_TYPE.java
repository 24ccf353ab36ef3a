/*
 * Forms a refund or return can take; plain constants only.
 */
package cz.jalsanex.spagetka.models.enums;

public enum RETURN_TYPE {

    CASH,
    CARD,
    COUPON,
    DISCOUNT
}
