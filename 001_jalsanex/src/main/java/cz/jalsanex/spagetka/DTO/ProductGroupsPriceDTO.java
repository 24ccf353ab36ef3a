/*
 * Builds the transfer form of a product group price, exposing the linked group's id as an integer
 * instead of the group object.
 */
package cz.jalsanex.spagetka.DTO;

import cz.jalsanex.spagetka.models.ProductGroupsPrice;
import cz.jalsanex.spagetka.utils.ExceptionHandler;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
public class ProductGroupsPriceDTO {
    private String id;
    private Integer additionalGroupId;
    private double price;

    public ProductGroupsPriceDTO(ProductGroupsPrice productGroupsPrice) {
        this.id = productGroupsPrice.getId();
        // Any failure here, whether a non-numeric group id such as "abc" or a missing group, is
        // logged and leaves the id null, so construction still succeeds and the price is still
        // copied.
        try {
            this.additionalGroupId = Integer.parseInt(productGroupsPrice.getProductsGroup().getId());
        } catch (Exception e) {
            ExceptionHandler.logException(e);
            this.additionalGroupId = null;
        }
        this.price = productGroupsPrice.getPrice();
    }
}
