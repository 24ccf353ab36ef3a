/*
 * Flattens an Order entity into a serializable snapshot. Plain fields are copied, while enums and
 * date-times become strings. Each order item is converted through OrderItemDTO, and the linked
 * users and the delivery address are reduced to an id or a nested DTO. The Lombok no-args and
 * all-args constructors also let the same class be filled field by field, for example when reading
 * JSON.
 */
package cz.jalsanex.spagetka.DTO;

import com.fasterxml.jackson.annotation.JsonProperty;

import cz.jalsanex.spagetka.models.Order;
import cz.jalsanex.spagetka.models.OrderItem;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.util.ArrayList;
import java.util.List;

@Setter
@Getter
@NoArgsConstructor
@AllArgsConstructor
public class OrderDTO {
    private String id;
    private String customerFirstName;
    private String customerLastName;
    private String customerPhoneNumber;
    private int customerId;
    private String orderNumber;
    private String creationDateTime;
    private String toBeFinishedDateTime;
    private String orderType;
    /**
     * Starts as an empty mutable list so the Order constructor can append to it; with the no-args
     * constructor it stays empty rather than null.
     */
    private List<OrderItemDTO> orderItems = new ArrayList<>();
    private String orderStatus;
    private Double subTotalPrice;
    private Double discount;
    private String paymentMethod;
    private Double totalPrice;
    private Integer userConfirmedId;
    private Integer userFinishedId;

    @JsonProperty("discount_code")
    private String discountCode;

    @JsonProperty("custommer_description")
    private String customerDescription;
    private DeliveryAddressDTO deliveryAddress;
    private Double tipAmount;
    private Double deliveryCost;

    public OrderDTO(Order order){
        this.id = order.getId();
        this.customerFirstName = order.getCustomerFirstName();
        this.customerLastName = order.getCustomerLastName();
        this.customerPhoneNumber = order.getCustomerPhoneNumber();
        this.customerId = order.getCustomerId();
        this.orderNumber = order.getOrderNumber();
        // String.valueOf turns a null value into the text "null" rather than null, so a missing
        // date reaches clients as that word; the same holds for type, status and payment method
        // below.
        this.creationDateTime = String.valueOf(order.getCreationDateTime());
        this.toBeFinishedDateTime = String.valueOf(order.getToBeFinishedDateTime());
        this.orderType = String.valueOf(order.getOrderType());
        for(OrderItem orderItem : order.getOrderItems()){
            orderItems.add(new OrderItemDTO(orderItem));
        }
        this.orderStatus = String.valueOf(order.getOrderStatus());
        this.subTotalPrice = order.getSubTotalPrice();
        this.discount = order.getDiscountPercentage();
        this.paymentMethod = String.valueOf(order.getPaymentMethod());
        this.totalPrice = order.getTotalPrice();
        // -1 stands for no confirming user; the finishing user below uses the same marker.
        this.userConfirmedId = order.getUserConfirmed()!=null?order.getUserConfirmed().getId():-1;
        this.userFinishedId = order.getUserFinished()!=null?order.getUserFinished().getId():-1;
        this.discountCode = order.getDiscountCode();
        this.customerDescription = order.getCustomerDescription();
        this.deliveryAddress = order.getDeliveryAddress()!=null?new DeliveryAddressDTO(order.getDeliveryAddress()):null;
        this.tipAmount = order.getTip();
        this.deliveryCost = order.getDeliveryCost();
    }
}
