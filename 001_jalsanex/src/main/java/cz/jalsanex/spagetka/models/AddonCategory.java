/*
 * Persists an add-on group that can be shown for a product category, together with its ordered
 * list of candidate products stored in a separate element table. Callers read the stored list
 * through the generated getter, or the filtered view through getAvailableProducts.
 */
package cz.jalsanex.spagetka.models;

import jakarta.persistence.CollectionTable;
import jakarta.persistence.Column;
import jakarta.persistence.ElementCollection;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.Table;
import jakarta.persistence.Transient;

import lombok.Getter;
import lombok.Setter;

import java.util.ArrayList;
import java.util.List;

@Entity
@Table(name = "AddonCategories")
@Getter
@Setter
public class AddonCategory {
    @Id
    private String id;
    @Column
    private String name;
    /**
     * The default of 999 is set both in Java and in the column definition, so rows inserted
     * outside JPA get the same value as objects built with the no-argument constructor.
     */
    @Column(columnDefinition = "int default 999")
    private int itemOrder = 999;
    @Column(columnDefinition = "bit default 1")
    private boolean enabled = true;
    @Column
    private Integer productCategoryId;

    /**
     * Loaded eagerly together with the category. Rows live in AddonCategoriesProducts and are
     * linked back by addonCategoryId.
     */
    @ElementCollection(fetch = FetchType.EAGER)
    @CollectionTable(name = "AddonCategoriesProducts", joinColumns = @JoinColumn(name = "addonCategoryId", referencedColumnName = "id"))
    private List<AddonCategoryProduct> products = new ArrayList<>();

    /**
     * Marked transient so it is treated as a derived view, not a mapped property. It keeps only
     * entries whose product is non-null and enabled. For example, three entries with a null
     * product, a disabled product and an enabled product give a one-element list. The result comes
     * from Stream.toList, so it cannot be modified.
     */
    @Transient
    public List<AddonCategoryProduct> getAvailableProducts() {
        return products.stream()
                .filter(addonProduct -> addonProduct.getProduct() != null && addonProduct.getProduct().isEnabled())
                .toList();
    }

    public AddonCategory() {}

    public AddonCategory(final String id, final String name, final int itemOrder, final boolean enabled, final Integer productCategoryId, final List<AddonCategoryProduct> products) {
        this.id = id;
        this.name = name;
        this.itemOrder = itemOrder;
        this.enabled = enabled;
        this.productCategoryId = productCategoryId;
        this.products = products;
    }

}
