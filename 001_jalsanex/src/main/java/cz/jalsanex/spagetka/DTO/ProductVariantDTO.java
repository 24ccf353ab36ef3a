/*
 * Converts a product variant entity into a transfer object with its image as Base64 text and its
 * ingredients converted one by one into composition entries, plus the kiosk visibility flag and
 * order.
 */
package cz.jalsanex.spagetka.DTO;

import cz.jalsanex.spagetka.models.ProductVariant;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
public class ProductVariantDTO {
    private String id;
    private String name;
    private String description;
    private Double price;

    private String imageFilePath;
    private String imageBytesBase64;

    /**
     * The empty list only applies to the no-argument constructor, while the entity constructor
     * replaces it with the mapped ingredients.
     */
    private List<CompositionItemDTO> composition = new ArrayList<>();

    private Boolean allowedAtKiosk;     // = enabled
    private Integer order;              // order for kiosk

    public ProductVariantDTO(ProductVariant productVariant) {
        this.id = productVariant.getId();
        this.name = productVariant.getName();
        this.description = productVariant.getDescription();
        this.price = productVariant.getPrice();

        this.imageFilePath = productVariant.getImageFilePath();
        // A missing image stays null, and only real bytes are Base64-encoded.
        if(productVariant.getImageBytes() == null) {
            this.imageBytesBase64 = null;
        } else {
            this.imageBytesBase64 = Base64.getEncoder().encodeToString(productVariant.getImageBytes());
        }

        // Stream.toList returns an unmodifiable list, so adding to the list returned by the getter
        // throws, while replacing it through the setter works.
        this.composition = productVariant.getIngredients().stream().map(CompositionItemDTO::new).toList();

        this.allowedAtKiosk = productVariant.isEnabled();
        this.order = productVariant.getItemOrder();
    }
}
