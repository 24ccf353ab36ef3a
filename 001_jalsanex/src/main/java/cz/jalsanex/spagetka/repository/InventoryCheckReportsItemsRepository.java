/*
 * Spring Data JPA access to inventory check report items, filtering by time window and by whether
 * any quantity is non-zero.
 */
package cz.jalsanex.spagetka.repository;

import cz.jalsanex.spagetka.models.InventoryCheckReportItem;

import java.time.LocalDateTime;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface InventoryCheckReportsItemsRepository extends JpaRepository<InventoryCheckReportItem, String> {

    /**
     * Items with no dateTime are returned for every window, alongside those in the half-open range
     * from inclusive to exclusive.
     */
    @Query("SELECT a FROM InventoryCheckReportItem a WHERE (a.dateTime >= ?1 AND a.dateTime < ?2) OR a.dateTime IS NULL")
    List<InventoryCheckReportItem> findInventoryCheckItemsBetweenDateTimes(LocalDateTime fromDateTime,
                                                                           LocalDateTime toDateTime);

    /**
     * Drops only rows where difference, originalQuantity and newQuantity are all zero; a row with
     * difference 0 but originalQuantity 5 is kept.
     */
    @Query("SELECT a FROM InventoryCheckReportItem a WHERE NOT(a.difference = 0 AND a.originalQuantity = 0 AND a.newQuantity = 0)")
    List<InventoryCheckReportItem> findAllNonZero();

    /**
     * Applies both filters at once: the all-zero exclusion, and the window that also admits
     * undated items.
     */
    @Query("SELECT a FROM InventoryCheckReportItem a WHERE NOT(a.difference = 0 AND a.originalQuantity = 0 AND a.newQuantity = 0) AND ((a.dateTime >= ?1 AND a.dateTime < ?2) OR a.dateTime IS NULL)")
    List<InventoryCheckReportItem> findAllNonZeroBetweenDates(LocalDateTime fromDateTime, LocalDateTime toDateTime);

}
