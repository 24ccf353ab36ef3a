/*
 * Embedded row of the add-on product list, linking one product through productId with a flag whose
 * column is named isAddToSameMeal.
 */
package cz.jalsanex.spagetka.models;

import jakarta.persistence.Column;
import jakarta.persistence.Embeddable;
import jakarta.persistence.FetchType;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Embeddable
@Setter
@Getter
@AllArgsConstructor
@NoArgsConstructor
public class AddonCategoryProduct {
    /**
     * Fetched eagerly and may be null, which is the case getAvailableProducts filters out.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "productId")
    private Product product;
    @Column(name = "isAddToSameMeal", columnDefinition = "bit default 0")
    private boolean addToSameMeal = false;
}
