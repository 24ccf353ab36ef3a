package cz.jalsanex.spagetka.DTO;

import cz.jalsanex.spagetka.models.Receipt;
import cz.jalsanex.spagetka.models.enums.PAYMENT_METHOD;
import cz.jalsanex.spagetka.utils.CalcUtils;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.util.List;

@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
public class ReceiptDTO {
    private String id;
    private String orderId;
    private List<String> header;
    private String dateTime;
    private String location;
    private List<ReceiptItemDTO> receiptItems;
    private Double totalAmount;
    private Double totalAmountAfterRounding;
    private Double baseAmount;
    private Double vatAmount;
    private List<VatAmountDTO> vatAmounts;
    private String footer;
    private PAYMENT_METHOD paymentMethod;
    private int userCreatedId;
    private Double tipAmount;
    private Double deliveryCost;

    public ReceiptDTO(Receipt receipt) {
        this.id = receipt.getId();
        this.orderId = receipt.getOrderId();
        this.header = receipt.getHeader();
        // The date and time is sent as its toString form, so a null value here throws.
        this.dateTime = receipt.getDateTime().toString();
        this.location = receipt.getLocation();
        // Each item is converted by the ReceiptItemDTO constructor, which also converts that
        // item's sub-items, so the whole item tree ends up in this list.
        this.receiptItems = receipt.getReceiptItems().stream().map(ReceiptItemDTO::new).toList();
        this.totalAmount = CalcUtils.toDouble(receipt.getTotalAmount());
        this.totalAmountAfterRounding = CalcUtils.toDouble(receipt.getTotalAmountAfterRounding());
        this.baseAmount = CalcUtils.toDouble(receipt.getBaseAmount());
        this.vatAmount = CalcUtils.toDouble(receipt.getVatAmount());
        this.vatAmounts = receipt.getVatAmounts().stream().map(VatAmountDTO::new).toList();
        this.footer = receipt.getFooter();
        this.paymentMethod = receipt.getPaymentMethod();
        // When no creating user is set, the id becomes -1, because the field is a primitive int
        // and cannot hold null.
        this.userCreatedId = receipt.getUserCreated() != null ? receipt.getUserCreated().getId() : -1;
        this.tipAmount = receipt.getTip();
        this.deliveryCost = receipt.getDeliveryCost();
    }
}
