/*
 * Category master-data service that wraps CategoryRepository. Creating a category from a DTO is
 * handed to a CategoryFactory injected through a setter. There are two ways to look up by id:
 * findById throws EntityNotFoundException for an unknown id, while findByIdOrNull returns null for
 * a null or unknown id. Delete checks that the id is present first, and a cook-position query is
 * passed straight through.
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

/**
 * Category masterdata service
 */
@Service
public class CategoryService
{
    @Autowired
    private CategoryRepository categoryRepository;
    @Autowired
    private PackageSettingsRepository packageSettingsRepository;

    /**
     * Filled by setCategoryFactory. Until then both createFromDTO overloads have no factory to
     * call.
     */
    private CategoryFactory categoryFactory;

    public void saveAll(List<Category> categories)
    {
        categoryRepository.saveAll(categories);
    }

    public List<Category> findAll()
    {
        return categoryRepository.findAll();
    }

    /**
     * Creates Category object from provided DTO object.
     * @param dto Category DTO
     * @return Category Object
     */
    public Category createFromDTO(CategoryDTO dto)
    {
        return categoryFactory.create(dto);
    }

    /**
     * Creates Category object from provided DTO object.
     * @param dto Category DTO
     * @param isCalledFromPartnerSystems flag passed on to the factory
     * @return Category Object
     */
    public Category createFromDTO(CategoryDTO dto, boolean isCalledFromPartnerSystems)
    {
        return categoryFactory.create(dto, isCalledFromPartnerSystems);
    }

    public Category findById(Integer id)
    {
        // A found category is loaded twice, once for the check and once for the return value.
        if (categoryRepository.findById(id).isPresent())
        {
            return categoryRepository.findById(id).get();
        }
        else
            throw new EntityNotFoundException("[CategoryService] - Category with ID: " + id + "was not found. (E-154)");
    }

    public Category findByIdOrNull(Integer id) {
        // A null id returns null without querying the repository, so callers such as AddonService
        // can pass a missing id through.
        if (id == null)
            return null;
        return categoryRepository.findById(id).orElse(null);
    }

    public void save(Category category)
    {
        categoryRepository.save(category);
    }

    public void deleteById(int id)
    {
        // An unknown id raises EntityNotFoundException instead of reaching the repository delete.
        if (categoryRepository.findById(id).isPresent())
        {
            categoryRepository.deleteById(id);
        }
        else
            throw new EntityNotFoundException("[CategoryService] - Category with ID: " + id + "was not found. (E-154)");
    }

    public List<Category> findByCookPosition(int cookPosition)
    {
        // The lookup is done by the repository's derived query on cookPosition.
        return categoryRepository.findByCookPosition(cookPosition);
    }

    /**
     * Spring calls this setter during injection, which is how the factory field gets its value.
     */
    @Autowired
    public void setCategoryFactory(CategoryFactory categoryFactory)
    {
        this.categoryFactory = categoryFactory;
    }
}
