/*
 * Builds a stored receipt either from an order or from a transfer object, holding its items,
 * totals, per-rate VAT breakdown and payment data. The order constructor turns each order item
 * into a ReceiptItem with a discount percentage and links add-ons to their parents. It pushes any
 * gap against the order total onto the most expensive item, calls recalculateFields, and prints
 * any mismatch to standard output. recalculateFields derives the total, base and VAT sums and the
 * VAT rows, and addItemToVatLevels folds tip and delivery cost into them. The DTO constructor
 * copies stored totals instead of recomputing them, and both constructors fetch services through
 * ApplicationContextUtils.
 */
package cz.jalsanex.spagetka.models;

import cz.jalsanex.spagetka.DTO.ReceiptDTO;
import cz.jalsanex.spagetka.DTO.ReceiptItemDTO;
import cz.jalsanex.spagetka.models.enums.PAYMENT_METHOD;
import cz.jalsanex.spagetka.service.OrderService;
import cz.jalsanex.spagetka.service.UserService;
import cz.jalsanex.spagetka.utils.ApplicationContextUtils;
import cz.jalsanex.spagetka.utils.BigDecimalUtils;
import cz.jalsanex.spagetka.utils.CalcUtils;

import jakarta.persistence.CascadeType;
import jakarta.persistence.CollectionTable;
import jakarta.persistence.Column;
import jakarta.persistence.ElementCollection;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.FetchType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.JoinTable;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToMany;
import jakarta.persistence.Table;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.InvalidParameterException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.hibernate.annotations.UuidGenerator;

