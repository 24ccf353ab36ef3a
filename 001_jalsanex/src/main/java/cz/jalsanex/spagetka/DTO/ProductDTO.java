/*
 * Builds a client-facing view of a Product. Plain fields are copied, and nested ingredients,
 * variants and free-variant categories are each converted by their own DTO constructor. The stored
 * image bytes are shipped as Base64 text. Several target names differ from the entity's, so the
 * mapping does not follow field names one to one.
 */
package cz.jalsanex.spagetka.DTO;

import cz.jalsanex.spagetka.models.Product;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.util.Base64;
import java.util.List;

@Setter
@Getter
@NoArgsConstructor
@AllArgsConstructor
public class ProductDTO {
    private String id;
    private String name;
    private String shortName;
    private String cookMonitorName;
    private String receiptName;
    private String stickerName;
    private int category;
    private String description;
    private Double amountValue;
    private String amountUnit;
    private String ingredients;
    private List<CompositionItemDTO> composition;
    private List<ProductVariantDTO> variants;
    private List<ProductFreeVariantCategoryDTO> categoriesVariants;
    private List<String> alergens;
    private List<Integer> tags;
    private Double originalPrice;
    private Double actualPrice;
    private Double vatPercent;
    private String imageFilePath;
    private String imageBytesBase64;
    private boolean allowedAtKiosk;
    private Integer order;
    private Boolean isPackaging;
    private List<OrderingDTO> ordering;

    public ProductDTO(Product product){
        this.id=product.getId();
        this.name=product.getName();
        this.shortName=product.getShortName();
        this.cookMonitorName=product.getCookMonitorName();
        this.receiptName=product.getReceiptName();
        this.stickerName=product.getStickerName();
        this.category=product.getCategory();
        this.description=product.getDescription();
        this.amountValue=product.getAmountValue();
        this.amountUnit=product.getAmountUnit();
        // ingredients holds the entity's text form, while composition below is built from the
        // structured ingredient list.
        this.ingredients=product.getIngredientsString();
        // Lists built with Stream.toList are unmodifiable.
        this.composition=product.getIngredients().stream().map(CompositionItemDTO::new).toList();
        this.variants=product.getProductVariants().stream().map(ProductVariantDTO::new).toList();
        this.categoriesVariants=product.getProductFreeVariantCategories().stream().map(ProductFreeVariantCategoryDTO::new).toList();
        this.alergens=product.getAlergens();
        // Each tag is passed through Integer.valueOf so the DTO carries boxed Integers.
        this.tags=product.getTags().stream().map(Integer::valueOf).toList();
        this.originalPrice=product.getOriginalPrice();
        this.actualPrice=product.getActualPrice();
        this.vatPercent=product.getVatPercent();
        this.imageFilePath=product.getImageFilePath();
        // A product without an image keeps null here instead of an empty Base64 string; for
        // example, bytes {1,2,3} would encode to "AQID".
        if(product.getImageBytes()==null){
            this.imageBytesBase64=null;
        }
        else{
            this.imageBytesBase64=Base64.getEncoder().encodeToString(product.getImageBytes());
        }
        // The kiosk flag is taken from the entity's enabled state, and order from its item order.
        this.allowedAtKiosk=product.isEnabled();
        this.order=product.getItemOrder();
        this.isPackaging=product.getPackagingItem();
    }
}
