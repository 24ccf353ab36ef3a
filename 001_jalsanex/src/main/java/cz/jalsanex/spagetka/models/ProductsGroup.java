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
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.util.ArrayList;
import java.util.List;

/**
 * A named group of products offered together, e.g. the drinks a menu lets the customer choose
 * from. The id comes from the partner server.
 */
@Entity
@Table(name = "products_groups")
@Getter
@Setter
@NoArgsConstructor
public class ProductsGroup {

    @Id
    private String id;

    @Column
    private String title;

    /**
     * This side owns the join table. Products are not cascaded, they must already exist.
     */
    @ManyToMany(fetch = FetchType.EAGER)
    @JoinTable(
            name = "products_groups_products",
            joinColumns = @JoinColumn(name = "products_group_id", referencedColumnName = "id"),
            inverseJoinColumns = @JoinColumn(name = "product_id", referencedColumnName = "id"))
    private List<Product> products = new ArrayList<>();

    /**
     * The products are copied into a new mutable list; null gives an empty list.
     */
    public ProductsGroup(final String id, final String title, final List<Product> products) {
        this.id = id;
        this.title = title;
        this.products = products != null ? new ArrayList<>(products) : new ArrayList<>();
    }
}
