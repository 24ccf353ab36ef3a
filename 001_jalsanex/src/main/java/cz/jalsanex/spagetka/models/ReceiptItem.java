/*
 * Models one printed receipt line built from an order item, a DTO or another receipt line, with
 * money values rounded to two decimals. The order-item constructor works out total, VAT and base
 * amounts. It converts sub-items first, so a composite line can sum their VAT. Sub-items are
 * stored through a join table, while parentReceiptItem points back up the tree.
 */
package cz.jalsanex.spagetka.models;

import cz.jalsanex.spagetka.DTO.ReceiptItemDTO;
import cz.jalsanex.spagetka.utils.BigDecimalUtils;
import cz.jalsanex.spagetka.utils.CalcUtils;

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
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToMany;
import jakarta.persistence.Table;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
@Entity
@Table(name = "ReceiptItems")
public class ReceiptItem {
    @Id
    @GeneratedValue(strategy = GenerationType.UUID)
    private String id;

    @Column
    private String title;

    /**
     * Names of additional products followed by free variant names, merged in that order by the
     * order-item constructor.
     */
    @Column
    private List<String> addProductsTitles;

    /**
     * Saving or merging an item cascades to its sub-items; both levels live in the same
     * ReceiptItems table, linked through receipt_items_sub_items.
     */
    @Column(columnDefinition = "VARBINARY(1024) NULL DEFAULT NULL")
    @OneToMany(cascade = {CascadeType.PERSIST, CascadeType.MERGE}, fetch = FetchType.EAGER)
    @JoinTable(
            name = "receipt_items_sub_items",
            joinColumns = @JoinColumn(name = "receiptItemId", referencedColumnName = "id"),
            inverseJoinColumns = @JoinColumn(name = "subItemId", referencedColumnName = "id")
    )
    private List<ReceiptItem> subItems = new ArrayList<>();

    @Column
    private int quantity;

    @Column(precision = 10, scale = 2)
    private BigDecimal unitPrice;

    @Column(precision = 10, scale = 2)
    private BigDecimal totalPrice;

    @Column
    private Double vatPercent;

    @Column(precision = 10, scale = 2)
    private BigDecimal vatAmount;

    @Column(precision = 10, scale = 2)
    private BigDecimal baseAmount;

    @Column
    private String orderItemId;

    @Column(name = "isAddon", columnDefinition = "bit default 0")
    private boolean isAddon;

    /**
     * No foreign key constraint is generated for parentReceiptItemId, so the schema does not check
     * this column against existing rows.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "parentReceiptItemId", foreignKey = @ForeignKey(value = ConstraintMode.NO_CONSTRAINT))
    private ReceiptItem parentReceiptItem;

    @Column
    private String parentOrderItemId;

    /**
     * A discount is applied only when BigDecimalUtils.isPositive holds for it, and it is divided
     * by 100, so 10 means ten percent.
     */
    public ReceiptItem(OrderItem orderItem, BigDecimal discountPercentage) {
        this.title = orderItem.getDisplayName();
        this.addProductsTitles = Stream.of(
                orderItem.getAdditionalProducts().stream()
                        .map(Product::getName)
                        .toList(),
                orderItem.getFreeVariants().stream()
                        .map(ProductFreeVariant::getName)
                        .toList()
        ).flatMap(Collection::stream).toList();
        // Sub-items are converted first, with the same discount, so their VAT amounts are ready
        // for the sum further down.
        this.subItems = orderItem.getSubItems().stream().map(o -> new ReceiptItem(o, discountPercentage)).toList();
        this.quantity = orderItem.getQuantity();
        // Rounded half-up to cents before any multiplication, so the total is computed from the
        // printed unit price.
        this.unitPrice = BigDecimal.valueOf(orderItem.getFinalPrice()).setScale(2, RoundingMode.HALF_UP);
        if (BigDecimalUtils.isPositive(discountPercentage)) {
            BigDecimal quantityBD = BigDecimal.valueOf(quantity);
            // discount is rounded to whole units
            BigDecimal discount = unitPrice.multiply(quantityBD).multiply(discountPercentage).divide(BigDecimal.valueOf(100), 0, RoundingMode.HALF_UP);
            this.totalPrice = unitPrice.multiply(quantityBD).subtract(discount).setScale(2, RoundingMode.HALF_UP);
        } else {
            BigDecimal quantityBD = BigDecimal.valueOf(quantity);
            this.totalPrice = unitPrice.multiply(quantityBD).setScale(2, RoundingMode.HALF_UP);
        }
        // The VAT rate comes from the main product only, even when additional products or
        // sub-items are present.
        this.vatPercent = orderItem.getMainProduct().getVatPercent();

        // composite items take their VAT as the sum of their sub-items
        if (this.subItems.isEmpty()) {
            this.vatAmount = CalcUtils.calculateVat(this.totalPrice, this.vatPercent);
        } else {
            // Sub-items with a null VAT amount are skipped, and if none has a value the sum is
            // zero.
            this.vatAmount = this.subItems.stream()
                    .map(ReceiptItem::getVatAmount)
                    .filter(Objects::nonNull)
                    .reduce(BigDecimal.ZERO, BigDecimal::add);
        }

        // The base is what remains of the total after VAT, so a composite line subtracts its
        // sub-items' VAT sum from its own total.
        this.baseAmount = this.totalPrice.subtract(this.vatAmount);

        this.orderItemId = orderItem.getId();
        this.isAddon = orderItem.isAddon();
        this.parentOrderItemId = orderItem.getParentOrderItemId();
    }

