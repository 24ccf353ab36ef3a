/*
 * Composite key for packaging settings made of a category id and a packaging product id; JPA
 * compares it when loading and merging rows.
 */
package cz.jalsanex.spagetka.models;

import jakarta.persistence.Embeddable;

@Embeddable
public class CategoryPackagingSettingsId {
    /**
     * Boxed Integer, so a key built with the no-argument constructor holds null here.
     */
    private Integer categoryId;
    private String packagingProductId;

    public Integer getCategoryId() {
        return categoryId;
    }

    public String getPackagingProductId() {
        return packagingProductId;
    }

    public void setCategoryId(final Integer categoryId) {
        this.categoryId = categoryId;
    }

    public void setPackagingProductId(final String packagingProductId) {
        this.packagingProductId = packagingProductId;
    }

    public CategoryPackagingSettingsId() {}

    public CategoryPackagingSettingsId(final Integer categoryId, final String packagingProductId) {
        this.categoryId = categoryId;
        this.packagingProductId = packagingProductId;
    }
}
