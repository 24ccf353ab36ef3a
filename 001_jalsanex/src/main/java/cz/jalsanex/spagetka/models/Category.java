/*
 * Persists a product category with its image, given either as a path, raw bytes or a remote path,
 * a cook position, and its packaging rules. Packaging entries are owned by the category and saved
 * or removed with it.
 */
package cz.jalsanex.spagetka.models;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.Id;
import jakarta.persistence.OneToMany;
import jakarta.persistence.Table;

import lombok.Getter;
import lombok.Setter;

import java.util.ArrayList;
import java.util.List;

@Entity
@Table(name = "Categories")
@Getter
@Setter
public class Category {
    /**
     * Assigned by the caller rather than generated.
     */
    @Id
    private int id;
    @Column
    private String name;
    @Column
    private String imageFilePath;
    /**
     * The column is sized for up to 1000000 bytes of image data.
     */
    @Column(length = 1000000)
    private byte[] imageBytes;
    @Column
    private String remoteImagePath;
    @Column
    private int cookPosition;

    /**
     * Cascade ALL with orphanRemoval means saving the category saves its entries, and removing an
     * entry from this list deletes its row on flush.
     */
    @OneToMany(fetch = FetchType.EAGER, cascade = CascadeType.ALL, orphanRemoval = true)
    private List<CategoryPackagingSettings> packaging = new ArrayList<>();

    public Category() {}

    public Category(final int id, final String name, final String imageFilePath, final byte[] imageBytes, final String remoteImagePath, final int cookPosition, final List<CategoryPackagingSettings> packaging) {
        this.id = id;
        this.name = name;
        this.imageFilePath = imageFilePath;
        this.imageBytes = imageBytes;
        this.remoteImagePath = remoteImagePath;
        this.cookPosition = cookPosition;
        this.packaging = packaging;
    }
}
