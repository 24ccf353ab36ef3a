/*
 * Spring Data JPA repository for FontSetting entities that adds a lookup by machine.
 */
package cz.jalsanex.spagetka.repository.config;

import cz.jalsanex.spagetka.models.config.FontSetting;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface FontsSettingsRepository extends JpaRepository<FontSetting, Integer> {

    /**
     * Returns every font setting stored for the machine id, or an empty list when there are none.
     */
    List<FontSetting> findByMachineId(String machineId);
}
