package cz.jalsanex.spagetka.factory;

import cz.jalsanex.spagetka.DTO.IngredientDTO;
import cz.jalsanex.spagetka.models.Ingredient;

import org.springframework.stereotype.Component;

@Component
public class IngredientFactory {

    /**
     * Unit of the pasta ingredients: recipes use one portion per pasta product, scaled by the
     * configured portion multiplier.
     */
    static final String PASTA_UNIT = "porce";

    /**
     * Copies the DTO field by field; kapsleIntensity becomes coffeePodIntensity. A missing
     * criticalComponent or cookSee flag counts as true, as it does for stock items.
     */
    public Ingredient fromDto(IngredientDTO dto) {
        Ingredient ingredient = new Ingredient();
        ingredient.setId(dto.getId());
        ingredient.setName(dto.getName());
        ingredient.setUnit(dto.getUnit());
        ingredient.setAlternativeUnit(dto.getAlternativeUnit());
        ingredient.setAlternativeUnitRatio(dto.getAlternativeUnitRatio());
        ingredient.setCoffeePodIntensity(dto.getKapsleIntensity());
        ingredient.setCriticalComponent(dto.getCriticalComponent() != null ? dto.getCriticalComponent() : true);
        ingredient.setCookSee(dto.getCookSee() != null ? dto.getCookSee() : true);
        return ingredient;
    }

    /**
     * The local spaghetti or fusilli ingredient, which the partner data does not contain. It is a
     * critical component and shown to the cook. Not saved here.
     */
    public Ingredient createPastaIngredient(String id, String name) {
        Ingredient ingredient = new Ingredient();
        ingredient.setId(id);
        ingredient.setName(name);
        ingredient.setUnit(PASTA_UNIT);
        ingredient.setCriticalComponent(true);
        ingredient.setCookSee(true);
        return ingredient;
    }
}
