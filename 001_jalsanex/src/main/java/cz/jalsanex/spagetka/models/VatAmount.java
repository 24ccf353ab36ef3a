/*
 * Holds the base, VAT and total money amounts for one VAT percentage as BigDecimal values stored
 * with two decimal places. The amounts are either built up with the add methods or copied from a
 * DTO, in which case each double value is rounded to cents.
 */
package cz.jalsanex.spagetka.models;

import cz.jalsanex.spagetka.DTO.VatAmountDTO;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;

import java.math.BigDecimal;
import java.math.RoundingMode;

// Entity summarizing base, VAT and total amounts for a single VAT rate

@Entity
public class VatAmount {
    @Id
    @GeneratedValue(strategy = GenerationType.UUID)
    private String id;

    @Column
    private Double vatPercent; // VAT percentage

    /**
     * Precision 10 with scale 2 leaves room for eight digits before the decimal point; the
     * initializers start each sum at zero with scale 0.
     */
    @Column(precision = 10, scale = 2)
    private BigDecimal baseAmount = new BigDecimal(0); // amount without VAT

    @Column(precision = 10, scale = 2)
    private BigDecimal vatAmount = new BigDecimal(0); // VAT amount

    @Column(precision = 10, scale = 2)
    private BigDecimal totalAmount = new BigDecimal(0); // price with VAT

    /**
     * BigDecimal is immutable, so add returns a new value that has to be stored back into the
     * field; the same holds for the next two methods, and a null argument throws
     * NullPointerException.
     */
    public void addBaseAmount(BigDecimal addedValue) {
        baseAmount = baseAmount.add(addedValue);
    }
    public void addVatAmount(BigDecimal addedValue) {
        vatAmount = vatAmount.add(addedValue);
    }
    public void addTotalAmount(BigDecimal addedValue) {
        totalAmount = totalAmount.add(addedValue);
    }

    /**
     * Each double goes through BigDecimal.valueOf, which uses the double's shortest decimal text,
     * and is then rounded half up to cents: 12.345 becomes 12.35 and 12.344 becomes 12.34.
     */
    public VatAmount(VatAmountDTO va) {
        id= va.getId();
        vatPercent= va.getVatPercent();
       baseAmount = BigDecimal.valueOf(va.getBaseAmount()).setScale(2, RoundingMode.HALF_UP);
        vatAmount  = BigDecimal.valueOf(va.getVatAmount()).setScale(2, RoundingMode.HALF_UP);
        totalAmount  = BigDecimal.valueOf(va.getTotalAmount()).setScale(2, RoundingMode.HALF_UP);
    }

    public String getId() {
        return id;
    }

    public Double getVatPercent() {
        return vatPercent;
    }

    public BigDecimal getBaseAmount() {
        return baseAmount;
    }

    public BigDecimal getVatAmount() {
        return vatAmount;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public void setVatPercent(final Double vatPercent) {
        this.vatPercent = vatPercent;
    }

    public void setBaseAmount(final BigDecimal baseAmount) {
        this.baseAmount = baseAmount;
    }

    public void setVatAmount(final BigDecimal vatAmount) {
        this.vatAmount = vatAmount;
    }

    public void setTotalAmount(final BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public VatAmount() {
    }

    public VatAmount(final String id, final Double vatPercent, final BigDecimal baseAmount, final BigDecimal vatAmount,
            final BigDecimal totalAmount) {
        this.id = id;
        this.vatPercent = vatPercent;
        this.baseAmount = baseAmount;
        this.vatAmount = vatAmount;
        this.totalAmount = totalAmount;
    }
}
