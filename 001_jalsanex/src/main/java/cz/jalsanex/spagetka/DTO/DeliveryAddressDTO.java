package cz.jalsanex.spagetka.DTO;

import cz.jalsanex.spagetka.models.DeliveryAddress;

import java.time.format.DateTimeFormatter;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.FieldDefaults;

/**
 * Delivery address of an order on the wire. The delivery time belongs to the order, but travels
 * here as text in the pattern "yyyy-MM-dd HH:mm:ss" (Order(OrderDTO) parses it with that pattern).
 */
@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
@FieldDefaults(level = AccessLevel.PRIVATE)
public class DeliveryAddressDTO {

    public static final String DELIVERY_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    String country;
    String street;
    String city;
    String zip;
    String deliveryTime;

    /**
     * streetAndNumber becomes street and zipCode becomes zip. The delivery time is taken from the
     * address's order and stays null when there is no order or no time.
     */
    public DeliveryAddressDTO(DeliveryAddress address) {
        this.country = address.getCountry();
        this.street = address.getStreetAndNumber();
        this.city = address.getCity();
        this.zip = address.getZipCode();
        if (address.getOrder() != null && address.getOrder().getDeliveryTime() != null) {
            this.deliveryTime = address.getOrder().getDeliveryTime()
                    .format(DateTimeFormatter.ofPattern(DELIVERY_TIME_PATTERN));
        }
    }
}
