/*
 * Spring Data JPA repository for CategoryPackagingSettings, whose identifier is the composite
 * CategoryPackagingSettingsId class.
 */
package cz.jalsanex.spagetka.repository;

import cz.jalsanex.spagetka.models.CategoryPackagingSettings;
import cz.jalsanex.spagetka.models.CategoryPackagingSettingsId;

import org.springframework.data.jpa.repository.JpaRepository;

public interface PackageSettingsRepository extends JpaRepository<CategoryPackagingSettings,
        CategoryPackagingSettingsId> {
}
