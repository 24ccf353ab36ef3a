/*
 * Copies an Ingredient entity's fields into a flat object for JSON. Lombok generates the accessors
 * and both constructors, and Jackson exposes several fields under the snake_case keys set by
 * @JsonProperty.
 */
package cz.jalsanex.spagetka.DTO;

import com.fasterxml.jackson.annotation.JsonProperty;

import cz.jalsanex.spagetka.models.Ingredient;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.FieldDefaults;

/**
 * Data Transfer Object for Ingredient entity.
 *
 * This class represents the ingredient information for API communication.
 */
@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
@FieldDefaults(level = AccessLevel.PRIVATE)
public class IngredientDTO {
    String id;
    String name;
    String unit;

    /**
     * Clients send and receive the key alternative_unit, not the camelCase field name; the same
     * holds for the other annotated fields.
     */
    @JsonProperty("alternative_unit")
    String alternativeUnit;
    @JsonProperty("alternative_unit_ratio")
    Double alternativeUnitRatio;
    @JsonProperty("kapsle_intensity")
    String kapsleIntensity;

    /**
     * Boxed Boolean lets these flags stay null instead of defaulting to false.
     */
    @JsonProperty("critical_component")
    Boolean criticalComponent;
    @JsonProperty("cook_see")
    Boolean cookSee;

    /**
     * Initialize ingredient DTO from entity.
     *
     * @param ingredient Ingredient entity to convert
     */
    public IngredientDTO( Ingredient ingredient){
        this.id = ingredient.getId();
        this.name = ingredient.getName();
        this.unit = ingredient.getUnit();
        this.alternativeUnit = ingredient.getAlternativeUnit();
        this.alternativeUnitRatio = ingredient.getAlternativeUnitRatio();
        // Filled from getCoffeePodIntensity, whose name does not match the field or its
        // kapsle_intensity key.
        this.kapsleIntensity = ingredient.getCoffeePodIntensity();
        this.criticalComponent = ingredient.getCriticalComponent();
        this.cookSee = ingredient.getCookSee();
    }

}
