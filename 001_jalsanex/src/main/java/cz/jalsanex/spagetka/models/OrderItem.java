package cz.jalsanex.spagetka.models;

import cz.jalsanex.spagetka.DTO.OrderItemDTO;
import cz.jalsanex.spagetka.service.MenuOptionService;
import cz.jalsanex.spagetka.service.ProductFreeVariantService;
import cz.jalsanex.spagetka.service.ProductService;
import cz.jalsanex.spagetka.service.ProductVariantService;
import cz.jalsanex.spagetka.utils.ApplicationContextUtils;

import jakarta.persistence.Access;
import jakarta.persistence.AccessType;
import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.ConstraintMode;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.ForeignKey;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.JoinTable;
import jakarta.persistence.ManyToMany;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToMany;
import jakarta.persistence.Table;
import jakarta.persistence.Transient;

import java.security.InvalidParameterException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;

@Entity
@Access(AccessType.PROPERTY)
@Table(name = "OrderItems")
public class OrderItem {

    //unique ID
    private String id;
    //main product
    private Product mainProduct;

    private ProductVariant mainProductVariant = null;

    //menu
    private MenuOption menuOption;
    //list of additional products
    private List<Product> additionalProductsLegacy = new ArrayList<>();
    //list of additional products
    private List<Product> additionalProducts = new ArrayList<>();

    private List<OrderItem> subItems = new ArrayList<>();

    //list of free variants
    private List<ProductFreeVariant> freeVariants = new ArrayList<>();
    //appendix to name
    private String affix = "";
    //appendix to name
    private String suffix = "";
    //price per item
    private DoubleProperty subTotalPrice = new SimpleDoubleProperty();
    //final price
    private DoubleProperty finalPrice = new SimpleDoubleProperty();
    //discount value
    private double discount;
    //quantity
    private IntegerProperty quantity = new SimpleIntegerProperty();
    //alternative name
    private String alternativeName = "";

    private String giftVoucherCode;

    private LocalDateTime giftVoucherValidity;

    private boolean addon = false;

    private OrderItem parentOrderItem;

    private boolean addToSameMeal = false;


    public OrderItem() {
        addListeners();
    }

    public OrderItem(OrderItem orderItem)
    {
        addListeners();
        this.id=null;
        this.mainProduct = orderItem.getMainProduct();
        this.mainProductVariant = orderItem.getMainProductVariant();
        this.menuOption = orderItem.getMenuOption();
        this.additionalProductsLegacy = new ArrayList<>(orderItem.getAdditionalProductsLegacy());
        this.additionalProducts = new ArrayList<>(orderItem.getAdditionalProducts());
        this.subItems=new ArrayList<>(orderItem.getSubItems());
        this.freeVariants = new ArrayList<>(orderItem.getFreeVariants());
        this.affix = orderItem.getAffix();
        this.suffix = orderItem.getSuffix();
        this.setSubTotalPrice(orderItem.getSubTotalPrice());
        this.setFinalPrice(orderItem.getFinalPrice());
        this.discount = orderItem.getDiscount();
        this.setQuantity(orderItem.getQuantity());
        this.alternativeName = orderItem.getAlternativeName();
        this.giftVoucherCode = orderItem.getGiftVoucherCode();
        this.giftVoucherValidity = orderItem.getGiftVoucherValidity();
        this.addon = orderItem.isAddon();
        this.parentOrderItem = orderItem.getParentOrderItem();
        this.addToSameMeal = orderItem.isAddToSameMeal();
    }

    public void addListeners() {
        finalPrice.addListener((observable, oldValue, newValue) -> {
        });
        //when subtotal price is changed, add free variant prices
        subTotalPrice.addListener((observable, oldValue, newValue) -> {
            double toSet = newValue.doubleValue() + freeVariants.stream().mapToDouble(ProductFreeVariant::getPrice).sum();
            finalPrice.set(toSet);
        });
    }

    public IntegerProperty quantityProperty() {
        return quantity;
    }

    @Column(name = "quantity")
    public int getQuantity() {
        return quantity.get();
    }

    public void setQuantity(int value) {
        quantity.set(value);
    }

    public DoubleProperty finalPriceProperty() {
        return finalPrice;
    }

    @Column(name = "finalPrice")
    public double getFinalPrice() {
        return finalPrice.get();
    }

    public void setFinalPrice(double value) {
        finalPrice.set(value);
    }

    public DoubleProperty subTotalProperty() {
        return subTotalPrice;
    }


