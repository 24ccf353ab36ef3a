/*
 * Spring Data JPA repository for stock movement log entries that adds a time-window query ordered
 * by timestamp.
 */
package cz.jalsanex.spagetka.repository;

import cz.jalsanex.spagetka.models.StockMovementLogItem;

import java.time.LocalDateTime;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface StockMovementLogItemsRepository extends JpaRepository<StockMovementLogItem, String> {

    /**
     * Half-open window: from 01:00 to 02:00 includes an entry stamped 01:00 but not one stamped
     * 02:00.
     */
    @Query("SELECT s FROM StockMovementLogItem s WHERE s.timestamp >= ?1 AND s.timestamp < ?2 ORDER BY s.timestamp ASC")
    List<StockMovementLogItem> findStockMovementsBetweenDateTimes(LocalDateTime fromDateTime, LocalDateTime toDateTime);

}
