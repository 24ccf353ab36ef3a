/*
 * Returns a discount code together with its valid-until value, both kept as plain strings.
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
public class DiscountCodeCreateResponse {
    private String discountCode;
    private String validUntil;
}
