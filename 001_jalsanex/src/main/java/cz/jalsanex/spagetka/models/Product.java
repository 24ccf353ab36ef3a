/*
 * Persists a menu product together with its display names, pricing, image data, flags and the
 * linked composition items, variants and free-variant categories, all loaded eagerly with the
 * product. The four name getters fall back to the main name whenever their own field is null or
 * empty. The copy constructor reads through those getters, so a copy holds the resolved names
 * rather than the blanks. A copy also gets new list containers for its collections, while sharing
 * the list elements and the image byte array with the source.
 */
package cz.jalsanex.spagetka.models;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.ElementCollection;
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
@Table(name = "Products")
@Getter
@Setter
public class Product {

    /**
     * Assigned by the caller; no generation strategy is declared, so a product must be given an id
     * before it is persisted.
     */
    @Id
    private String id;

    @Column
    private String name;

    @Column
    private String shortName;

    @Column
    private String cookMonitorName;

    @Column
    private String receiptName;

    @Column
    private String stickerName;

    @Column
    private int category;

    @Column(length = 1000)
    private String description;

    @Column
    private Double amountValue;

    @Column
    private String amountUnit;

    @Column(length = 5000)
    private String ingredientsString;

    /**
     * Cascade covers detach, merge, persist and refresh but not remove, so deleting a product
     * leaves its composition items in place; eager fetch loads them with every product.
     */
    @ManyToMany(fetch = FetchType.EAGER, cascade = {CascadeType.DETACH, CascadeType.MERGE, CascadeType.PERSIST, CascadeType.REFRESH})
    @JoinTable(
            name = "ProductsIngredients",
            joinColumns = {@JoinColumn(name = "ingredientId", referencedColumnName = "id")},
            inverseJoinColumns = {@JoinColumn(name = "productId", referencedColumnName = "id")})
    private List<CompositionItem> ingredients = new ArrayList<>();

    /**
     * This association omits DETACH from its cascade. It is also the owning side of the relation
     * that ProductVariant maps back through its products list, so only changes made here reach the
     * join table.
     */
    @ManyToMany(fetch = FetchType.EAGER, cascade = {CascadeType.MERGE, CascadeType.PERSIST, CascadeType.REFRESH})
    @JoinTable(
            name = "ProductsVariants",
            joinColumns = {@JoinColumn(name = "variantId", referencedColumnName = "id")},
            inverseJoinColumns = {@JoinColumn(name = "productId", referencedColumnName = "id")})
    private List<ProductVariant> productVariants = new ArrayList<>();

    /**
     * Each category eagerly loads its own free variants as well, so reading one product also pulls
     * in every category and free variant attached to it.
     */
    @ManyToMany(fetch = FetchType.EAGER, cascade = {CascadeType.DETACH, CascadeType.MERGE, CascadeType.PERSIST, CascadeType.REFRESH})
    @JoinTable(
            name = "ProductsCategoryVariants",
            joinColumns = {@JoinColumn(name = "variantId", referencedColumnName = "id")},
            inverseJoinColumns = {@JoinColumn(name = "productId", referencedColumnName = "id")})
    private List<ProductFreeVariantCategory> productFreeVariantCategories = new ArrayList<>();

    @ElementCollection(fetch = FetchType.EAGER)
    private List<String> alergens = new ArrayList<>();

    @ElementCollection(fetch = FetchType.EAGER)
    private List<String> tags;

    @Column
    private Double originalPrice;

    @Column
    private Double actualPrice;

    @Column
    private Double vatPercent;

    @Column
    private String imageFilePath;

    @Column(length = 1000000)
    private byte[] imageBytes;

    @Column
    private String remoteImagePath;

    @Column
    private boolean enabled;

    /**
     * Products created in Java start available; the column default of 1 applies only when the
     * database itself fills the value on an insert that omits the column.
     */
    @Column(columnDefinition = "bit default 1")
    private boolean available = true;

    @Column(columnDefinition = "int default 999")
    private int itemOrder = 999;

    @Column
    private Boolean packagingItem = false;

    /**
     * Objects built in code start at -1, while the schema default of 99 covers inserts that leave
     * the column out, so a product's initial position depends on how its row was created.
     */
    @Column(name = "position_in_menu", nullable = false, columnDefinition = "int default 99")
    private int positionInMenu = -1;

    public Product() {
    }

