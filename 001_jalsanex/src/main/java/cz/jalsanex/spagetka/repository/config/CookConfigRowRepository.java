/*
 * Spring Data JPA repository for cook configuration rows, which are versioned per machine.
 */
package cz.jalsanex.spagetka.repository.config;

import cz.jalsanex.spagetka.models.config.CookConfigRow;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface CookConfigRowRepository extends JpaRepository<CookConfigRow, Integer> {

    /**
     * Returns the row with the highest version for the machine, or null when the machine has none.
     */
    CookConfigRow findTopByConfigKeyMachineIdOrderByConfigKeyVersionDesc(String machineId);
}
