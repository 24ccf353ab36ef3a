/*
 * Spring Data JPA repository for customer configuration rows, which are versioned per machine.
 */
package cz.jalsanex.spagetka.repository.config;

import cz.jalsanex.spagetka.models.config.CustomerConfigRow;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface CustomerConfigRowRepository extends JpaRepository<CustomerConfigRow, Integer> {

    /**
     * Returns the row with the highest version for the machine, or null when the machine has none.
     */
    CustomerConfigRow findTopByConfigKeyMachineIdOrderByConfigKeyVersionDesc(String machineId);
}
