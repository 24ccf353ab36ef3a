/*
 * Holds a discount code and a phone number to be checked together; both fields are plain strings.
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
public class DiscountCodeVerifyRequest {
    private String discountCode;
    private String phoneNumber;
}
