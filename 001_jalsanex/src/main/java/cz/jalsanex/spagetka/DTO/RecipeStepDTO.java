/*
 * Maps a recipe step into a transfer object that refers to its product and ingredient by id only,
 * alongside the step order, quantity and preparation type.
 */
package cz.jalsanex.spagetka.DTO;

import cz.jalsanex.spagetka.models.RecipeStep;
import cz.jalsanex.spagetka.models.enums.PREPARATION_TYPE;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
public class RecipeStepDTO {
    private String id;
    private String productId;
    private int stepOrder;
    private String ingredientId;
    private Double quantity;
    private PREPARATION_TYPE preparationType;

    public RecipeStepDTO(RecipeStep recipeStep) {
        this.id = recipeStep.getId();
        // Both the product here and the ingredient below must be set, otherwise the constructor
        // throws a NullPointerException.
        this.productId = recipeStep.getProduct().getId();
        this.stepOrder = recipeStep.getStepOrder();
        this.ingredientId = recipeStep.getIngredient().getId();
        this.quantity = recipeStep.getQuantity();
        this.preparationType = recipeStep.getPreparationType();
    }
}
