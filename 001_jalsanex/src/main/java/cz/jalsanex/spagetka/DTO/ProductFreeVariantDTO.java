/*
 * Copies a free product variant entity into a flat transfer object, turning its raw image bytes
 * into a Base64 string so they can travel as text, and renaming the entity's enabled flag and item
 * order to kiosk terms.
 */
package cz.jalsanex.spagetka.DTO;

import cz.jalsanex.spagetka.models.ProductFreeVariant;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.util.Base64;

@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
public class ProductFreeVariantDTO {
    private String id;
    private String name;
    private Double price;

    private String imageFilePath;
    private String imageBytesBase64;
    private String remoteImagePath;

    /**
     * The defaults of true and 999 only last when the no-argument constructor is used, because the
     * entity constructor overwrites both fields.
     */
    private Boolean allowedAtKiosk = true; // = enabled
    private Integer order = 999;    // order for kiosk

    public ProductFreeVariantDTO(ProductFreeVariant productFreeVariant) {
        this.id = productFreeVariant.getId();
        this.name = productFreeVariant.getName();
        this.price = productFreeVariant.getPrice();

        this.imageFilePath = productFreeVariant.getImageFilePath();
        // A null byte array stays null rather than becoming an empty string, so consumers can tell
        // "no image" apart from an empty one.
        if(productFreeVariant.getImageBytes() == null) {
            this.imageBytesBase64 = null;
        } else {
            this.imageBytesBase64 = Base64.getEncoder().encodeToString(productFreeVariant.getImageBytes());
        }

        this.allowedAtKiosk = productFreeVariant.isEnabled();
        this.order = productFreeVariant.getItemOrder();
    }

}
