/*
 * Spring Data JPA repository for KioskInfo entities keyed by String.
 */
package cz.jalsanex.spagetka.repository;

import cz.jalsanex.spagetka.models.KioskInfo;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface KioskInfoRepository extends JpaRepository<KioskInfo, String> {

    /**
     * Returns the row with the greatest id in descending order of the String key, or an empty
     * Optional when the table has no rows.
     */
    Optional<KioskInfo> findTopByOrderByIdDesc();

}
