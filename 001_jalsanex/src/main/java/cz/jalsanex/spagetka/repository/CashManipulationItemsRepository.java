/*
 * Spring Data JPA access to CashManipulationItem entities keyed by String, with a query for items
 * recorded in a time window.
 */
package cz.jalsanex.spagetka.repository;

import cz.jalsanex.spagetka.models.CashManipulationItem;

import java.time.LocalDateTime;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

public interface CashManipulationItemsRepository extends JpaRepository<CashManipulationItem, String> {


    /**
     * From is inclusive and to is exclusive, so back-to-back windows never count an item twice;
     * items come oldest first.
     */
    @Query("SELECT c FROM CashManipulationItem c WHERE c.timestamp >= ?1 AND c.timestamp < ?2 ORDER BY c.timestamp ASC")
    List<CashManipulationItem> findCashManipulationsBetweenDates(LocalDateTime localDateTimeFrom, LocalDateTime localDateTimeTo);
}
