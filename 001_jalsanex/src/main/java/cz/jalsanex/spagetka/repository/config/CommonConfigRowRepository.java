/*
 * Spring Data JPA repository for common configuration rows, which are versioned per machine.
 */
package cz.jalsanex.spagetka.repository.config;

import cz.jalsanex.spagetka.models.config.CommonConfigRow;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface CommonConfigRowRepository extends JpaRepository<CommonConfigRow, Integer> {

    /**
     * Returns the row with the highest version for the machine, or null when the machine has none.
     */
    CommonConfigRow findTopByConfigKeyMachineIdOrderByConfigKeyVersionDesc(String machineId);

}
