/*
 * Looks up the newest cashier configuration row for a machine: the derived query filters on the
 * key's machine id and keeps the single row with the highest key version.
 */
package cz.jalsanex.spagetka.service.config;

import cz.jalsanex.spagetka.models.config.CashierConfigRow;
import cz.jalsanex.spagetka.repository.config.CashierConfigRowRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CashierConfigRowService {

    @Autowired private CashierConfigRowRepository cashierConfigRowRepository;

    /**
     * Returns null when the machine has no row.
     */
    public CashierConfigRow getLatest(String machineId) {
        return cashierConfigRowRepository.findTopByConfigKeyMachineIdOrderByConfigKeyVersionDesc(machineId);
    }

}
