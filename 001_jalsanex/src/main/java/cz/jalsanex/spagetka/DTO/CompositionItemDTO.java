package cz.jalsanex.spagetka.DTO;

import cz.jalsanex.spagetka.models.CompositionItem;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.FieldDefaults;

/**
 * Data Transfer Object for CompositionItem entity.
 *
 * This class represents the composition item information for API communication.
 */
@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
@FieldDefaults(level = AccessLevel.PRIVATE)
public class CompositionItemDTO {
    Integer ingredientId;
    Double quantity;

    /**
     * Creates DTO from CompositionItem entity.
     *
     * @param item CompositionItem entity
     */
    public CompositionItemDTO(CompositionItem item) {
        // Only the ingredient's id is carried, not the ingredient itself. An item without an
        // ingredient throws here.
        this.ingredientId = Integer.valueOf(item.getIngredient().getId());
        this.quantity = item.getQuantity();
    }
}
