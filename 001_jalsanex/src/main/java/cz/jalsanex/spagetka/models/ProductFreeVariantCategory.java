/*
 * Persists a named group of free variants, which products link to through their
 * productFreeVariantCategories list; the group owns its list of variants.
 */
package cz.jalsanex.spagetka.models;

import jakarta.persistence.CascadeType;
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
@Table(name = "ProductCategoryVariants")
@Getter
@Setter
public class ProductFreeVariantCategory {

    @Id
    private String id;

    @Column
    private String name;

    /**
     * Cascade ALL passes persist, merge, remove, refresh and detach on to the free variants, so
     * saving a category saves new variants and deleting it deletes them; eager fetch loads them
     * with each category.
     */
    @ManyToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER)
    @JoinTable(
            name = "CategoryVariantsFreeVariants",
            joinColumns = {@JoinColumn(name = "freeVariantId", referencedColumnName = "id")},
            inverseJoinColumns = {@JoinColumn(name = "variantId", referencedColumnName = "id")})
    private List<ProductFreeVariant> freeVariants = new ArrayList<>();

    /**
     * Keeps the given list itself, not a copy; passing null replaces the default empty list with
     * null.
     */
    public ProductFreeVariantCategory(String id, String name, List<ProductFreeVariant> freeVariants) {
        this.id = id;
        this.name = name;
        this.freeVariants = freeVariants;
    }

    public ProductFreeVariantCategory() {
    }
}
