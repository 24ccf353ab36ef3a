/*
 * Persists a delivery address attached to an order.
 */
package cz.jalsanex.spagetka.models;

import cz.jalsanex.spagetka.DTO.DeliveryAddressDTO;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.OneToOne;
import jakarta.persistence.Table;

import lombok.Getter;
import lombok.Setter;

@Entity
@Table(name = "deliveryAddresses")
@Getter
@Setter
public class DeliveryAddress {

    /**
     * Generated by the provider, so it stays null until the entity is persisted.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    @Column(name = "id")
    private Integer id;

    /**
     * Inverse side, so the link is stored by the Order's deliveryAddress field. Setting only this
     * field does not save the association.
     */
    @OneToOne(mappedBy = "deliveryAddress")
    private Order order;

    /**
     * Unannotated fields are still mapped to columns under JPA defaults.
     */
    private String streetAndNumber;

    private String city;

    private String zipCode;

    private String country;

    /**
     * Maps DTO street to streetAndNumber and zip to zipCode. It leaves id and order null.
     */
    public DeliveryAddress(DeliveryAddressDTO dto) {
        this.streetAndNumber = dto.getStreet();
        this.city = dto.getCity();
        this.zipCode = dto.getZip();
        this.country = dto.getCountry();
    }

    public DeliveryAddress() {}

    public DeliveryAddress(final Integer id, final Order order, final String streetAndNumber, final String city, final String zipCode, final String country) {
        this.id = id;
        this.order = order;
        this.streetAndNumber = streetAndNumber;
        this.city = city;
        this.zipCode = zipCode;
        this.country = country;
    }

    @Override
    public String toString() {
        // Country is left out: street "Main 1", city "Town" and zip "10000" give "Main 1, Town,
        // 10000".
        return this.streetAndNumber + ", " + this.city + ", " + this.zipCode;
    }
}
