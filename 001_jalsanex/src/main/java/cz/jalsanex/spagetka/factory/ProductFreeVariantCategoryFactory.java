/*
 * Spring component that builds a ProductFreeVariantCategory from its DTO. It copies the id and
 * name, and creates each free variant through ProductFreeVariantFactory with the same fromExternal
 * flag. The free-variant factory is set by setter injection and must be present before create is
 * called.
 */
package cz.jalsanex.spagetka.factory;

import cz.jalsanex.spagetka.DTO.ProductFreeVariantCategoryDTO;
import cz.jalsanex.spagetka.models.ProductFreeVariant;
import cz.jalsanex.spagetka.models.ProductFreeVariantCategory;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ProductFreeVariantCategoryFactory {

    private ProductFreeVariantFactory productFreeVariantFactory;


    public ProductFreeVariantCategory create(ProductFreeVariantCategoryDTO dto, boolean fromExternal) {

        ProductFreeVariantCategory productFreeVariantCategory = new ProductFreeVariantCategory();
        productFreeVariantCategory.setId(dto.getId());
        productFreeVariantCategory.setName(dto.getName());

        // Stream.toList gives an unmodifiable list, unlike ProductFactory, which wraps its results
        // in an ArrayList; an empty DTO list gives an empty list.
        List<ProductFreeVariant> freeVariantsDto = dto.getFreeVariants().stream().map(v -> productFreeVariantFactory.create(v, fromExternal)).toList();
        productFreeVariantCategory.setFreeVariants(freeVariantsDto);

        return productFreeVariantCategory;
    }

    /**
     * Called by Spring after construction; until then productFreeVariantFactory is null and create
     * would fail on any category that has free variants.
     */
    @Autowired
    public void setProductFreeVariantFactory(ProductFreeVariantFactory productFreeVariantFactory) {
        this.productFreeVariantFactory = productFreeVariantFactory;
    }
}
