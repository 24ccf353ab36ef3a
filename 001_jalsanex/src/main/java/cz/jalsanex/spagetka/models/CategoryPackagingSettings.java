/*
 * Persists how many units of a packaging product one category uses, keyed by the pair of category
 * id and packaging product id.
 */
package cz.jalsanex.spagetka.models;

import jakarta.persistence.Column;
import jakarta.persistence.EmbeddedId;
import jakarta.persistence.Entity;
import jakarta.persistence.Table;

@Entity
@Table(name = "packagingSettings")
public class CategoryPackagingSettings {
    @EmbeddedId
    private CategoryPackagingSettingsId packagingSettingsId;
    /**
     * Defaults to 0 in the column, matching the Java default for int.
     */
    @Column(columnDefinition = "int default 0")
    private int quantity;

    /**
     * The arguments come in the order product id, then category id, but the key stores them as
     * category id, then product id. For example, ("box", 5, 2) builds the key (5, "box") with
     * quantity 2.
     */
    public CategoryPackagingSettings(String packagingProductId, int id, int quantity) {
        this.packagingSettingsId = new CategoryPackagingSettingsId(id, packagingProductId);
        this.quantity = quantity;
    }

    public CategoryPackagingSettings() {}

    public CategoryPackagingSettings(final CategoryPackagingSettingsId packagingSettingsId, final int quantity) {
        this.packagingSettingsId = packagingSettingsId;
        this.quantity = quantity;
    }

    public CategoryPackagingSettingsId getPackagingSettingsId() {
        return packagingSettingsId;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setPackagingSettingsId(final CategoryPackagingSettingsId packagingSettingsId) {
        this.packagingSettingsId = packagingSettingsId;
    }

    public void setQuantity(final int quantity) {
        this.quantity = quantity;
    }
}
