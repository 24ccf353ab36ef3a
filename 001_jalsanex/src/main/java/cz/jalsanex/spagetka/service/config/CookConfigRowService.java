/*
 * Serves the cook screen's configuration: the newest configuration row for one machine, picked by
 * highest key version, and the full list of category colors.
 */
package cz.jalsanex.spagetka.service.config;

import cz.jalsanex.spagetka.models.config.CategoryColor;
import cz.jalsanex.spagetka.models.config.CookConfigRow;
import cz.jalsanex.spagetka.repository.config.CategoryColorRepository;
import cz.jalsanex.spagetka.repository.config.CookConfigRowRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CookConfigRowService {

    @Autowired private CookConfigRowRepository cookConfigRowRepository;
    @Autowired private CategoryColorRepository categoryColorRepository;

    /**
     * Returns null when the machine has no row.
     */
    public CookConfigRow getLatest(String machineId) {
        return cookConfigRowRepository.findTopByConfigKeyMachineIdOrderByConfigKeyVersionDesc(machineId);
    }

    /**
     * Not filtered by machine; returns every stored category color, or an empty list when none
     * exist.
     */
    public List<CategoryColor> getAllCategoryColors() {
        return categoryColorRepository.findAll();
    }


}
