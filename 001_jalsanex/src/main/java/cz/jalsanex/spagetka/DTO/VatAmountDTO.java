package cz.jalsanex.spagetka.DTO;

import cz.jalsanex.spagetka.models.VatAmount;
import cz.jalsanex.spagetka.utils.CalcUtils;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
public class VatAmountDTO {
    private String id;
    private Double vatPercent;
    private Double baseAmount;
    private Double vatAmount;
    private Double totalAmount;

    public VatAmountDTO(VatAmount vatAmount) {
        this.id = vatAmount.getId();
        this.vatPercent = vatAmount.getVatPercent();
        this.baseAmount = CalcUtils.toDouble(vatAmount.getBaseAmount());
        this.vatAmount = CalcUtils.toDouble(vatAmount.getVatAmount());
        this.totalAmount = CalcUtils.toDouble(vatAmount.getTotalAmount());
    }

    public VatAmountDTO() {}
}
