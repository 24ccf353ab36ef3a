/*
 * Persists a price tied to one products group. An instance can be built from a
 * ProductGroupsPriceDTO by resolving the group id through the ProductsGroupService bean.
 */
package cz.jalsanex.spagetka.models;

import cz.jalsanex.spagetka.DTO.ProductGroupsPriceDTO;
import cz.jalsanex.spagetka.service.ProductsGroupService;
import cz.jalsanex.spagetka.utils.ApplicationContextUtils;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.security.InvalidParameterException;

@Entity
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@Table(name = "product_groups_prices")
public class ProductGroupsPrice {

    /**
     * UUID generated by the persistence provider.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.UUID)
    private String id;

    @ManyToOne
    @JoinColumn(name = "products_group_id")
    private ProductsGroup productsGroup;

    @Column
    private Double price;

    /**
     * Looks up the service through ApplicationContextUtils, so it only works once the application
     * context is reachable there. The group id is turned into a string, checked with existsById
     * and then loaded with findById; an unknown id throws InvalidParameterException and no object
     * is created.
     */
    public ProductGroupsPrice(ProductGroupsPriceDTO dto) {
        this.id = dto.getId();
        ProductsGroupService productsGroupService = ApplicationContextUtils.getApplicationContext().getBean(ProductsGroupService.class);
        if (productsGroupService.existsById(String.valueOf(dto.getAdditionalGroupId()))) {
            this.productsGroup = productsGroupService.findById(String.valueOf(dto.getAdditionalGroupId()));
            this.price = dto.getPrice();
        } else {
            throw new InvalidParameterException("Product Group with ID " + dto.getAdditionalGroupId() + " not found.");
        }
    }
}
