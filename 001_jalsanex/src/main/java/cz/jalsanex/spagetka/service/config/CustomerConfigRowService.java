/*
 * Looks up the newest customer configuration row for a machine: the derived query filters on the
 * key's machine id and keeps the single row with the highest key version.
 */
package cz.jalsanex.spagetka.service.config;

import cz.jalsanex.spagetka.models.config.CustomerConfigRow;
import cz.jalsanex.spagetka.repository.config.CustomerConfigRowRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CustomerConfigRowService {

    @Autowired private CustomerConfigRowRepository customerConfigRowRepository;

    /**
     * Returns null when the machine has no row.
     */
    public CustomerConfigRow getLatest(String machineId) {
        return customerConfigRowRepository.findTopByConfigKeyMachineIdOrderByConfigKeyVersionDesc(machineId);
    }
}
