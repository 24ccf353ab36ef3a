/*
 * Spring service over the menu option repository: saves, listing, lookup by id or by main product,
 * deletion, and a bulk disable. Lookup and deletion by id throw EntityNotFoundException on a
 * missing id; findByMainProduct returns the repository's list directly.
 */
package cz.jalsanex.spagetka.service;

import cz.jalsanex.spagetka.models.MenuOption;
import cz.jalsanex.spagetka.models.Product;
import cz.jalsanex.spagetka.repository.MenuOptionRepository;

import jakarta.persistence.EntityNotFoundException;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MenuOptionService {

    @Autowired
    private MenuOptionRepository menuOptionRepository;

    public void saveAll(List<MenuOption> menuOptions) {
        menuOptionRepository.saveAll(menuOptions);
    }

    public List<MenuOption> findAll() {
        return menuOptionRepository.findAll();
    }

    public MenuOption findById(String id) {
        if (menuOptionRepository.findById(id).isPresent()) {
            return menuOptionRepository.findById(id).get();
        } else {
            throw new EntityNotFoundException("[MenuOptionService] - MenuOption with ID: " + id + "was not found. (E-154)");
        }
    }

    /**
     * Matches on the given Product entity; no not-found error is raised for a product without
     * options.
     */
    public List<MenuOption> findByMainProduct(Product mainProduct) {
        return menuOptionRepository.findByMainProduct(mainProduct);
    }

    public void save(MenuOption menuOption) {
        menuOptionRepository.save(menuOption);
    }

    public void deleteById(String id) {
        if (menuOptionRepository.findById(id).isPresent()) {
            menuOptionRepository.deleteById(id);
        } else {
            throw new EntityNotFoundException("[MenuOptionService] - MenuOption with ID: " + id + "was not found. (E-154)");
        }
    }

    /**
     * A single repository call; no menu options are loaded or returned here.
     */
    public void disableAllMenuOptions() {
        menuOptionRepository.disableAll();
    }

}