    public ReceiptItem(ReceiptItemDTO dto) {
        this.id = dto.getId();
        this.title = dto.getTitle();
        this.addProductsTitles = dto.getAddProductsTitles();
        // Sub-items are rebuilt recursively from the DTO tree, and the DTO's id is kept on each
        // item.
        this.subItems = dto.getSubitems().stream().map(ReceiptItem::new).toList();
        this.quantity = dto.getQuantity();
        // Each amount is read as a double and rounded half-up to cents, so a null amount in the
        // DTO throws NullPointerException.
        this.unitPrice = BigDecimal.valueOf(dto.getUnitPrice().doubleValue()).setScale(2, RoundingMode.HALF_UP);
        this.totalPrice = BigDecimal.valueOf(dto.getTotalPrice().doubleValue()).setScale(2, RoundingMode.HALF_UP);
        this.vatPercent = dto.getVatPercent();
        this.vatAmount = BigDecimal.valueOf( dto.getVatAmount().doubleValue()).setScale(2, RoundingMode.HALF_UP);
        this.baseAmount = BigDecimal.valueOf( dto.getBaseAmount().doubleValue()).setScale(2, RoundingMode.HALF_UP);

        this.orderItemId = dto.getOrderItemId();
        this.isAddon = dto.isAddon();
    }

    /**
     * Field-by-field shallow copy: the lists and the parent reference are shared with the source
     * item, not duplicated.
     */
    public ReceiptItem(ReceiptItem receiptItem) {
        this.id = receiptItem.getId();
        this.title = receiptItem.getTitle();
        this.addProductsTitles = receiptItem.getAddProductsTitles();
        this.subItems = receiptItem.getSubItems();
        this.quantity = receiptItem.getQuantity();
        this.unitPrice = receiptItem.getUnitPrice();
        this.totalPrice = receiptItem.getTotalPrice();
        this.vatPercent = receiptItem.getVatPercent();
        this.vatAmount = receiptItem.getVatAmount();
        this.baseAmount = receiptItem.getBaseAmount();
        this.orderItemId = receiptItem.getOrderItemId();
        this.isAddon = receiptItem.isAddon();
        this.parentReceiptItem = receiptItem.getParentReceiptItem();
        this.parentOrderItemId = receiptItem.getParentOrderItemId();
    }

    /**
     * Appends in place to whatever list subItems currently holds, which may be one shared with a
     * copied item.
     */
    public void addSubItem(ReceiptItem receiptItem) {
        this.subItems.add(receiptItem);
    }
}
