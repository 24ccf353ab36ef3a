/*
 * Composition item service over CompositionItemRepository, with string ids. Bulk load and save are
 * passed straight through. Lookup and delete by id first check that the item is present and throw
 * EntityNotFoundException otherwise. deleteAll empties the repository.
 */
package cz.jalsanex.spagetka.service;

import cz.jalsanex.spagetka.models.CompositionItem;
import cz.jalsanex.spagetka.repository.CompositionItemRepository;

import jakarta.persistence.EntityNotFoundException;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Composition Item Service
 */
@Service
public class CompositionItemService
{
    @Autowired
    private CompositionItemRepository compositionItemRepository;


    public void saveAll(List<CompositionItem> compositionItems)
    {
        compositionItemRepository.saveAll(compositionItems);
    }

    public List<CompositionItem> findAll()
    {
        return compositionItemRepository.findAll();
    }

    public CompositionItem findById(String id)
    {
        // Two repository reads happen for an existing item: the presence check and the returned
        // load.
        if (compositionItemRepository.findById(id).isPresent())
        {
            return compositionItemRepository.findById(id).get();
        }
        else
            throw new EntityNotFoundException("[CompositionItemService] - CompositionItem with ID: " + id + "was not found. (E-154)");

    }

    public void save(CompositionItem compositionItem)
    {
        compositionItemRepository.save(compositionItem);
    }

    public void deleteById(String id)
    {
        // The presence check comes first, so an unknown id raises EntityNotFoundException with the
        // id in the message.
        if (compositionItemRepository.findById(id).isPresent())
        {
            compositionItemRepository.deleteById(id);
        }
        else
            throw new EntityNotFoundException("[CompositionItemService] - CompositionItem with ID: " + id + "was not found. (E-154)");
    }
    public void deleteAll()
    {
        // Removes every composition item in one call, with no filter and no existence check.
        compositionItemRepository.deleteAll();
    }


}
