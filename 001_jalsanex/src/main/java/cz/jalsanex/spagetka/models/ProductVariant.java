/*
 * Persists a priced variant of a product with its own description, image data, composition items
 * and ordering values. It is the inverse side of the many-to-many relation that Product owns, so
 * the link between variants and products is saved only through a product's productVariants list.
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

import java.util.List;

@Entity
@Table(name = "ProductVariants")
@Getter
@Setter
public class ProductVariant {
    @Id
    private String id;

    @Column
    private String name;

    @Column(length = 1000)
    private String description;

    @Column
    private Double price;

    @Column
    private String imageFilePath;

    @Column
    private byte[] imageBytes;

    @Column
    private String remoteImagePath;

    /**
     * Cascade ALL includes remove, so deleting a variant deletes its composition items as well.
     * The list has no default and stays null until it is set.
     */
    @ManyToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER)
    @JoinTable(
            name = "ProductVariantsIngredients",
            joinColumns = {@JoinColumn(name = "ingredientId", referencedColumnName = "id")},
            inverseJoinColumns = {@JoinColumn(name = "productId", referencedColumnName = "id")})
    private List<CompositionItem> ingredients;

    @Column
    private boolean enabled;

    /**
     * Inverse side mapped by Product.productVariants. No fetch type is given, so the JPA default
     * for many-to-many applies and it loads lazily, unlike the eager collections elsewhere in this
     * model.
     */
    @ManyToMany(mappedBy = "productVariants")
    private List<Product> products;

    @Column(columnDefinition = "int default 999")
    private int itemOrder = 999;

    /**
     * -1 when created in Java, 99 from the schema default when the database fills the column.
     */
    @Column(name = "position_in_menu", nullable = false, columnDefinition = "int default 99")
    private int positionInMenu = -1;

    /**
     * Both lists are stored as given. Setting products here does not link the variant to those
     * products in the database, because Product owns the relation.
     */
    public ProductVariant(String id, String name, String description, Double price, String imageFilePath, byte[] imageBytes, String remoteImagePath, List<CompositionItem> ingredients, boolean enabled, List<Product> products, int itemOrder, int positionInMenu) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.price = price;
        this.imageFilePath = imageFilePath;
        this.imageBytes = imageBytes;
        this.remoteImagePath = remoteImagePath;
        this.ingredients = ingredients;
        this.enabled = enabled;
        this.products = products;
        this.itemOrder = itemOrder;
        this.positionInMenu = positionInMenu;
    }

    public ProductVariant() {
    }
}