@Entity
@Table(name = "Receipts")
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class Receipt {

    /**
     * Hibernate fills this with a time-based UUID when the entity is persisted, unless the DTO
     * constructor has already copied an id in.
     */
    @Id
    @UuidGenerator(style = UuidGenerator.Style.TIME)
    private String id;

    /**
     * Eagerly loaded, so getOrderId can read the order's id without an open session.
     */
    @JoinColumn(name = "order_id", referencedColumnName = "id")
    @ManyToOne(fetch = FetchType.EAGER)
    private Order order;

    /**
     * Stored as rows of the receiptHeaders table keyed by receipt_id; only the DTO constructor
     * sets it, so a receipt built from an order leaves it null.
     */
    @Column(name = "header", nullable = false)
    @ElementCollection(targetClass = String.class, fetch = FetchType.EAGER)
    @CollectionTable(name = "receiptHeaders", joinColumns = @JoinColumn(name = "receipt_id"))
    private List<String> header;

    @Column
    private LocalDateTime dateTime;

    @Column
    private String location;

    /**
     * Every persistence operation cascades to the items, which are linked through the
     * ItemsOfReceipts join table rather than a foreign key on the item.
     */
    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER)
    @JoinTable(name = "ItemsOfReceipts",
            joinColumns = @JoinColumn(name = "receiptId", referencedColumnName = "id"),
            inverseJoinColumns = @JoinColumn(name = "itemId", referencedColumnName = "id"))
    private List<ReceiptItem> receiptItems = new ArrayList<>();

    @Column(precision = 10, scale = 2)
    private BigDecimal totalAmount;

    @Column(precision = 10, scale = 2)
    private BigDecimal baseAmount;

    @Column(precision = 10, scale = 2)
    private BigDecimal vatAmount;

    /**
     * Replaced wholesale on each recalculateFields call, with one row per distinct VAT percent.
     */
    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER)
    @JoinTable(name = "VatAmountsOfReceipts",
            joinColumns = @JoinColumn(name = "receiptId", referencedColumnName = "id"),
            inverseJoinColumns = @JoinColumn(name = "vatAmountId", referencedColumnName = "id"))
    private List<VatAmount> vatAmounts;

    @Column
    private String footer;

    /**
     * Always copied from the order's fixed discount at scale 2, even when the order's percentage
     * discount is the one applied to the items.
     */
    @Column(precision = 10, scale = 2)
    //Lets say discount is 250 - means that 250 kc is taken from original price
    private BigDecimal discount;

    /**
     * Saved as the enum constant's name; recalculateFields reads it to decide whether the rounded
     * total is recomputed.
     */
    @Column
    @Enumerated(EnumType.STRING)
    private PAYMENT_METHOD paymentMethod = PAYMENT_METHOD.CASH;

    @Column(precision = 10, scale = 2)
    private BigDecimal rounding = new BigDecimal(0);//IN Kč, if positive - added, negative subtracted

    /**
     * Starts equal to totalAmount in recalculateFields and is only rescaled for CASH and CARD.
     */
    @Column(precision = 10, scale = 2)
    private BigDecimal totalAmountAfterRounding;

    /**
     * Null when the order constructor gets no user id; the DTO constructor requires an existing
     * user.
     */
    @JoinColumn(name = "user_created_id")
    @ManyToOne
    private User userCreated;

    /**
     * Must be non-null when recalculateFields runs, because it is unboxed into BigDecimal.valueOf
     * for the total and base sums.
     */
    @Column
    private Double tip = 0.0;

    /**
     * Like tip, unboxed in recalculateFields, and folded into the VAT rows at 21 percent.
     */
    @Column
    private Double deliveryCost = 0.0;

    @Column
    private String note;

    /**
     * Matches each add-on's parent order item id against the orderItemId of the other items in the
     * same list; the first match becomes its parent, and an add-on with no match keeps whatever
     * parent it had. Each lookup scans the whole list.
     */
    private static void linkAddonsToParents(List<ReceiptItem> items) {
        for (ReceiptItem item : items) {
            String parentOrderItemId = item.getParentOrderItemId();
            if (item.isAddon() && parentOrderItemId != null && !parentOrderItemId.isEmpty()) {
                items.stream()
                        .filter(candidate -> parentOrderItemId.equals(candidate.getOrderItemId()))
                        .findFirst()
                        .ifPresent(item::setParentReceiptItem);
            }
        }
    }

    /**
     * Pairs the DTOs and items by index, so both lists must have the same order and size, as they
     * do when items were mapped from the DTOs one by one. The parent id is compared with each
     * built item's getId().
     */
    private static void linkAddonsToParents(List<ReceiptItemDTO> dtos, List<ReceiptItem> items) {
        for (int i = 0; i < dtos.size(); i++) {
            String parentId = dtos.get(i).getParentReceiptItemId();
            if (parentId != null && !parentId.isEmpty()) {
                items.stream()
                        .filter(item -> parentId.equals(item.getId()))
                        .findFirst()
                        .ifPresent(items.get(i)::setParentReceiptItem);
            }
        }
    }

    /**
     * Fails with InvalidParameterException after all amounts are computed if userId is given but
     * unknown.
     */
    public Receipt(Order order, Integer userId) {
        // Set to scale 2 so it compares and prints as a money value; e.g. 50.0 becomes 50.00.
        var discountBD = BigDecimal.valueOf(order.getDiscount()).setScale(2, RoundingMode.HALF_UP);
        var price = BigDecimal.valueOf(order.getOrderItems().size()).setScale(2, RoundingMode.HALF_UP);
        this.order = order;
        this.dateTime = LocalDateTime.now();
        this.location = "Bistro Example";

        this.discount = discountBD;
        // A percentage discount takes precedence over a fixed one; values above 100 are capped at
        // 100 so no item goes below zero.
        if (order.getDiscountPercentage() > 0) {
            BigDecimal percentage = BigDecimal.valueOf(order.getDiscountPercentage()).setScale(2, RoundingMode.HALF_UP);
            BigDecimal fixedPercentage = BigDecimalUtils.isGreaterThan(percentage, 100) ? BigDecimal.valueOf(100)
                    : percentage;
            this.receiptItems = order.getOrderItems().stream()
                    .map(oi -> new ReceiptItem(oi, fixedPercentage))
                    .toList();
        } else if (order.getDiscount() > 0) {
            // Turns the fixed discount into a percentage of the subtotal, e.g. 50.00 off 200.0
            // gives 0.250000 × 100 = 25.000000. A zero subtotal makes this divide throw
            // ArithmeticException.
            BigDecimal percentage = discountBD
                    .divide(BigDecimal.valueOf(order.getSubTotalPrice()), 6, RoundingMode.HALF_UP)
                    .multiply(BigDecimal.valueOf(100));
            BigDecimal fixedPercentage = BigDecimalUtils.isGreaterThan(percentage, 100) ? BigDecimal.valueOf(100)
                    : percentage;

            this.receiptItems = order.getOrderItems().stream()
                    .map(oi -> new ReceiptItem(oi, fixedPercentage))
                    .toList();
        } else {
            // Without any discount each item is built with a zero percentage.
            this.receiptItems = order.getOrderItems().stream()
                    .map(oi -> new ReceiptItem(oi, BigDecimal.ZERO))
                    .toList();
        }
        // Stream.toList returns an unmodifiable list, so it is copied into an ArrayList that
        // addReceiptItem and the Hibernate collection can change.
        this.receiptItems = new ArrayList<>(this.receiptItems);
        linkAddonsToParents(this.receiptItems); // handle subitems

        //If the order is discounted - the discount should be there in a way (e.g. the whole discount on one position)
        //How is verified here (logging) whether it is discounted.

        BigDecimal expectedPrice = BigDecimal.valueOf(order.getTotalPrice()).setScale(2, RoundingMode.HALF_UP);
        // Adds tip and delivery because the order's total price is compared including them.
        BigDecimal sumOfTotalAmounts = receiptItems.stream()
                .map(ReceiptItem::getTotalPrice)
                .reduce(BigDecimal.ZERO, BigDecimal::add)
                .add(BigDecimal.valueOf(order.getTip()))
                .add(BigDecimal.valueOf(order.getDeliveryCost()));
        if (!BigDecimalUtils.isEqualTo(expectedPrice, sumOfTotalAmounts)) {
            System.out.println("[ERR] Difference between expected price and sum of prices: " + expectedPrice.subtract(sumOfTotalAmounts));
            BigDecimal difference = expectedPrice.subtract(sumOfTotalAmounts);

            // The whole gap is put on a single item so that the item totals add up to the order
            // total.
            ReceiptItem mostExpensiveItem = receiptItems.stream().max(Comparator.comparing(ReceiptItem::getTotalPrice))
                    .orElse(null);

            // Only done if that item's total exceeds the size of the gap, which keeps it positive;
            // e.g. expected 300.00 against a sum of 299.99 moves the top item from 150.00 to
            // 150.01. Otherwise the gap stays and only the log line remains.
            if (mostExpensiveItem != null && BigDecimalUtils.isGreaterThan(mostExpensiveItem.getTotalPrice(), difference.abs())) {
                BigDecimal adjustedTotal = mostExpensiveItem.getTotalPrice().add(difference);
                mostExpensiveItem.setTotalPrice(adjustedTotal);
                // An item with sub-items keeps its VAT amount, so the whole change lands in its
                // base amount.
                if (mostExpensiveItem.getSubItems().isEmpty()) {
                    mostExpensiveItem.setVatAmount(CalcUtils.calculateVat(adjustedTotal,
                            mostExpensiveItem.getVatPercent()));
                }
                mostExpensiveItem.setBaseAmount(adjustedTotal.subtract(mostExpensiveItem.getVatAmount()));
            }
        }

        // Must be copied before recalculateFields, which reads these fields for the total, the
        // base and the VAT rows.
        this.tip = order.getTip();
        this.deliveryCost = order.getDeliveryCost();

        recalculateFields();

        // Recomputed without tip and delivery, unlike the first sum, so these checks compare item
        // totals alone.
        sumOfTotalAmounts = this.receiptItems.stream()
                .map(ReceiptItem::getTotalPrice)
                .reduce(BigDecimal.ZERO, BigDecimal::add);

        // The checks from here on only print to standard output; a mismatch never stops the
        // receipt from being built.
        double originalPrice = order.getSubTotalPrice();
        double newPrice = order.getTotalPrice();
        BigDecimal receiptTotal = this.totalAmount;

        double diff = originalPrice - newPrice;
        BigDecimal differnceReceipt = BigDecimal.valueOf(originalPrice).subtract(receiptTotal);

        if (diff != this.discount.doubleValue()) {
            System.out.println("[ERR] Difference between order and receipt: " + diff);
        }

        if (sumOfTotalAmounts.compareTo(receiptTotal) != 0) {
            System.out.println("[ERR] Difference between sum of prices and receipt total: "
                    + sumOfTotalAmounts.subtract(receiptTotal));
        }

        if (differnceReceipt.compareTo(BigDecimal.valueOf(diff)) != 0) {
            System.out.println("[ERR] Difference between receipt and order: "
                    + differnceReceipt.subtract(BigDecimal.valueOf(diff)));
        }

        if (differnceReceipt.compareTo(this.discount) != 0) {
            System.out.println("[ERR] Difference between receipt and discount: " + differnceReceipt.subtract(this.discount));
        }

        if (receiptTotal.compareTo(sumOfTotalAmounts) != 0) {
            System.out.println("[ERR] Difference between receipt and sum of prices: "
                    + receiptTotal.subtract(sumOfTotalAmounts));
        }

        if (BigDecimal.valueOf(newPrice).compareTo(sumOfTotalAmounts) != 0){
            System.out.println("[ERR] Difference between new price and sum of prices: "
                +  BigDecimal.valueOf(newPrice).subtract(sumOfTotalAmounts));
        }

        this.paymentMethod = order.getPaymentMethod();

        // The entity is not a Spring bean, so the user service is taken from the application
        // context at construction time.
        if (userId != null) {
            UserService userService = ApplicationContextUtils.getApplicationContext().getBean(UserService.class);
            if (!userService.existsById(userId)) {
                throw new InvalidParameterException("User with ID " + userId + " not found.");
            }
            this.userCreated = userService.findById(userId);
        } else {
            this.userCreated = null;
        }

        // Only INVOICE receipts get the fixed note; every other method clears it.
        if (PAYMENT_METHOD.INVOICE.equals(paymentMethod)) {
            this.note = "Toto není daňový doklad!";
        } else {
            this.note = null;
        }
    }

    /**
     * Rebuilds a receipt from stored values without calling recalculateFields, so totals and VAT
     * rows are trusted as given. Discount, delivery cost, note and rounding keep their field
     * defaults.
     */
    public Receipt(ReceiptDTO dto) {
        this.id = dto.getId();

        OrderService orderService = ApplicationContextUtils.getApplicationContext().getBean(OrderService.class);
        // An unknown order id throws InvalidParameterException before any field other than the id
        // is set.
        if (orderService.existsById(dto.getOrderId())) {
            this.order = orderService.findById(dto.getOrderId());
            this.header = dto.getHeader();
            this.dateTime = LocalDateTime.parse(dto.getDateTime());
            this.location = dto.getLocation();
            // Copied into an ArrayList so addReceiptItem can append later; parents are linked only
            // after every item exists, since a parent may come after its add-on in the list.
            this.receiptItems = new ArrayList<>(dto.getReceiptItems().stream().map(ReceiptItem::new).toList());
            linkAddonsToParents(dto.getReceiptItems(), this.receiptItems);
            // Goes through doubleValue and then rounds to cents with HALF_UP, so any extra digits
            // in the DTO value are rounded away.
            this.totalAmount = BigDecimal.valueOf(dto.getTotalAmount().doubleValue()).
                    setScale(2, RoundingMode.HALF_UP);
            this.totalAmountAfterRounding = BigDecimal.valueOf(dto.getTotalAmountAfterRounding()
                    .doubleValue()).setScale(2, RoundingMode.HALF_UP);
            this.baseAmount = BigDecimal.valueOf(dto.getBaseAmount().doubleValue())
                    .setScale(2, RoundingMode.HALF_UP);
            this.vatAmount = BigDecimal.valueOf(dto.getVatAmount().doubleValue())
                    .setScale(2, RoundingMode.HALF_UP);
            // Left as the unmodifiable list from Stream.toList until recalculateFields replaces
            // it.
            this.vatAmounts = dto.getVatAmounts().stream().map(VatAmount::new).toList();
            this.footer = dto.getFooter();
            this.paymentMethod = dto.getPaymentMethod();

            UserService userService = ApplicationContextUtils.getApplicationContext().getBean(UserService.class);

            // The creating user is required here, unlike in the order constructor.
            if (userService.existsById(dto.getUserCreatedId())) {
                this.userCreated = userService.findById(dto.getUserCreatedId());
            } else {
                throw new InvalidParameterException("User with ID " + dto.getUserCreatedId() + " not found.");
            }
            this.tip = dto.getTipAmount();
        } else {
            throw new InvalidParameterException("Order with ID " + dto.getOrderId() + " not found.");
        }
    }

    /**
     * Rebuilds totals and the VAT breakdown from the current items, tip and delivery cost. Items
     * with a null amount are skipped in the sums. Tip and delivery count in full towards the
     * total; the VAT they contain goes to the VAT sum and the rest to the base.
     */
    public void recalculateFields() {
        // Items with a null total are skipped; tip and delivery count in full.
        this.totalAmount = receiptItems.stream()
                .map(ReceiptItem::getTotalPrice)
                .filter(Objects::nonNull)
                .reduce(BigDecimal.ZERO, BigDecimal::add)
                .add(BigDecimal.valueOf(tip))
                .add(BigDecimal.valueOf(deliveryCost));
        // For methods other than CASH and CARD this plain copy stays the final value.
        this.totalAmountAfterRounding = totalAmount; // initially

        // Tip and delivery enter the base in full first; addItemToVatLevels then moves the VAT
        // they contain from the base to vatAmount, so it must run after these three sums.
        this.baseAmount = receiptItems.stream()
                .map(ReceiptItem::getBaseAmount)
                .filter(Objects::nonNull)
                .reduce(BigDecimal.ZERO, BigDecimal::add)
                .add(BigDecimal.valueOf(tip))
                .add(BigDecimal.valueOf(deliveryCost));

        // Holds the items' VAT only at this point; the VAT in tip and delivery is added later.
        this.vatAmount = receiptItems.stream()
                .map(ReceiptItem::getVatAmount)
                .filter(Objects::nonNull)
                .reduce(BigDecimal.ZERO, BigDecimal::add);

        //VAT RATES
        HashMap<Double, VatAmount> vatLevels = new HashMap<>();

        //LOOP_1 - COLLECTING VATS PER RATES
        for (ReceiptItem receiptItem : this.receiptItems) {
            // A leaf item feeds its own amounts into its rate's row, while an item with sub-items
            // feeds each sub-item into that sub-item's rate instead of itself.
            if (receiptItem.getSubItems().isEmpty()) {
                //ADD ANY REMAINING VAT AMOUNTS TO THE LIST
                if (vatLevels.containsKey(receiptItem.getVatPercent())) {
                    // Rows are keyed by the boxed percent, so 21.0 and 21.00 map to the same key,
                    // but each distinct double value gets its own row.
                    vatLevels.get(receiptItem.getVatPercent()).addBaseAmount(receiptItem.getBaseAmount());
                    vatLevels.get(receiptItem.getVatPercent()).addVatAmount(receiptItem.getVatAmount());
                    vatLevels.get(receiptItem.getVatPercent()).addTotalAmount(receiptItem.getTotalPrice());
                } else {
                    VatAmount newVatAmount = new VatAmount();
                    newVatAmount.setVatPercent(receiptItem.getVatPercent());
                    newVatAmount.setBaseAmount(receiptItem.getBaseAmount());
                    newVatAmount.setVatAmount(receiptItem.getVatAmount());
                    newVatAmount.setTotalAmount(receiptItem.getTotalPrice());
                    vatLevels.put(receiptItem.getVatPercent(), newVatAmount);
                }
            } else {
                receiptItem.getSubItems().forEach(subItem -> {
                    if (vatLevels.containsKey(subItem.getVatPercent())) {
                        vatLevels.get(subItem.getVatPercent()).addBaseAmount(subItem.getBaseAmount());
                        vatLevels.get(subItem.getVatPercent()).addVatAmount(subItem.getVatAmount());
                        vatLevels.get(subItem.getVatPercent()).addTotalAmount(subItem.getTotalPrice());
                    } else {
                        VatAmount newVatAmount = new VatAmount();
                        newVatAmount.setVatPercent(subItem.getVatPercent());
                        newVatAmount.setBaseAmount(subItem.getBaseAmount());
                        newVatAmount.setVatAmount(subItem.getVatAmount());
                        newVatAmount.setTotalAmount(subItem.getTotalPrice());
                        vatLevels.put(subItem.getVatPercent(), newVatAmount);
                    }
                });
            }
        }

        //LET'S ADD TIP AND DELIVERY COST
        if (tip != null && tip != 0.0) {
            // Tip is booked at a zero rate, so its VAT is 0.00 and its whole amount stays in the
            // base.
            addItemToVatLevels(vatLevels, 0.0, tip);
        }
        if (deliveryCost != null && deliveryCost != 0.0) {
            // Delivery at 21 percent: 60.0 gives 60 × 21 / 121 = 10.41 VAT and 49.59 base.
            addItemToVatLevels(vatLevels, 21.0, deliveryCost);
        }

        // Row order follows HashMap iteration, not VAT rate order.
        this.vatAmounts = new ArrayList<>(vatLevels.values());

        // setScale rounds the total to cents; rounding records the change, e.g. 100.005 becomes
        // 100.01 with a rounding of 0.005. For other methods rounding keeps its earlier value.
        if ((paymentMethod.equals(PAYMENT_METHOD.CASH) || paymentMethod.equals(PAYMENT_METHOD.CARD))) {
            this.totalAmountAfterRounding = this.totalAmount.setScale(2, RoundingMode.HALF_UP);
            this.rounding = this.totalAmountAfterRounding.subtract(this.totalAmount);
        }
    }

    /**
     * Folds an extra amount into the row for vatLevel. VAT is taken as the part contained in the
     * amount, e.g. 121.00 at 21 gives 121.00 × 21 / 121 = 21.00 VAT and a base of 100.00. That VAT
     * is also moved from the receipt's base to its VAT total.
     */
    private void addItemToVatLevels(HashMap<Double, VatAmount> vatLevels, double vatLevel, double totalAmountToBeAdded) {
        VatAmount oldVat = vatLevels.get(vatLevel);
        VatAmount newVat = new VatAmount();

        BigDecimal totalAmountBD = BigDecimal.valueOf(totalAmountToBeAdded);
        BigDecimal vatLevelBD = BigDecimal.valueOf(vatLevel);

        // The VAT is rounded to cents here, and the base is taken as the remainder, so base plus
        // VAT always equals the added amount exactly.
        BigDecimal vatAmountBD = totalAmountBD
                .multiply(vatLevelBD)
                .divide(BigDecimal.valueOf(100).add(vatLevelBD), 2, RoundingMode.HALF_UP); // TODO Fix precision of vatAmount?

        BigDecimal baseAmountBD = totalAmountBD.subtract(vatAmountBD);
        this.vatAmount = this.vatAmount.add(vatAmountBD);
        this.baseAmount = this.baseAmount.subtract(vatAmountBD);

        // An existing row is not changed in place; a new VatAmount holding the old values plus the
        // addition replaces it in the map.
        if (oldVat != null) {
            System.out.println("[TAX EDITING] VAT level: " + vatLevel + " Original values: Base:"
                    + oldVat.getBaseAmount().doubleValue() + " Vat: " + oldVat.getVatAmount().doubleValue()
                    + " Total: " + oldVat.getTotalAmount().doubleValue());
            System.out.println("[TAX EDITING] VAT level: " + vatLevel + " To be added values: Base:"
                    + baseAmountBD + " Vat: " + vatAmountBD.doubleValue() + " Total: " +
                    totalAmountBD.doubleValue());

            newVat.setVatPercent(oldVat.getVatPercent());
            newVat.setBaseAmount(oldVat.getBaseAmount().add(baseAmountBD));
            newVat.setVatAmount(oldVat.getVatAmount().add(vatAmountBD));
            newVat.setTotalAmount(oldVat.getTotalAmount().add(totalAmountBD));
            vatLevels.replace(vatLevel, newVat);

            System.out.println("[TAX EDITING] VAT level: " + vatLevel + " New values: Base:"
                    + newVat.getBaseAmount().doubleValue() + " Vat: " + newVat.getVatAmount().doubleValue()
                    + " Total: " + newVat.getTotalAmount().doubleValue());

        } else {
            // With no row at this rate, a new one is created from the added amounts alone.
            System.out.println("[TAX EDITING] VAT level: " + vatLevel + " Original values: <none>");
            System.out.println("[TAX EDITING] VAT level: " + vatLevel + " To be added values: Base:"
                    + baseAmountBD + " Vat: " + vatAmountBD.doubleValue() + " Total: " +
                    totalAmountBD.doubleValue());

            newVat.setVatPercent(vatLevel);
            newVat.setBaseAmount(baseAmountBD);
            newVat.setVatAmount(vatAmountBD);
            newVat.setTotalAmount(totalAmountBD);
            vatLevels.put(vatLevel, newVat);

            System.out.println("[TAX EDITING] VAT level: " + vatLevel + " New values: Base:"
                    + newVat.getBaseAmount().doubleValue() + " Vat: " + newVat.getVatAmount().doubleValue()
                    + " Total: " + newVat.getTotalAmount().doubleValue());
        }
    }

    /**
     * Appends without updating any totals; call recalculateFields afterwards. The list must be
     * mutable, which holds for the lists both constructors build.
     */
    public void addReceiptItem(ReceiptItem receiptItem) {
        this.receiptItems.add(receiptItem);
    }

    /**
     * Falls back to the text <unknown> when no order is linked, for example on a receipt made with
     * the no-argument constructor.
     */
    public String getOrderId() {
        if (this.order != null) {
            return this.order.getId();
        }
        return "<unknown>";
    }

}
