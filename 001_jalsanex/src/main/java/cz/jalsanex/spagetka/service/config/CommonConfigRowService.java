/*
 * Looks up the newest common configuration row for a machine: the derived query filters on the
 * key's machine id and keeps the single row with the highest key version.
 */
package cz.jalsanex.spagetka.service.config;

import cz.jalsanex.spagetka.models.config.CommonConfigRow;
import cz.jalsanex.spagetka.repository.config.CommonConfigRowRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CommonConfigRowService {

    @Autowired private CommonConfigRowRepository commonConfigRowRepository;

    /**
     * Returns null when the machine has no row.
     */
    public CommonConfigRow getLatest(String machineId) {
        return commonConfigRowRepository.findTopByConfigKeyMachineIdOrderByConfigKeyVersionDesc(machineId);
    }

}
