/*
 * Unpersisted discount code built from one of two server response shapes. Its validity is worked
 * out from the expiry time whenever it is asked for.
 */
package cz.jalsanex.spagetka.models;

import cz.jalsanex.spagetka.DTO.discountCodes.DiscountCodeCreateResponse;
import cz.jalsanex.spagetka.DTO.discountCodes.DiscountCodesCustomerResponse;
import cz.jalsanex.spagetka.models.enums.DISCOUNT_CODE_TYPE;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class DiscountCode {
    private String discountCode;
    private DISCOUNT_CODE_TYPE codeType;
    private double amount;
    private LocalDateTime validUntil;
    private boolean valid;

    /**
     * Compares validUntil with the current time on each call and does not read the stored valid
     * field. A validUntil of LocalDateTime.MAX is always after now, so such a code always reports
     * valid.
     */
    public boolean isValid()
    {
        return this.validUntil.isAfter(LocalDateTime.now());
    }

    /**
     * Sets only the code and expiry, so codeType stays null and amount 0. The expiry must be ISO
     * local date-time text, with 'T' between date and time.
     */
    public DiscountCode(DiscountCodeCreateResponse discountCodeCreateResponse)
    {
        this.discountCode = discountCodeCreateResponse.getDiscountCode();
        this.validUntil = LocalDateTime.parse(discountCodeCreateResponse.getValidUntil());
    }

    public DiscountCode(DiscountCodesCustomerResponse discountCodesCustomerResponse)
    {
        this.discountCode = discountCodesCustomerResponse.getDiscountCode();
        this.codeType = discountCodesCustomerResponse.getType();
        this.amount = discountCodesCustomerResponse.getValue();
        // A missing end date means the code never expires, which is stored as LocalDateTime.MAX.
        if(discountCodesCustomerResponse.getDateTo() == null)
        {
            this.validUntil = LocalDateTime.MAX;
        }
        else
        {
            // This response uses a space between date and time, unlike the ISO text read by the
            // other constructor, so it needs an explicit pattern; text in any other layout makes
            // parse throw.
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
            this.validUntil = LocalDateTime.parse(discountCodesCustomerResponse.getDateTo(), formatter);
        }
    }
}
