/*
 * Spring service over the finished-item repository: bulk and single saves, listing, lookup,
 * existence check and deletion by string id. Lookup and deletion check presence first and raise
 * EntityNotFoundException for an unknown id, while saves and existsById pass straight through.
 */
package cz.jalsanex.spagetka.service;

import cz.jalsanex.spagetka.models.FinishedItem;
import cz.jalsanex.spagetka.repository.FinishedItemRepository;

import jakarta.persistence.EntityNotFoundException;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FinishedItemService {
    @Autowired
    private FinishedItemRepository finishedItemRepository;

    public void saveAll(List<FinishedItem> finishedItems) {
        finishedItemRepository.saveAll(finishedItems);
    }

    public List<FinishedItem> findAll() {
        return finishedItemRepository.findAll();
    }

    /**
     * The repository is queried twice, once to test presence and once to fetch; the exception
     * message carries the id and the code E-154.
     */
    public FinishedItem findById(String id) {
        if (finishedItemRepository.findById(id).isPresent()) {
            return finishedItemRepository.findById(id).get();
        } else {
            throw new EntityNotFoundException("[FinishedItemService] - FinishedItem with ID: " + id + "was not found. (E-154)");
        }
    }

    public void save(FinishedItem finishedItem) {
        finishedItemRepository.save(finishedItem);
    }

    public boolean existsById(String id) {
        return finishedItemRepository.existsById(id);
    }

    /**
     * Presence is checked before deleting, so an unknown id throws here.
     */
    public void deleteById(String id) {
        if (finishedItemRepository.findById(id).isPresent()) {
            finishedItemRepository.deleteById(id);
        } else {
            throw new EntityNotFoundException("[FinishedItemService] - FinishedItem with ID: " + id + "was not found. (E-154)");
        }
    }
}