    /**
     * Stores each list argument as given, without copying, so the caller's lists become the
     * entity's collections and later changes through either reference are shared.
     */
    public Product(String id, String name, String shortName, String cookMonitorName, String receiptName, String stickerName, int category, String description, Double amountValue, String amountUnit, String ingredientsString, List<CompositionItem> ingredients, List<ProductVariant> productVariants, List<ProductFreeVariantCategory> productFreeVariantCategories, List<String> alergens, List<String> tags, Double originalPrice, Double actualPrice, Double vatPercent, String imageFilePath, byte[] imageBytes, String remoteImagePath, boolean enabled, boolean available, int itemOrder, Boolean packagingItem, int positionInMenu) {
        this.id = id;
        this.name = name;
        this.shortName = shortName;
        this.cookMonitorName = cookMonitorName;
        this.receiptName = receiptName;
        this.stickerName = stickerName;
        this.category = category;
        this.description = description;
        this.amountValue = amountValue;
        this.amountUnit = amountUnit;
        this.ingredientsString = ingredientsString;
        this.ingredients = ingredients;
        this.productVariants = productVariants;
        this.productFreeVariantCategories = productFreeVariantCategories;
        this.alergens = alergens;
        this.tags = tags;
        this.originalPrice = originalPrice;
        this.actualPrice = actualPrice;
        this.vatPercent = vatPercent;
        this.imageFilePath = imageFilePath;
        this.imageBytes = imageBytes;
        this.remoteImagePath = remoteImagePath;
        this.enabled = enabled;
        this.available = available;
        this.itemOrder = itemOrder;
        this.packagingItem = packagingItem;
        this.positionInMenu = positionInMenu;
    }

    /**
     * Shallow copy: the lists are new containers, but the composition items, variants and
     * categories inside them are the same objects. Throws NullPointerException if the source's
     * ingredients, productVariants, productFreeVariantCategories or alergens is null, because an
     * ArrayList cannot be built from null. The name fields go through the fallback getters, so
     * with name "Pizza" and shortName "" the copy's shortName becomes "Pizza".
     */
    public Product(Product product) {
        this.id = product.getId();
        this.name = product.getName();
        this.shortName = product.getShortName();
        this.cookMonitorName = product.getCookMonitorName();
        this.receiptName = product.getReceiptName();
        this.stickerName = product.getStickerName();
        this.category = product.getCategory();
        this.description = product.getDescription();
        this.amountValue = product.getAmountValue();
        this.amountUnit = product.getAmountUnit();
        this.ingredientsString = product.getIngredientsString();
        this.ingredients = new ArrayList<>(product.getIngredients());
        this.productVariants = new ArrayList<>(product.getProductVariants());
        this.productFreeVariantCategories = new ArrayList<>(product.getProductFreeVariantCategories());
        this.alergens = new ArrayList<>(product.getAlergens());
        // tags has no default and may be null
        this.tags = product.getTags() != null ? new ArrayList<>(product.getTags()) : null;
        this.originalPrice = product.getOriginalPrice();
        this.actualPrice = product.getActualPrice();
        this.vatPercent = product.getVatPercent();
        this.imageFilePath = product.getImageFilePath();
        // Both products reference the same byte array, so writing into it changes the source's
        // image too.
        this.imageBytes = product.getImageBytes();
        this.remoteImagePath = product.getRemoteImagePath();
        this.enabled = product.isEnabled();
        this.available = product.isAvailable();
        this.itemOrder = product.getItemOrder();
        this.packagingItem = product.getPackagingItem();
        this.positionInMenu = product.getPositionInMenu();
    }

    /**
     * True only when tags is present and contains the exact string "2"; a null or empty tag list
     * gives false.
     */
    public boolean isVegetarian() {
        return tags != null && !tags.isEmpty() && tags.contains("2");
    }

    /**
     * Adds to this product's owning list only; the variant's own products list is not touched.
     */
    public void addVariant(ProductVariant productVariant) {
        this.productVariants.add(productVariant);
    }

    /**
     * This getter and the three below it return name when their own field is null or empty, so the
     * result is null only when both fields are unset.
     */
    public String getShortName() {
        return shortName == null || shortName.isEmpty() ? name : shortName;
    }

    public String getCookMonitorName() {
        return cookMonitorName == null || cookMonitorName.isEmpty() ? name : cookMonitorName;
    }

    public String getReceiptName() {
        return receiptName == null || receiptName.isEmpty() ? name : receiptName;
    }

    public String getStickerName() {
        return stickerName == null || stickerName.isEmpty() ? name : stickerName;
    }
}
