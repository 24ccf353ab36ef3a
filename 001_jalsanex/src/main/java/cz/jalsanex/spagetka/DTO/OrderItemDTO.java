/*
 * Converts an OrderItem into a flat transfer object that refers to products, the variant, the menu
 * option and free variants by id only. Sub-items are converted by calling this same constructor on
 * each, so a whole item tree is copied depth-first. The main product must be present because its
 * id is read without a null check.
 */
package cz.jalsanex.spagetka.DTO;

import com.fasterxml.jackson.annotation.JsonProperty;

import cz.jalsanex.spagetka.models.OrderItem;
import cz.jalsanex.spagetka.models.Product;
import cz.jalsanex.spagetka.models.ProductFreeVariant;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

@Setter
@Getter
@AllArgsConstructor
@NoArgsConstructor
public class OrderItemDTO {
    private String id;
    private String mainProductId;
    private String variantId;
    private String menuId;
    private List<String> additionalProductsIds = new ArrayList<>();
    private List<OrderItemDTO> subItems= new ArrayList<>();
    private List<String> freeVariantsIds= new ArrayList<>();
    private String affix;
    private String suffix;
    private Double discount;
    private Double subTotalPrice;
    private Double finalPrice;
    private int quantity;
    private String displayName;

    /**
     * Keeps the JSON key "isAddon"; without it Jackson would derive "addon" from the Lombok getter
     * isAddon().
     */
    @JsonProperty("isAddon")
    private boolean isAddon;
    private String parentOrderItemId;


    public OrderItemDTO(OrderItem orderItem) {
        this.id = orderItem.getId();
        this.mainProductId = orderItem.getMainProduct().getId();
        this.variantId = orderItem.getMainProductVariant()!=null?orderItem.getMainProductVariant().getId():null;
        // Unlike variantId, which becomes null, a missing menu option yields an empty string, so
        // clients must handle both markers.
        this.menuId = orderItem.getMenuOption()!=null?orderItem.getMenuOption().getId():"";
        // Stream.toList returns an unmodifiable list that replaces the mutable default, so adding
        // to it afterwards throws UnsupportedOperationException.
        this.additionalProductsIds = orderItem.getAdditionalProducts().stream().map(Product::getId).toList();
        this.subItems = orderItem.getSubItems().stream().map(OrderItemDTO::new).collect(Collectors.toList());
        this.freeVariantsIds = orderItem.getFreeVariants().stream().map(ProductFreeVariant::getId).toList();
        this.affix = orderItem.getAffix();
        this.suffix = orderItem.getSuffix();
        this.discount = orderItem.getDiscount();
        this.subTotalPrice = orderItem.getSubTotalPrice();
        this.finalPrice = orderItem.getFinalPrice();
        this.quantity = orderItem.getQuantity();
        this.displayName = orderItem.getDisplayName();
        this.isAddon = orderItem.isAddon();
        this.parentOrderItemId = orderItem.getParentOrderItemId();
    }
}
