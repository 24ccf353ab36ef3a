/*
 * Persists a selectable free variant with a name, price, image data, enabled flag and two ordering
 * values; it has no relations of its own and is linked to products through
 * ProductFreeVariantCategory's list.
 */
package cz.jalsanex.spagetka.models;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;
import lombok.Getter;
import lombok.Setter;

@Entity
@Table(name = "ProductFreeVariants")
@Getter
@Setter
public class ProductFreeVariant {
    @Id
    private String id;

    @Column
    private String name;

    @Column
    private Double price;

    @Column
    private String imageFilePath;

    @Column
    private byte[] imageBytes;

    @Column
    private String remoteImagePath;

    @Column
    private boolean enabled;

    /**
     * 999 is both the Java default and the schema default, so the starting value is the same
     * however the row is created.
     */
    @Column(columnDefinition = "int default 999")
    private int itemOrder = 999;

    /**
     * Starts at -1 in Java but at 99 when the database fills the column, as in Product and
     * ProductVariant.
     */
    @Column(name = "position_in_menu", nullable = false, columnDefinition = "int default 99")
    private int positionInMenu = -1;

    public ProductFreeVariant(String id, String name, Double price, String imageFilePath, byte[] imageBytes, String remoteImagePath, boolean enabled, int itemOrder, int positionInMenu) {
        this.id = id;
        this.name = name;
        this.price = price;
        this.imageFilePath = imageFilePath;
        this.imageBytes = imageBytes;
        this.remoteImagePath = remoteImagePath;
        this.enabled = enabled;
        this.itemOrder = itemOrder;
        this.positionInMenu = positionInMenu;
    }

    /**
     * No-argument constructor needed by JPA to build instances from loaded rows.
     */
    public ProductFreeVariant() {
    }
}
