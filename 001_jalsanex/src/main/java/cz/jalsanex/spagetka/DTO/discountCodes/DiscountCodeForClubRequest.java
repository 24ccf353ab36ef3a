package cz.jalsanex.spagetka.DTO.discountCodes;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class DiscountCodeForClubRequest {
    /**
     * Not validated here, so null or blank values pass through.
     */
    private String phoneNumber;
}
