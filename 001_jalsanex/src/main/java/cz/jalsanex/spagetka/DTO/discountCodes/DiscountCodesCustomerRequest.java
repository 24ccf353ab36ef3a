/*
 * Holds a query for a customer's discount codes by phone number, with two flags that Lombok
 * exposes as isOnlyUsable and isValidOnly.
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
public class DiscountCodesCustomerRequest {

    private String phoneNumber;
    private boolean onlyUsable;
    private boolean validOnly;
}
