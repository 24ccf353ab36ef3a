/*
 * Spring Data JPA repository for cashier configuration rows, which are versioned per machine.
 */
package cz.jalsanex.spagetka.repository.config;

import cz.jalsanex.spagetka.models.config.CashierConfigRow;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface CashierConfigRowRepository extends JpaRepository<CashierConfigRow, Integer> {

    /**
     * Returns the row with the highest version for the machine, or null when the machine has none.
     */
    CashierConfigRow findTopByConfigKeyMachineIdOrderByConfigKeyVersionDesc(String machineId);
}
