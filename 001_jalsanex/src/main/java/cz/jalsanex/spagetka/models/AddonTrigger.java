/*
 * Maps a product category to the add-on categories it brings up, through the
 * AddonTriggersCategories join table. Its key is the product category id itself, so each category
 * has at most one trigger row.
 */
package cz.jalsanex.spagetka.models;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.JoinTable;
import jakarta.persistence.ManyToMany;
import jakarta.persistence.Table;

import lombok.Getter;
import lombok.Setter;

import java.util.ArrayList;
import java.util.List;

@Entity
@Table(name = "AddonTriggers")
@Getter
@Setter
public class AddonTrigger {
    /**
     * Not generated, so the caller must set the category id before saving. Saving a second trigger
     * with the same id targets the same row.
     */
    @Id
    private int productCategoryId;
    @Column(columnDefinition = "bit default 1")
    private boolean enabled = true;

    /**
     * Join table rows pair productCategoryId with an AddonCategory id. Loaded eagerly, and each
     * linked category also eagerly brings its own product list.
     */
    @ManyToMany(fetch = FetchType.EAGER)
    @JoinTable(
            name = "AddonTriggersCategories",
            joinColumns = @JoinColumn(name = "productCategoryId"),
            inverseJoinColumns =  @JoinColumn(name = "addonCategoryId", referencedColumnName = "id")
    )
    private List<AddonCategory> addonCategories = new ArrayList<>();

    public AddonTrigger() {}

    public AddonTrigger(final int productCategoryId, final boolean enabled, final List<AddonCategory> addonCategories) {
        this.productCategoryId = productCategoryId;
        this.enabled = enabled;
        this.addonCategories = addonCategories;
    }
}
