/*
 * Turns a product status entry into a pair of its status and the owning product's id.
 */
package cz.jalsanex.spagetka.DTO;

import cz.jalsanex.spagetka.models.ProductStatusItem;
import cz.jalsanex.spagetka.models.enums.PRODUCT_STATUS;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
public class ProductStatusItemDTO {
    private PRODUCT_STATUS state;
    private String productId;

    public ProductStatusItemDTO(ProductStatusItem item) {
        this.state = item.getStatus();
        // The item must have a product attached, otherwise this call fails with a
        // NullPointerException.
        this.productId = item.getProduct().getId();
    }
}
