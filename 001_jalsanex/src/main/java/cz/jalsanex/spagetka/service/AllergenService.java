/*
 * Thin wrapper over AllergenRepository that passes the bulk load and the saves straight through.
 * Lookup by id and delete by id first check that the id is present and throw
 * EntityNotFoundException otherwise.
 */
package cz.jalsanex.spagetka.service;

import cz.jalsanex.spagetka.models.Allergen;
import cz.jalsanex.spagetka.repository.AllergenRepository;

import jakarta.persistence.EntityNotFoundException;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Allergen masterdata service
 */
@Service
public class AllergenService
{
    @Autowired
    private AllergenRepository allergenRepository;

    public void saveAll(List<Allergen> allergens)
    {
        allergenRepository.saveAll(allergens);
    }

    public List<Allergen> findAll()
    {
        return allergenRepository.findAll();
    }

    public Allergen findById(Integer id)
    {
        // The entity is fetched twice, once for the check and once to return it.
        if (allergenRepository.findById(id).isPresent())
        {
            return allergenRepository.findById(id).get();
        }
        else
            throw new EntityNotFoundException("[AllergenService] - Allergen with ID: " + id + "was not found. (E-154)");
    }

    public void save(Allergen allergen)
    {
        allergenRepository.save(allergen);
    }

    public void deleteById(int id)
    {
        // Deletes only after a presence check, so an unknown id raises EntityNotFoundException
        // instead of falling through to the repository delete.
        if (allergenRepository.findById(id).isPresent())
        {
            allergenRepository.deleteById(id);
        }
        else
            throw new EntityNotFoundException("[AllergenService] - Allergen with ID: " + id + "was not found. (E-154)");
    }
}
