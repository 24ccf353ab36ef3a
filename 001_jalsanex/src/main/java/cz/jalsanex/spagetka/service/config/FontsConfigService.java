/*
 * Reads font configuration: every stored font path regardless of machine, and the font settings
 * that belong to one machine id.
 */
package cz.jalsanex.spagetka.service.config;

import cz.jalsanex.spagetka.models.config.FontPath;
import cz.jalsanex.spagetka.models.config.FontSetting;
import cz.jalsanex.spagetka.repository.config.FontsPathsRepository;
import cz.jalsanex.spagetka.repository.config.FontsSettingsRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FontsConfigService {

    @Autowired private FontsPathsRepository fontsPathsRepository;
    @Autowired FontsSettingsRepository fontsSettingsRepository;

    public List<FontPath> getAllPaths() {
        return fontsPathsRepository.findAll();
    }

    /**
     * Returns all settings matching the machine id, possibly several, and an empty list when none
     * match.
     */
    public List<FontSetting> getAllSettingsForMachine(String machineId) {
        return fontsSettingsRepository.findByMachineId(machineId);
    }
}
