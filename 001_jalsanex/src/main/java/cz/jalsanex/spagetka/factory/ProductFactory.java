/*
 * Spring component that builds Product models, either from a ProductDTO or by turning a
 * ProductVariant into a product of its own. The DTO path hands nested variants and free-variant
 * categories to their own factories and passes the same fromExternal flag down. Every path asks
 * MenuPositionResolver for the menu position. All collaborators come through @Autowired setters,
 * so they must be injected before any create call that uses them.
 */
package cz.jalsanex.spagetka.factory;

import cz.jalsanex.spagetka.DTO.ProductDTO;
import cz.jalsanex.spagetka.models.CompositionItem;
import cz.jalsanex.spagetka.models.Product;
import cz.jalsanex.spagetka.models.ProductVariant;
import cz.jalsanex.spagetka.service.MenuPositionResolver;
import cz.jalsanex.spagetka.utils.ResourceHelper;
import cz.jalsanex.spagetka.utils.ValidationUtils;

import jakarta.xml.bind.DatatypeConverter;

import java.util.ArrayList;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ProductFactory {

    private ResourceHelper resourceHelper;
    private ProductFreeVariantCategoryFactory productFreeVariantCategoryFactory;
    private ProductVariantFactory productVariantFactory;
    private MenuPositionResolver menuPositionResolver;


    /**
     * Builds a product from a variant. The name, description, ingredients, image, enabled state
     * and order come from the variant. The category, ingredient text, tags, original price and VAT
     * come from the parent product. The variant's price becomes the actual price, while the
     * parent's original price is kept.
     */
    public Product create(ProductVariant variant, Product originalProduct, boolean fromExternal) {
        Product product = new Product();
        // Example: a variant id of 12 gives the product id VAR_12.
        product.setId("VAR_" + variant.getId());
        product.setName(variant.getName());
        product.setCategory(originalProduct.getCategory());
        product.setDescription(variant.getDescription());
        product.setIngredientsString(originalProduct.getIngredientsString());
        product.setIngredients(variant.getIngredients());
        product.setTags(originalProduct.getTags());
        product.setOriginalPrice(originalProduct.getOriginalPrice());
        product.setActualPrice(variant.getPrice());
        product.setVatPercent(originalProduct.getVatPercent());

        if (fromExternal) {
            // Only the text after the last slash is kept and placed under /resources/images/; for
            // example, a/b/pic.png becomes /resources/images/pic.png. With no slash, lastIndexOf
            // gives -1, so the whole string is used as the file name.
            int index = variant.getImageFilePath().lastIndexOf("/");
            String fileName = variant.getImageFilePath().substring(index + 1);
            product.setImageFilePath("/resources/images/" + fileName);
        } else {
            product.setImageFilePath(variant.getImageFilePath());
        }
        product.setImageBytes(variant.getImageBytes());
        product.setRemoteImagePath(variant.getRemoteImagePath());

        product.setEnabled(variant.isEnabled());
        product.setItemOrder(variant.getItemOrder());
        // Position is resolved by the variant's own id, not by the VAR_ id set above.
        product.setPositionInMenu(menuPositionResolver.resolveProductVariantPosition(variant.getId()));
        return product;
    }

    /**
     * Builds a product from a DTO; fromExternal also decides how the nested variant and
     * free-variant image paths are treated.
     */
    public Product create(ProductDTO dto, boolean fromExternal) {
        Product product = new Product();
        product.setId(dto.getId());
        product.setName(dto.getName());
        product.setShortName(dto.getShortName());
        product.setCookMonitorName(dto.getCookMonitorName());
        product.setReceiptName(dto.getReceiptName());
        product.setStickerName(dto.getStickerName());
        product.setCategory(dto.getCategory());
        product.setDescription(dto.getDescription());
        product.setAmountValue(dto.getAmountValue());
        product.setAmountUnit(dto.getAmountUnit());
        product.setIngredientsString(dto.getIngredients());
        // Each composition entry of the DTO is wrapped in a new CompositionItem.
        product.setIngredients(dto.getComposition().stream().map(CompositionItem::new).collect(Collectors.toList()));
        // Stream.toList returns an unmodifiable list, so the results are copied into an ArrayList
        // and the product holds a modifiable list; the same is done for categories, allergens and
        // tags.
        product.setProductVariants(new ArrayList<>(dto.getVariants().stream().map(v -> productVariantFactory.create(v, fromExternal)).toList()));
        product.setProductFreeVariantCategories(new ArrayList<>(dto.getCategoriesVariants().stream().map(c -> productFreeVariantCategoryFactory.create(c, fromExternal)).toList()));
        product.setAlergens(new ArrayList<>(dto.getAlergens()));
        // Each tag is turned into text with String.valueOf, so a null tag becomes the string null.
        product.setTags(new ArrayList<>(dto.getTags().stream().map(String::valueOf).toList()));
        product.setOriginalPrice(dto.getOriginalPrice());
        product.setActualPrice(dto.getActualPrice());
        product.setVatPercent(dto.getVatPercent());

        if (fromExternal) {
            // ResourceHelper maps the DTO path to a local path; the raw DTO path is still stored
            // as the remote path below.
            product.setImageFilePath(resourceHelper.convertImagePathFromExternal(dto.getImageFilePath()));
        } else {
            product.setImageFilePath(dto.getImageFilePath());
        }

        // A null or empty Base64 string gives an empty array, so the image bytes are never null.
        if (ValidationUtils.isStringNotNullOrEmpty(dto.getImageBytesBase64())) {
            product.setImageBytes(DatatypeConverter.parseBase64Binary(dto.getImageBytesBase64()));
        } else {
            product.setImageBytes(new byte[]{});
        }

        product.setRemoteImagePath(dto.getImageFilePath());

        // Whether the product is enabled comes from the DTO's allowedAtKiosk flag.
        product.setEnabled(dto.isAllowedAtKiosk());
        // A missing order falls back to 999; for example, null gives 999 and 3 stays 3.
        product.setItemOrder(dto.getOrder() != null ? dto.getOrder() : 999);
        product.setPackagingItem(dto.getIsPackaging());
        // Position is resolved by the product id from the DTO.
        product.setPositionInMenu(menuPositionResolver.resolveProductPosition(dto.getId()));
        return product;
    }

    /**
     * Copies an existing product through Product's copy constructor, which decides how deep the
     * copy goes.
     */
    public Product create(Product product) {
        return new Product(product);
    }


    @Autowired
    public void setResourceHelper(ResourceHelper resourceHelper) {
        this.resourceHelper = resourceHelper;
    }

    @Autowired
    public void setProductFreeVariantCategoryFactory(ProductFreeVariantCategoryFactory productFreeVariantCategoryFactory) {
        this.productFreeVariantCategoryFactory = productFreeVariantCategoryFactory;
    }

    @Autowired
    public void setProductVariantFactory(ProductVariantFactory productVariantFactory) {
        this.productVariantFactory = productVariantFactory;
    }

    /**
     * Injection on this method is by parameter type, so it receives the MenuPositionResolver bean
     * despite its method name.
     */
    @Autowired
    public void setOrderingService(MenuPositionResolver menuPositionResolver) {
        this.menuPositionResolver = menuPositionResolver;
    }
}
