/*
 * Persists one step of a product recipe: which ingredient is used, how much of it, how it is
 * prepared and where the step falls in order. The DTO constructor resolves the product and
 * ingredient ids through Spring services taken from the static application context. It therefore
 * works only once that context is available, and it rejects unknown ids.
 */
package cz.jalsanex.spagetka.models;

import cz.jalsanex.spagetka.DTO.RecipeStepDTO;
import cz.jalsanex.spagetka.models.enums.PREPARATION_TYPE;
import cz.jalsanex.spagetka.service.IngredientService;
import cz.jalsanex.spagetka.service.ProductService;
import cz.jalsanex.spagetka.utils.ApplicationContextUtils;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.FetchType;
import jakarta.persistence.Id;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

import java.security.InvalidParameterException;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
@Entity
@Table(name = "RecipeSteps")
public class RecipeStep {
    /**
     * Not generated, so every step must arrive with its id already set, which the DTO constructor
     * copies.
     */
    @Id
    private String id;

    /**
     * Saving a step cascades to the referenced product; removing it does not, so deleting a step
     * leaves the product in place. The ingredient link behaves the same way.
     */
    @ManyToOne(cascade = {CascadeType.PERSIST, CascadeType.MERGE}, fetch = FetchType.EAGER)
    private Product product;

    /**
     * Position of this step among the steps of its recipe.
     */
    @Column
    private int stepOrder;

    @ManyToOne(cascade = {CascadeType.PERSIST, CascadeType.MERGE}, fetch = FetchType.EAGER)
    private Ingredient ingredient;

    @Column
    private double quantity;

    @Column
    @Enumerated(EnumType.STRING)
    private PREPARATION_TYPE preparationType;

    public RecipeStep(RecipeStepDTO dto) {
        this.id = dto.getId();
        IngredientService ingredientService = ApplicationContextUtils.getApplicationContext().getBean(IngredientService.class);
        ProductService productService = ApplicationContextUtils.getApplicationContext().getBean(ProductService.class);
        // Existence is checked before loading, so an unknown id surfaces as
        // InvalidParameterException naming that id. The product check runs first, so when both ids
        // are missing only the product is reported.
        if (productService.existsById(dto.getProductId())) {
            this.product = productService.findById(dto.getProductId());
        } else {
            throw new InvalidParameterException("Product with ID " + dto.getProductId() + " not found.");
        }
        this.stepOrder = dto.getStepOrder();
        if (ingredientService.existsById(dto.getIngredientId())) {
            this.ingredient = ingredientService.findById(dto.getIngredientId());
        } else {
            throw new InvalidParameterException("Ingredient with ID " + dto.getIngredientId() + " not found.");
        }
        this.quantity = dto.getQuantity();
        this.preparationType = dto.getPreparationType();
    }
}
