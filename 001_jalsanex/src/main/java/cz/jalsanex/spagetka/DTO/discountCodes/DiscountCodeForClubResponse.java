/*
 * Has the same shape as the create response: a discount code and its valid-until text, both
 * strings.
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
public class DiscountCodeForClubResponse {
    private String discountCode;
    private String validUntil;
}
