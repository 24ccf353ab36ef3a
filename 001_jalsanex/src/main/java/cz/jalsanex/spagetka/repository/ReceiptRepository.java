/*
 * Spring Data JPA repository for Receipt entities that adds lookups by owning order and by time
 * window, plus a bare id listing, on top of inherited CRUD.
 */
package cz.jalsanex.spagetka.repository;

import cz.jalsanex.spagetka.models.Receipt;

import java.time.LocalDateTime;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface ReceiptRepository extends JpaRepository<Receipt, String> {

    /**
     * Derived from the method name: the underscore walks the order association and matches its id.
     */
    boolean existsByOrder_Id(String orderId);
    List<Receipt> findByOrder_Id(String orderId);

    /**
     * Keeps only receipts of the order whose totalAmount is zero or above, oldest first, so a
     * zero-amount receipt is included.
     */
    @Query("""
          SELECT r
          FROM Receipt r
          WHERE r.order.id = :orderId
            AND r.totalAmount >= 0
          ORDER BY r.dateTime ASC
        """)
    List<Receipt> findByOrderIdOnlyPositive(@Param("orderId") String orderId);
  
    @Query("""
      SELECT r
      FROM Receipt r
      WHERE r.order.id = :orderId
      ORDER BY r.dateTime ASC
    """)
    List<Receipt> findAllByOrderId(@Param("orderId") String orderId);


    /**
     * Half-open window: a receipt stamped exactly at toDateTime is excluded, so back-to-back
     * windows never count it twice.
     */
    @Query("SELECT r FROM Receipt r WHERE r.dateTime >= ?1 AND r.dateTime < ?2 ORDER BY r.dateTime ASC")
    List<Receipt> findReceiptsBetweenDates(LocalDateTime fromDateTime, LocalDateTime toDateTime);

    /**
     * Selects only the id column, so no Receipt entities are loaded.
     */
    @Query("SELECT r.id FROM Receipt r")
    List<String> findAllIds();

}
