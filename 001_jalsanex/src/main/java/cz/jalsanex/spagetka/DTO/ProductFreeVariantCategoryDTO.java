/*
 * Copies a free-variant category's id and name and converts each of its free variants to a
 * ProductFreeVariantDTO.
 */
package cz.jalsanex.spagetka.DTO;

import cz.jalsanex.spagetka.models.ProductFreeVariantCategory;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.util.ArrayList;
import java.util.List;

@Setter
@Getter
@AllArgsConstructor
@NoArgsConstructor
public class ProductFreeVariantCategoryDTO {
    private String id;
    private String name;
    private List<ProductFreeVariantDTO> freeVariants = new ArrayList<>();

    public ProductFreeVariantCategoryDTO(ProductFreeVariantCategory productFreeVariantCategory) {
        this.id = productFreeVariantCategory.getId();
        this.name = productFreeVariantCategory.getName();
        // Stream.toList replaces the mutable empty default with an unmodifiable list, so callers
        // cannot add variants to a DTO built here.
        this.freeVariants = productFreeVariantCategory.getFreeVariants().stream().map(ProductFreeVariantDTO::new).toList();
    }
}
