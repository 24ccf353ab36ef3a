/*
 * Carries a verification result: whether the code is valid, its amount, its type and a commentary.
 * Helper methods sort the four listed types into monetary, percentage and complimentary groups.
 */
package cz.jalsanex.spagetka.DTO.discountCodes;

import cz.jalsanex.spagetka.models.enums.DISCOUNT_CODE_TYPE;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class DiscountCodeVerifyResponse {
    private boolean valid;
    private double amount;
    private DISCOUNT_CODE_TYPE type;
    private String commentary;

    /**
     * Each helper calls equals on the constant, so a null type makes all three return false.
     * COMPLIMENTARY_MONETARY makes both isMonetary and isComplimentary true.
     */
    public boolean isMonetary() {
        return DISCOUNT_CODE_TYPE.MONETARY.equals(type) || DISCOUNT_CODE_TYPE.COMPLIMENTARY_MONETARY.equals(type);
    }

    public boolean isPercentage() {
        return DISCOUNT_CODE_TYPE.PERCENTAGE.equals(type) || DISCOUNT_CODE_TYPE.COMPLIMENTARY_PERCENTAGE.equals(type);
    }

    public boolean isComplimentary() {
        return DISCOUNT_CODE_TYPE.COMPLIMENTARY_PERCENTAGE.equals(type) ||
                DISCOUNT_CODE_TYPE.COMPLIMENTARY_MONETARY.equals(type);
    }
}