    @Column(name = "subTotalPrice")
    public double getSubTotalPrice() {
        return subTotalPrice.get();
    }

    public void setSubTotalPrice(double value) {
        subTotalPrice.set(value);
    }


    @Transient
    public String getDisplayName() {
        String name = alternativeName != null && !alternativeName.isEmpty() ? alternativeName : getMainProduct().getReceiptName();

        String affix = "";
        String suffix = "";

        if (getAffix() != null && !getAffix().trim().isEmpty()) affix = getAffix().trim() + " ";

        if (getSuffix() != null && !getSuffix().trim().isEmpty()) suffix = " " + getSuffix().trim();

        return affix + name + suffix;
    }

    // region getters
    @Id
    @GeneratedValue(strategy = GenerationType.UUID)
    public String getId() {
        return id;
    }


    @ManyToOne(cascade = CascadeType.PERSIST)
    @JoinColumn(name = "main_product_id")
    public Product getMainProduct() {
        return mainProduct;
    }

    @ManyToOne
    @JoinColumn(name = "main_product_variant_id")
    public ProductVariant getMainProductVariant() {
        return mainProductVariant;
    }


    @ManyToMany(cascade = CascadeType.PERSIST, fetch = FetchType.EAGER)
    @JoinTable(name = "OrderItemsAddProducts",
            joinColumns = @JoinColumn(name = "orderItemId", referencedColumnName = "id"),
            inverseJoinColumns = @JoinColumn(name = "productId", referencedColumnName = "id"))
    public List<Product> getAdditionalProductsLegacy() {
        return additionalProductsLegacy;
    }

    @Transient
    public List<Product> getAdditionalProducts() {
        //subitems
        if (getSubItems() != null && !getSubItems().isEmpty()) {
            return getSubItems().stream().map(OrderItem::getMainProduct).toList();
        } else  if (getAdditionalProductsLegacy() != null && !getAdditionalProductsLegacy().isEmpty()) return getAdditionalProductsLegacy();
        else return new ArrayList<>();
    }

    @OneToMany(cascade = {CascadeType.PERSIST, CascadeType.MERGE}, fetch = FetchType.EAGER)
    @JoinTable(name = "order_items_sub_items",
            joinColumns = @JoinColumn(name = "orderItemId", referencedColumnName = "id"),
            inverseJoinColumns = @JoinColumn(name = "subItemId", referencedColumnName = "id"))
    public List<OrderItem> getSubItems() {
        return subItems;
    }

    public void addSubItem(OrderItem orderItem) {
        subItems.add(orderItem);
    }


    //get list of free variants
    @ManyToMany(cascade = {CascadeType.PERSIST, CascadeType.MERGE}, fetch = FetchType.EAGER)
    @JoinTable(name = "OrderItemsFreeVariants",
            joinColumns = @JoinColumn(name = "orderItemId", referencedColumnName = "id"),
            inverseJoinColumns = @JoinColumn(name = "freeVariantId", referencedColumnName = "id"))
    public List<ProductFreeVariant> getFreeVariants() {
        return freeVariants;
    }

    //set list of free variants
    public void setFreeVariants(List<ProductFreeVariant> freeVariants) {
        this.freeVariants = freeVariants;
        //recalculate final price
        double variantsPrice = freeVariants.stream().mapToDouble(ProductFreeVariant::getPrice).sum();
        finalPrice.set(getSubTotalPrice() + variantsPrice);
    }

    @Column
    public String getAffix() {
        return affix;
    }

    @Column
    public String getSuffix() {
        return suffix;
    }

    @Column
    public double getDiscount() {
        return discount;
    }

    @Column
    public String getAlternativeName() {
        return alternativeName;
    }

    @ManyToOne(fetch = FetchType.EAGER)
    public MenuOption getMenuOption() {
        return menuOption;
    }

    @Column
    public String getGiftVoucherCode() {
        return giftVoucherCode;
    }

    @Column
    public LocalDateTime getGiftVoucherValidity() {
        return giftVoucherValidity;
    }

