/*
 * Flattens a product group into its id, title and the ids of its products, in the order the group
 * returns them.
 */
package cz.jalsanex.spagetka.DTO;

import cz.jalsanex.spagetka.models.Product;
import cz.jalsanex.spagetka.models.ProductsGroup;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.util.List;

@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
public class ProductsGroupDTO {
    private String id;
    private String title;

    private List<String> productIds;

    public ProductsGroupDTO(ProductsGroup group) {
        this.id = group.getId();
        this.title = group.getTitle();
        // Only ids are kept, so the transfer object does not carry nested product data.
        this.productIds = group.getProducts().stream().map(Product::getId).toList();
    }
}
