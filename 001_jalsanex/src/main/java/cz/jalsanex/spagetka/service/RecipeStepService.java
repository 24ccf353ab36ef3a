/*
 * Passes RecipeStep persistence straight through to RecipeStepRepository: batch and single saves,
 * listing, existence checks and deletion by ID.
 */
package cz.jalsanex.spagetka.service;

import cz.jalsanex.spagetka.models.RecipeStep;
import cz.jalsanex.spagetka.repository.RecipeStepRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class RecipeStepService {

    @Autowired
    RecipeStepRepository recipeStepRepository;

    public void saveAll(List<RecipeStep> recipeSteps) {
        recipeStepRepository.saveAll(recipeSteps);
    }

    public List<RecipeStep> findAll() {
        return recipeStepRepository.findAll();
    }

    public RecipeStep findById(String id) {
        // Optional.get throws NoSuchElementException when no step has this ID; existsById can
        // check first.
        return recipeStepRepository.findById(id).get();
    }

    public void save(RecipeStep recipeStep) {
        recipeStepRepository.save(recipeStep);
    }

    public boolean existsById(String id) {
        return recipeStepRepository.existsById(id);
    }

    public void deleteById(String id) {
        recipeStepRepository.deleteById(id);
    }
}
