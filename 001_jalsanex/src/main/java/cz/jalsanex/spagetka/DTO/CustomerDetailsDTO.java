package cz.jalsanex.spagetka.DTO;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.FieldDefaults;

/**
 * Data Transfer Object for customer details.
 *
 * This class represents the customer information for API communication.
 */
@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
@FieldDefaults(level = AccessLevel.PRIVATE)
public class CustomerDetailsDTO {
    String firstName;
    String lastName;
    Integer numberOfOrders;
    /**
     * This fixes the JSON name as isRegistered. Without it, Jackson could derive the name
     * registered from the isRegistered getter.
     */
    @JsonProperty("isRegistered")
    private boolean isRegistered = false;
    boolean exists = false;
}
