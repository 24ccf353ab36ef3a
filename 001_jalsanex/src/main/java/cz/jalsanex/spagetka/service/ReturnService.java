/*
 * Delegates every operation on Return entities to ReturnRepository, which Spring injects into the
 * package-private field.
 */
package cz.jalsanex.spagetka.service;

import cz.jalsanex.spagetka.models.Return;
import cz.jalsanex.spagetka.repository.ReturnRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ReturnService {

    @Autowired
    ReturnRepository returnRepository;

    public List<Return> getAll() {
        return returnRepository.findAll();
    }

    public Return findById(String id) {
        // An unknown ID makes Optional.get throw NoSuchElementException; check with existsById
        // when absence is possible.
        return returnRepository.findById(id).get();
    }

    public void saveAll(List<Return> returns) {
        returnRepository.saveAll(returns);
    }

    public void save(Return returnObject) {
        returnRepository.save(returnObject);
    }

    public boolean existsById(String id) {
        return returnRepository.existsById(id);
    }

    public void deleteById(String id) {
        returnRepository.deleteById(id);
    }
}
