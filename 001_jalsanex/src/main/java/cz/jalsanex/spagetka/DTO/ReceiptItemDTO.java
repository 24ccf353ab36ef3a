package cz.jalsanex.spagetka.DTO;

import com.fasterxml.jackson.annotation.JsonProperty;

import cz.jalsanex.spagetka.models.ReceiptItem;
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
public class ReceiptItemDTO {
    private String id;
    private String title;
    private List<String> addProductsTitles;
    private List<ReceiptItemDTO> subitems;
    private int quantity;
    private Double unitPrice;
    private Double totalPrice;
    private Double vatPercent;
    private Double vatAmount;
    private Double baseAmount;
    private String orderItemId;
    /**
     * Without this annotation, Jackson would name the property from the Lombok getter isAddon()
     * and publish it as "addon", so this keeps the JSON key as "isAddon".
     */
    @JsonProperty("isAddon")
    private boolean isAddon;
    private String parentReceiptItemId;

    public ReceiptItemDTO(ReceiptItem receiptItem) {
        this.id = receiptItem.getId();
        this.title = receiptItem.getTitle();
        this.addProductsTitles = receiptItem.getAddProductsTitles();
        // The constructor recurses once per nesting level, so every sub-item and its own sub-items
        // are converted here.
        this.subitems = receiptItem.getSubItems().stream().map(ReceiptItemDTO::new).toList();
        this.quantity = receiptItem.getQuantity();
        this.unitPrice = CalcUtils.toDouble(receiptItem.getUnitPrice());
        this.totalPrice = CalcUtils.toDouble(receiptItem.getTotalPrice());
        this.vatPercent = receiptItem.getVatPercent();
        this.vatAmount = CalcUtils.toDouble(receiptItem.getVatAmount());
        this.baseAmount = CalcUtils.toDouble(receiptItem.getBaseAmount());
        this.orderItemId = receiptItem.getOrderItemId();
        this.isAddon = receiptItem.isAddon();
        // The parent is referenced by id only, so conversion never walks back up the tree, and a
        // top-level item gets null.
        this.parentReceiptItemId = receiptItem.getParentReceiptItem() != null ? receiptItem.getParentReceiptItem().getId() : null;
    }
}
