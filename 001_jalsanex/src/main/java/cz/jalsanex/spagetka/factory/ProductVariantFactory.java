/*
 * Spring component that builds ProductVariant models, either from a ProductVariantDTO or by
 * presenting a whole Product as a variant. The DTO path converts image paths when fromExternal is
 * set, decodes the optional Base64 image and maps composition entries. Both paths ask
 * MenuPositionResolver for the menu position. ResourceHelper and the resolver come through
 * @Autowired setters and must be set before use.
 */
package cz.jalsanex.spagetka.factory;

import cz.jalsanex.spagetka.DTO.ProductVariantDTO;
import cz.jalsanex.spagetka.models.CompositionItem;
import cz.jalsanex.spagetka.models.Product;
import cz.jalsanex.spagetka.models.ProductVariant;
import cz.jalsanex.spagetka.service.MenuPositionResolver;
import cz.jalsanex.spagetka.utils.ResourceHelper;
import cz.jalsanex.spagetka.utils.ValidationUtils;

import jakarta.xml.bind.DatatypeConverter;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ProductVariantFactory {

    private ResourceHelper resourceHelper;
    private MenuPositionResolver menuPositionResolver;

    /**
     * Presents a product as one of its own variants, copying its display fields, actual price,
     * image fields, ingredients, enabled state and order.
     */
    public ProductVariant create(Product product) {
        ProductVariant variant = new ProductVariant();
        // The PROD_ prefix is the counterpart of VAR_ in ProductFactory; for example, product id 7
        // gives variant id PROD_7.
        variant.setId("PROD_" + product.getId());
        variant.setName(product.getName());
        variant.setDescription(product.getDescription());
        // The product's actual price becomes the variant price; its original price is not carried
        // over.
        variant.setPrice(product.getActualPrice());

        variant.setImageFilePath(product.getImageFilePath());
        variant.setImageBytes(product.getImageBytes());
        variant.setRemoteImagePath(product.getRemoteImagePath());

        variant.setIngredients(product.getIngredients());
        variant.setEnabled(product.isEnabled());
        variant.setItemOrder(product.getItemOrder());
        // Position is resolved as a product, by the id without the prefix, so it matches the
        // product's own position.
        variant.setPositionInMenu(menuPositionResolver.resolveProductPosition(product.getId()));
        return variant;
    }


    /**
     * Builds a variant from a DTO; the ResourceHelper is only needed when fromExternal is true.
     */
    public ProductVariant create(ProductVariantDTO dto, boolean fromExternal) {
        ProductVariant variant = new ProductVariant();
        variant.setId(dto.getId());
        variant.setName(dto.getName());
        variant.setDescription(dto.getDescription());
        variant.setPrice(dto.getPrice());

        if (fromExternal) {
            // ResourceHelper turns the DTO image path into a local path.
            variant.setImageFilePath(resourceHelper.convertImagePathFromExternal(dto.getImageFilePath()));
        } else {
            variant.setImageFilePath(dto.getImageFilePath());
        }

        // The raw DTO path is kept as the remote path in both branches.
        variant.setRemoteImagePath(dto.getImageFilePath());

        // A null or empty Base64 string leaves an empty array, never null.
        if (ValidationUtils.isStringNotNullOrEmpty(dto.getImageBytesBase64())) {
            variant.setImageBytes(DatatypeConverter.parseBase64Binary(dto.getImageBytesBase64()));
        } else {
            variant.setImageBytes(new byte[]{});
        }

        // Each composition entry becomes a CompositionItem; Stream.toList returns an unmodifiable
        // list.
        variant.setIngredients(dto.getComposition().stream().map(CompositionItem::new).toList());
        // Only an explicit TRUE enables the variant; null counts as disabled.
        variant.setEnabled(Boolean.TRUE.equals(dto.getAllowedAtKiosk()));
        // A missing order defaults to 999; for example, null gives 999 and 2 stays 2.
        variant.setItemOrder(dto.getOrder() != null ? dto.getOrder() : 999);
        // Unlike the product-based overload, position is resolved as a variant, by the DTO id.
        variant.setPositionInMenu(menuPositionResolver.resolveProductVariantPosition(dto.getId()));
        return variant;
    }


    @Autowired
    public void setResourceHelper(ResourceHelper resourceHelper) {
        this.resourceHelper = resourceHelper;
    }

    @Autowired
    public void setOrderingService(MenuPositionResolver menuPositionResolver) {
        this.menuPositionResolver = menuPositionResolver;
    }
}
