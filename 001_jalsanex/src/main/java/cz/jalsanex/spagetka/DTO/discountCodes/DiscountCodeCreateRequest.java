/*
 * Holds the amount and phone number for creating a discount code; an unset amount stays 0.0.
 */
package cz.jalsanex.spagetka.DTO.discountCodes;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class DiscountCodeCreateRequest {
    private double amount;
    private String phoneNumber;
}
