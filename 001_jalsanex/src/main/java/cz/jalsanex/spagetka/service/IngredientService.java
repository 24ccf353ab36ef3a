/*
 * Spring service over the ingredient repository that also hands DTO conversion and
 * pasta-ingredient creation to IngredientFactory. Reads, saves and deletes go to the repository by
 * string id. The create methods return the factory's result without calling the repository, so a
 * caller must pass that result to save or saveAll to store it.
 */
package cz.jalsanex.spagetka.service;

import cz.jalsanex.spagetka.DTO.IngredientDTO;
import cz.jalsanex.spagetka.factory.IngredientFactory;
import cz.jalsanex.spagetka.models.Ingredient;
import cz.jalsanex.spagetka.repository.IngredientRepository;

import jakarta.persistence.EntityNotFoundException;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class IngredientService {

    @Autowired
    private IngredientRepository ingredientRepository;

    @Autowired
    private IngredientFactory ingredientFactory;

    public List<Ingredient> findAll() {
        return ingredientRepository.findAll();
    }

    /**
     * Throws EntityNotFoundException with the id in its message when the repository has no match.
     */
    public Ingredient findById(String id) {
        if (ingredientRepository.findById(id).isPresent()) {
            return ingredientRepository.findById(id).get();
        } else {
            throw new EntityNotFoundException("[IngredientService] - Ingredient with ID: " + id + "was not found. (E-154)");
        }
    }

    public void saveAll(List<Ingredient> ingredients) {
        ingredientRepository.saveAll(ingredients);
    }

    public Ingredient createFromDto(IngredientDTO dto) {
        return ingredientFactory.fromDto(dto);
    }

    public Ingredient createPastaIngredient(String dbId, String name) {
        return ingredientFactory.createPastaIngredient(dbId, name);
    }

    public void save(Ingredient ingredient) {
        ingredientRepository.save(ingredient);
    }

    public boolean existsById(String id) {
        return ingredientRepository.existsById(id);
    }

    /**
     * Unlike findById, no presence check is made, so this method itself raises no
     * EntityNotFoundException for an unknown id.
     */
    public void deleteById(String id) {
        ingredientRepository.deleteById(id);
    }
}
