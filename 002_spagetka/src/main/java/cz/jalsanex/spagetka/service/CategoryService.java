/*
 * Spring service that wraps the category repository for saving, listing, finding by ID or cook
 * position, and deleting categories. Building categories from DTOs is delegated to a factory.
 * Finding or deleting by an unknown ID throws EntityNotFoundException.
 */
package cz.jalsanex.spagetka.service;

import cz.jalsanex.spagetka.DTO.CategoryDTO;
import cz.jalsanex.spagetka.factory.CategoryFactory;
import cz.jalsanex.spagetka.models.Category;
import cz.jalsanex.spagetka.repository.CategoryRepository;
import cz.jalsanex.spagetka.repository.PackageSettingsRepository;

import jakarta.persistence.EntityNotFoundException;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CategoryService {

    @Autowired
    private CategoryRepository categoryRepository;

    @Autowired
    private PackageSettingsRepository packageSettingsRepository;

    /**
     * Filled by the setter-injected method at the end of the class, and read by both createFromDTO
     * variants.
     */
    private CategoryFactory categoryFactory;

    public void saveAll(List<Category> categories){
        categoryRepository.saveAll(categories);
    }

    public List<Category> findAll(){
        return categoryRepository.findAll();
    }
    public Category createFromDTO(CategoryDTO categoryDTO){

        return categoryFactory.create(categoryDTO);

    }

    /**
     * Varianta s příznakem fromExternal, který se předá továrně kategorií.
     */
    public Category createFromDTO(CategoryDTO categoryDTO, boolean fromExternal) {

        return categoryFactory.create(categoryDTO,fromExternal);

    }


    /**
     * Vrátí kategorii dle zadaného ID
     */
    public Category findById(Integer id) {
        // When the category exists, the repository is queried twice: once to check for it and once
        // to fetch it. An absent ID falls through to the exception.
        if (categoryRepository.findById(id).isPresent()) {
            return categoryRepository.findById(id).get();
        }
        throw new EntityNotFoundException("[CategoryService] - Category with ID: " + id + "was not found. (E-154)");
    }

    public void save(Category category) {
        categoryRepository.save(category);
    }
    public void deleteById(int id) {
        // Checking existence first means an unknown ID raises EntityNotFoundException rather than
        // being ignored.
        if (categoryRepository.findById(id).isPresent()) {
            categoryRepository.deleteById(id);
            return;
        }
        throw new EntityNotFoundException("[CategoryService] - Category with ID: " + id + "was not found. (E-154)");
    }

    /**
     * Returns every category with this cook position, or an empty list when none match.
     */
    public List<Category> findByCookPosition(int cookPosition) {
        return categoryRepository.findByCookPosition(cookPosition);
    }

    @Autowired
    public void setCategoryFactory(CategoryFactory categoryFactory) {
        this.categoryFactory = categoryFactory;
    }
}