    @Column(name = "isAddon", columnDefinition = "bit default 0")
    public boolean isAddon() {
        return addon;
    }

    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "parentOrderItemId", foreignKey = @ForeignKey(value = ConstraintMode.NO_CONSTRAINT))
    public OrderItem getParentOrderItem() {
        return parentOrderItem;
    }

    @Transient
    public String getParentOrderItemId() {
        return parentOrderItem != null ? parentOrderItem.getId() : null;
    }

    @Column(name = "isAddToSameMeal", columnDefinition = "bit default 0")
    public boolean isAddToSameMeal() {
        return addToSameMeal;
    }

    // endregion getters

    public OrderItem(OrderItemDTO dto) {
        addListeners();

        this.id = dto.getId();

// Dependency Injection using ApplicationContext
        ProductService productService = ApplicationContextUtils.getApplicationContext().getBean(ProductService.class);
        if (productService.existsById(dto.getMainProductId())) {
            this.mainProduct = productService.findById(dto.getMainProductId());
        } else
            throw new InvalidParameterException("Product with ID " + dto.getMainProductId() + " not found.");

        ProductVariantService productVariantService = ApplicationContextUtils.getApplicationContext().getBean(ProductVariantService.class);

            System.out.println("Variant ID: " + dto.getVariantId());
        if (dto.getVariantId() != null) {
            System.out.println("Variant ID is not null");
            if (!productVariantService.existById(dto.getVariantId())) {
                throw new InvalidParameterException("Product Variant with ID " + dto.getVariantId() + " not found.");
            }
            System.out.println("Variant ID exists");
            this.mainProductVariant = productVariantService.findById(dto.getVariantId());
            System.out.println("Variant ID found: " + this.mainProductVariant.getName());
            this.affix = this.mainProductVariant.getName();
            System.out.println("Affix set to: " + this.affix);
        } else {
                System.out.println("Variant ID is null");
        }

    MenuOptionService menuOptionService = ApplicationContextUtils.getApplicationContext().getBean(MenuOptionService.class);
        if (dto.getMenuId() != null && !dto.getMenuId().isEmpty()) {
        this.menuOption = menuOptionService.findById(dto.getMenuId());
        this.affix = "Menu: ";
        setAlternativeName(this.menuOption.getName());
    }

        this.additionalProductsLegacy = productService.findByIdIn(dto.getAdditionalProductsIds());
        this.subItems = new ArrayList<>(dto.getSubItems().stream().map(OrderItem::new).toList());
        ProductFreeVariantService productFreeVariantsService =  ApplicationContextUtils.getApplicationContext().getBean(ProductFreeVariantService.class);
        this.freeVariants = productFreeVariantsService.findByIdIn(dto.getFreeVariantsIds());
        if (!dto.getAffix().isEmpty()) this.affix = dto.getAffix() + " " + this.affix;
        this.suffix = dto.getSuffix();
        this.discount = dto.getDiscount();
        this.subTotalPrice.set(dto.getSubTotalPrice());
        this.finalPrice.set(dto.getFinalPrice());
        this.quantity.set(dto.getQuantity());
        this.addon = dto.isAddon();

    }

    //main product
    public OrderItem(Product mainProduct) {
        addListeners();
        this.mainProduct = mainProduct;
        subTotalPrice.set(mainProduct.getActualPrice());
        finalPrice.set(getSubTotalPrice() + freeVariants.stream().mapToDouble(ProductFreeVariant::getPrice).sum());
        discount = 0;
        quantity.set(1);
    }

    // region factory methods

    public static OrderItem createAddon(AddonCategoryProduct addonProduct, OrderItem parentOrderItem) {
        return createAddon(addonProduct, null, parentOrderItem);
    }

    public static OrderItem createAddon(AddonCategoryProduct addonProduct, ProductVariant variant, OrderItem parentOrderItem) {
        OrderItem orderItem = variant == null ? new OrderItem(addonProduct.getProduct()) : new OrderItem(addonProduct.getProduct(), variant);
        orderItem.setAddon(true);
        orderItem.setParentOrderItem(parentOrderItem);
        orderItem.setAddToSameMeal(addonProduct.isAddToSameMeal());

        return orderItem;
    }

    public OrderItem(Product mainProduct, ProductGroupsPrice productGroupsPrice) {
        addListeners();
        this.mainProduct = mainProduct;
        subTotalPrice.set(productGroupsPrice.getPrice());
        finalPrice.set(getSubTotalPrice() + freeVariants.stream().mapToDouble(ProductFreeVariant::getPrice).sum());
        discount = 0;
        quantity.set(1);
    }

    //main product with discount
    public OrderItem(Product mainProduct, double discount) {
        addListeners();
        this.mainProduct = mainProduct;
        subTotalPrice.set(mainProduct.getActualPrice() - discount);
        finalPrice.set(getSubTotalPrice() + freeVariants.stream().mapToDouble(ProductFreeVariant::getPrice).sum());
        this.discount = discount;
        quantity.set(1);
    }

    //product with variant; entities are reloaded by IDs stripped of their "PROD_"/"VAR_" prefixes
    public OrderItem(Product product, ProductVariant variant) {
        addListeners();
            ProductService productService = ApplicationContextUtils.getApplicationContext().getBean(ProductService.class);
            ProductVariantService productVariantService = ApplicationContextUtils.getApplicationContext().getBean(ProductVariantService.class);
            this.mainProduct = productService.findById(variant.getId().replace("PROD_", "").trim());
            this.mainProductVariant = productVariantService.findById(product.getId().replace("VAR_", "").trim());
            this.affix = product.getName();

            subTotalPrice.set(product.getActualPrice() + variant.getPrice());
            finalPrice.set(getSubTotalPrice() + freeVariants.stream().mapToDouble(ProductFreeVariant::getPrice).sum());
            discount = 0;
            quantity.set(1);
    }
    public OrderItem(MenuOption menuOption, boolean addAffix) {
        addListeners();
        createFromMenuOption(menuOption, addAffix);
    }

    //menu option
    public OrderItem(MenuOption menuOption) {
        addListeners();
        createFromMenuOption(menuOption, true);

    }

    private void createFromMenuOption(MenuOption menuOption, boolean addAffix) {
        this.mainProduct = menuOption.getMainProduct();
        subTotalPrice.set(menuOption.getPrice());
        this.menuOption = menuOption;
        finalPrice.set(getSubTotalPrice() + freeVariants.stream().mapToDouble(ProductFreeVariant::getPrice).sum());
        if (addAffix)
            affix = "Menu: ";
        setAlternativeName(menuOption.getName());
        discount = 0;
        quantity.set(1);
    }

    // endregion factory methods

    @Transient
    public boolean isMenu() {
        return affix.equals("Menu: ") || menuOption != null;
    }

    /**
     * Increase quantity by 1.
     */
    public void increaseQuantity() {
        quantity.set(getQuantity() + 1);
    }

    /**
     * Decrease quantity by 1.
     */
    public void decreaseQuantity() {
        quantity.set(getQuantity() - 1);
    }

    /**
     * Checks if the OrderItem is the same product and menu option.
     *
     * @param orderItem The OrderItem to compare.
     * @return True if the OrderItem is the same product and menu option.
     */
    public boolean areSameProductAndMenuOption(OrderItem orderItem) {
        boolean productSame = mainProduct.getId().equals(orderItem.getMainProduct().getId());
        boolean variantSame = (mainProductVariant == null && orderItem.mainProductVariant == null) || (mainProductVariant != null && orderItem.mainProductVariant != null &&
                mainProductVariant.getId().equals(orderItem.getMainProductVariant().getId()));
        boolean freeVariantsSame = (freeVariants == null && orderItem.freeVariants == null) || (freeVariants != null && orderItem.freeVariants != null &&
                freeVariants.stream().map(ProductFreeVariant::getId).allMatch(orderItem.getFreeVariants().stream().map(ProductFreeVariant::getId).toList()::contains) &&
                orderItem.freeVariants.stream().map(ProductFreeVariant::getId).allMatch(this.getFreeVariants().stream().map(ProductFreeVariant::getId).toList()::contains));

        //compare additional products hashsets
        HashSet<String> thisIds = new HashSet<>(this.getAdditionalProducts().stream().map(Product::getId).toList());
        HashSet<String> itemIds = new HashSet<>(orderItem.getAdditionalProducts().stream().map(Product::getId).toList());
        boolean addProductsSame = thisIds.size() == itemIds.size() &&
                thisIds.containsAll(itemIds) && itemIds.containsAll(thisIds);

        boolean priceSame = finalPrice.get() == orderItem.getFinalPrice();
        boolean addonSame = addon == orderItem.isAddon() &&
                parentOrderItem == orderItem.getParentOrderItem() &&
                addToSameMeal == orderItem.isAddToSameMeal();

        return productSame && variantSame && addProductsSame && priceSame && freeVariantsSame && addonSame;
    }

    @lombok.Generated
    public OrderItem(final String id, final Product mainProduct, final ProductVariant mainProductVariant, final MenuOption menuOption, final List<Product> additionalProductsLegacy, final List<Product> additionalProducts, final List<OrderItem> subItems, final List<ProductFreeVariant> freeVariants, final String affix, final String suffix, final DoubleProperty subTotalPrice, final DoubleProperty finalPrice, final double discount, final IntegerProperty quantity, final String alternativeName, final String giftVoucherCode, final LocalDateTime giftVoucherValidity, final boolean addon, final OrderItem parentOrderItem, final boolean addToSameMeal) {
        this.id = id;
        this.mainProduct = mainProduct;
        this.mainProductVariant = mainProductVariant;
        this.menuOption = menuOption;
        this.additionalProductsLegacy = additionalProductsLegacy;
        this.additionalProducts = additionalProducts;
        this.subItems = subItems;
        this.freeVariants = freeVariants;
        this.affix = affix;
        this.suffix = suffix;
        this.subTotalPrice = subTotalPrice;
        this.finalPrice = finalPrice;
        this.discount = discount;
        this.quantity = quantity;
        this.alternativeName = alternativeName;
        this.giftVoucherCode = giftVoucherCode;
        this.giftVoucherValidity = giftVoucherValidity;
        this.addon = addon;
        this.parentOrderItem = parentOrderItem;
        this.addToSameMeal = addToSameMeal;
    }

    @lombok.Generated
    @Override
    public String toString() {
        return "OrderItem(id=" + this.getId() + ", mainProduct=" + this.getMainProduct() + ", mainProductVariant=" + this.getMainProductVariant() + ", menuOption=" + this.getMenuOption() + ", additionalProductsLegacy=" + this.getAdditionalProductsLegacy() + ", additionalProducts=" + this.getAdditionalProducts() + ", subItems=" + this.getSubItems() + ", freeVariants=" + this.getFreeVariants() + ", affix=" + this.getAffix() + ", suffix=" + this.getSuffix() + ", subTotalPrice=" + this.getSubTotalPrice() + ", finalPrice=" + this.getFinalPrice() + ", discount=" + this.getDiscount() + ", quantity=" + this.getQuantity() + ", alternativeName=" + this.getAlternativeName() + ", giftVoucherCode=" + this.getGiftVoucherCode() + ", giftVoucherValidity=" + this.getGiftVoucherValidity() + ", addon=" + this.isAddon() + ", parentOrderItem=" + this.getParentOrderItem() + ", addToSameMeal=" + this.isAddToSameMeal() + ")";
    }

    @lombok.Generated
    public void setId(final String id) {
        this.id = id;
    }

    @lombok.Generated
    public void setMainProduct(final Product mainProduct) {
        this.mainProduct = mainProduct;
    }

    @lombok.Generated
    public void setMainProductVariant(final ProductVariant mainProductVariant) {
        this.mainProductVariant = mainProductVariant;
    }

    @lombok.Generated
    public void setMenuOption(final MenuOption menuOption) {
        this.menuOption = menuOption;
    }

    @lombok.Generated
    public void setAdditionalProductsLegacy(final List<Product> additionalProductsLegacy) {
        this.additionalProductsLegacy = additionalProductsLegacy;
    }

    @lombok.Generated
    public void setAdditionalProducts(final List<Product> additionalProducts) {
        this.additionalProducts = additionalProducts;
    }

    @lombok.Generated
    public void setSubItems(final List<OrderItem> subItems) {
        this.subItems = subItems;
    }

    @lombok.Generated
    public void setAffix(final String affix) {
        this.affix = affix;
    }

    @lombok.Generated
    public void setSuffix(final String suffix) {
        this.suffix = suffix;
    }

    @lombok.Generated
    public void setDiscount(final double discount) {
        this.discount = discount;
    }

    @lombok.Generated
    public void setAlternativeName(final String alternativeName) {
        this.alternativeName = alternativeName;
    }

    @lombok.Generated
    public void setGiftVoucherCode(final String giftVoucherCode) {
        this.giftVoucherCode = giftVoucherCode;
    }

    @lombok.Generated
    public void setGiftVoucherValidity(final LocalDateTime giftVoucherValidity) {
        this.giftVoucherValidity = giftVoucherValidity;
    }

    @lombok.Generated
    public void setAddon(final boolean addon) {
        this.addon = addon;
    }

    @lombok.Generated
    public void setParentOrderItem(final OrderItem parentOrderItem) {
        this.parentOrderItem = parentOrderItem;
    }

    @lombok.Generated
    public void setAddToSameMeal(final boolean addToSameMeal) {
        this.addToSameMeal = addToSameMeal;
    }
}
