/*
 * Persists one ingredient with its quantity as part of a composition, resolving the ingredient
 * from its id when built from a transport object.
 */
package cz.jalsanex.spagetka.models;

import cz.jalsanex.spagetka.DTO.CompositionItemDTO;
import cz.jalsanex.spagetka.service.IngredientService;
import cz.jalsanex.spagetka.utils.ApplicationContextUtils;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

import lombok.Getter;
import lombok.Setter;

@Entity
@Table(name = "compositionItems")
@Getter
@Setter
public class CompositionItem {

    @Id
    @GeneratedValue(strategy = GenerationType.UUID)
    private String id;

    /**
     * Uses the default eager fetch for many-to-one, linked through ingredientId.
     */
    @ManyToOne
    @JoinColumn(name = "ingredientId", referencedColumnName = "id")
    private Ingredient ingredient;

    @Column
    private Double quantity;

    /**
     * Fetches IngredientService from the static Spring application context, so it works only once
     * the context is running. The id is turned into a string for both lookups. When no ingredient
     * has that id, ingredient stays null while quantity is still copied, so the item can be saved
     * without an ingredient.
     */
    public CompositionItem(CompositionItemDTO dto) {
        IngredientService ingredientService = ApplicationContextUtils.getApplicationContext().getBean(IngredientService.class);
        if(ingredientService.existsById(dto.getIngredientId().toString())) {
            this.ingredient = ingredientService.findById(dto.getIngredientId().toString());
        }

        this.quantity = dto.getQuantity();
    }

    public CompositionItem() {}

    public CompositionItem(final String id, final Ingredient ingredient, final Double quantity) {
        this.id = id;
        this.ingredient = ingredient;
        this.quantity = quantity;
    }
}
