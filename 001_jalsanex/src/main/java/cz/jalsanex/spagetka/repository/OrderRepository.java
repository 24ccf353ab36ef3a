/*
 * Reads and updates Order entities, keyed by String, through Spring Data JPA. Most queries select
 * orders by creationDateTime or by toBeFinishedDateTime, combined with a status filter that is
 * equal, not equal, in a list or not in a list. Time windows are half-open, with from inclusive
 * and to exclusive, and list results come in ascending time order unless a query states otherwise.
 * Calendar-day queries take day, month and year as separate ints and compare each part of
 * creationDateTime.
 */
package cz.jalsanex.spagetka.repository;

import cz.jalsanex.spagetka.models.Order;
import cz.jalsanex.spagetka.models.enums.ORDER_STATUS;
import cz.jalsanex.spagetka.models.enums.ORDER_TYPE;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Set;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface OrderRepository extends JpaRepository<Order, String> {
    /**
     * Returns orders with the given status from any date, in no set order.
     */
    List<Order> findByOrderStatus(ORDER_STATUS orderStatus);

    /**
     * Single-result lookup by number across all dates that expects at most one match; where
     * numbers repeat, use findByOrderNumberByToday or findAllByOrderNumber.
     */
    Order findByOrderNumber(String orderNumber);

    /**
     * Derived delete that removes every order of the given type.
     */
    void deleteByOrderType(ORDER_TYPE orderType);

    /**
     * Returns the order with this id, or null when none exists.
     */
    @Query("SELECT o FROM Order o WHERE o.id = :id")
    Order findByIdQuery(@Param("id") String id);

    /**
     * Counts orders created on one calendar day by matching day, month and year separately; for
     * example, the caller passes a LocalDate's getDayOfMonth, getMonthValue and getYear.
     */
    @Query("SELECT count(id) FROM Order o where day(o.creationDateTime) =:day and month(o.creationDateTime) = " +
            ":month and year(o.creationDateTime) = :year")
    long countOrdersByCurrentDate(@Param("day") int day, @Param("month") int month, @Param("year") int year);

    /**
     * Counts orders created at or after the given moment.
     */
    @Query("SELECT count(id) FROM Order o where o.creationDateTime >= :date")
    long countOrderSinceDate(@Param("date") LocalDateTime localDateTime);

    //find all orders with the given status for this day
    @Query("SELECT o FROM Order o where o.orderStatus = :order_status and day(o.creationDateTime) =:day and month(o" +
            ".creationDateTime) = "
            + ":month and year(o.creationDateTime) = :year ORDER BY o.creationDateTime ASC")
    List<Order> findAllOrdersByTodayAndOrdersStatus(@Param("order_status") ORDER_STATUS orderStatus, @Param(
            "day") int day, @Param("month") int month, @Param("year") int year);

    //find all orders for this day
    @Query("SELECT o FROM Order o where day(o.creationDateTime) =:day and month(o.creationDateTime) = "
            + ":month and year(o.creationDateTime) = :year ORDER BY o.creationDateTime ASC")
    List<Order> findAllOrdersByToday(@Param("day") int day, @Param("month") int month, @Param("year") int year);

    //find all orders for this day except those with the given status
    @Query("SELECT o FROM Order o where o.orderStatus != :order_status and day(o.creationDateTime) =:day and month" +
            "(o.creationDateTime) = "
            + ":month and year(o.creationDateTime) = :year ORDER BY o.creationDateTime ASC")
    List<Order> findAllOrdersByTodayWithoutOrderStatus(@Param("order_status") ORDER_STATUS orderStatus,
                                                       @Param("day") int day, @Param("month") int month,
                                                       @Param("year") int year);

    /**
     * Returns orders created in the half-open window; querying from one midnight to the next
     * covers one day with no overlap into the following day.
     */
    @Query("SELECT o FROM Order o WHERE o.creationDateTime >= ?1 AND o.creationDateTime < ?2 ORDER BY o" +
            ".creationDateTime ASC")
    List<Order> findCreatedOrdersBetweenDateTimes(LocalDateTime fromCreationDateTime, LocalDateTime toCreationDateTime);

    /**
     * Uses the same window but keeps only orders whose status equals the given one.
     */
    @Query("SELECT o FROM Order o WHERE o.creationDateTime >= ?1 AND o.creationDateTime < ?2 and o.orderStatus = ?3 " +
            "ORDER BY o.creationDateTime ASC")
    List<Order> findOrdersCreatedBetweenWithOrderStatus(LocalDateTime fromCreationDateTime, LocalDateTime toCreationDateTime, ORDER_STATUS orderStatus);

    /**
     * Counts orders created on the given calendar day whose status is any of those in the list; it
     * returns an int, unlike the long counts above.
     */
    @Query("SELECT count(o.id) FROM Order o where  day(o.creationDateTime) =?1" +
            " and month(o.creationDateTime) = ?2 and year(o.creationDateTime) = ?3 and o.orderStatus IN ?4")
    int countAllOrdersByTodayAndOrdersStatusList(int dayOfMonth, int monthValue, int year,
                                                 List<ORDER_STATUS> listOfOrderStates);

    /**
     * Returns orders in the creation-time window whose status is in the given list.
     */
    @Query("SELECT o FROM Order o WHERE o.creationDateTime >= ?1 AND o.creationDateTime < ?2 " +
            "and o.orderStatus IN ?3 ORDER BY o" +
            ".creationDateTime ASC")
    List<Order> findOrdersCreatedBetweenWithOrderStatuses(LocalDateTime fromCreationDateTime,
                                                          LocalDateTime toCreationDateTime,
                                                          List<ORDER_STATUS> orderStatuses);

    /**
     * Returns orders in the creation-time window except those with one status; under JPQL
     * comparison rules, an order with a null status is not returned either.
     */
    @Query("SELECT o FROM Order o WHERE o.creationDateTime >= ?1 AND o.creationDateTime < ?2 " +
            "and o.orderStatus != ?3 ORDER BY o" +
            ".creationDateTime ASC")
    List<Order> findOrdersCreatedBetweenWithoutOrderStatus(LocalDateTime fromCreationDateTime,
                                                           LocalDateTime toCreationDateTime, ORDER_STATUS orderStatus);

    /**
     * Returns orders in the creation-time window except those with any listed status; null
     * statuses are likewise left out.
     */
    @Query("SELECT o FROM Order o WHERE o.creationDateTime >= ?1 AND o.creationDateTime < ?2 " +
            "and o.orderStatus NOT IN ?3 ORDER BY o" +
            ".creationDateTime ASC")
    List<Order> findOrdersCreatedBetweenWithoutOrderStatuses(LocalDateTime fromCreationDateTime,
                                                             LocalDateTime toCreationDateTime,
                                                             List<ORDER_STATUS> orderStatuses);

    /**
     * Filters on the time the order is due to be finished rather than when it was created,
     * earliest first.
     */
    @Query("SELECT o FROM Order o WHERE o.toBeFinishedDateTime >= ?1 AND o.toBeFinishedDateTime < ?2 ORDER BY o" +
            ".toBeFinishedDateTime ASC")
    List<Order> findToBeFinishedOrdersBetweenDateTimes(LocalDateTime fromToBeFinishedDateTime, LocalDateTime toToBeFinishedDateTime);

    /**
     * Due-time window with an exact status match.
     */
    @Query("SELECT o FROM Order o WHERE o.toBeFinishedDateTime >= ?1 AND o.toBeFinishedDateTime < ?2 " +
            "and o.orderStatus = ?3 ORDER BY o.toBeFinishedDateTime ASC")
    List<Order> findOrdersToBeFinishedBetweenWithOrderStatus(LocalDateTime fromToBeFinishedDateTime, LocalDateTime toToBeFinishedDateTime,
                                                             ORDER_STATUS orderStatus);

    /**
     * Due-time window keeping statuses that are in the list.
     */
    @Query("SELECT o FROM Order o WHERE o.toBeFinishedDateTime >= ?1 AND o.toBeFinishedDateTime < ?2 " +
            "and o.orderStatus IN ?3 ORDER BY o.toBeFinishedDateTime ASC")
    List<Order> findOrdersToBeFinishedBetweenWithOrderStatuses(LocalDateTime fromToBeFinishedDateTime,
                                                               LocalDateTime toToBeFinishedDateTime,
                                                               List<ORDER_STATUS> orderStatuses);

    /**
     * Due-time window excluding one status.
     */
    @Query("SELECT o FROM Order o WHERE o.toBeFinishedDateTime >= ?1 AND o.toBeFinishedDateTime < ?2 " +
            "and o.orderStatus != ?3 ORDER BY o.toBeFinishedDateTime ASC")
    List<Order> findOrdersToBeFinishedBetweenWithoutOrderStatus(LocalDateTime fromToBeFinishedDateTime,
                                                                LocalDateTime toToBeFinishedDateTime,
                                                              ORDER_STATUS orderStatus);

    /**
     * Due-time window excluding every listed status.
     */
    @Query("SELECT o FROM Order o WHERE o.toBeFinishedDateTime >= ?1 AND o.toBeFinishedDateTime < ?2 " +
            "and o.orderStatus NOT IN ?3 ORDER BY o.toBeFinishedDateTime ASC")
    List<Order> findOrdersToBeFinishedBetweenWithoutOrderStatuses(LocalDateTime fromToBeFinishedDateTime,
                                                                  LocalDateTime toToBeFinishedDateTime,
                                                                  List<ORDER_STATUS> orderStatuses);

    /**
     * Finds an order by number within one calendar day of creation, so numbers reused on other
     * days do not clash; returns null when none matches.
     */
    @Query("SELECT o FROM Order o where o.orderNumber = :order_number and day(o.creationDateTime) =:day and month" +
            "(o.creationDateTime) = "
            + ":month and year(o.creationDateTime) = :year")
    Order findByOrderNumberByToday(@Param("order_number") String orderNumber, @Param("day") int day,
                                   @Param("month") int month, @Param("year") int year);

    /**
     * Filters on creation day and a status list but sorts by toBeFinishedDateTime descending, so
     * the order due latest comes first.
     */
    @Query(value = "    SELECT o FROM Order o\n" +
            "    WHERE o.orderStatus IN :order_statuses\n" +
            "      AND DAY(o.creationDateTime) = :day\n" +
            "      AND MONTH(o.creationDateTime) = :month\n" +
            "      AND YEAR(o.creationDateTime) = :year\n" +
            "    ORDER BY o.toBeFinishedDateTime DESC\n")
    List<Order> findByOrderStatusesAndByTodayAndTheNewestOnTHeTop(@Param("order_statuses")
                                                                  List<ORDER_STATUS> orderStatuses,
                                                                  @Param("day") int day, @Param("month") int month,
                                                                  @Param("year") int year);

    /**
     * Loads only the id column of every order, not the entities.
     */
    @Query("SELECT o.id FROM Order o")
    List<String> findAllIds();

    /**
     * Returns the order with this id, or null, using the named parameter id.
     */
    @Query("SELECT o FROM Order o WHERE o.id = :id")
    Order findByIdNamed(@Param("id") String id);

    /**
     * Returns orders due at or before the moment with a status in the list, earliest due first.
     * The bound is inclusive, unlike the half-open windows, and orders with no due time never
     * match.
     */
    @Query("SELECT o FROM Order o WHERE o.toBeFinishedDateTime <= :date_time " +
            "AND o.orderStatus IN :order_statuses ORDER BY o.toBeFinishedDateTime ASC")
    List<Order> findOrderWithToBeFinishedInBeforeDateTimeWithOrderStatuses(@Param("date_time") LocalDateTime dateTime, @Param("order_statuses") List<ORDER_STATUS> orderStatuses);

    /**
     * Bulk update of the announced flag on one order, done without loading the entity, so copies
     * already loaded keep the old value.
     */
    @Modifying
    @Query("UPDATE Order o SET o.announced = :newValue WHERE o.id = :id")
    void setAnnounced(@Param("newValue") boolean announced, String id);

    /**
     * Derived query returning orders whose type is any in the first list and whose status is any
     * in the second.
     */
    List<Order> findByOrderTypeInAndOrderStatusIn(List<ORDER_TYPE> orderTypes, List<ORDER_STATUS> orderStatuses);

    /**
     * Returns every order with this number, regardless of date.
     */
    @Query("Select o from Order o where o.orderNumber = :orderNumber")
    List<Order> findAllByOrderNumber(@Param("orderNumber") String orderNumber);

    /**
     * Returns the distinct order numbers of orders created at or after the date, as a Set.
     */
    @Query("SELECT DISTINCT o.orderNumber FROM Order o where o.creationDateTime >= :date")
    Set<String> findAllOrderNumbersSinceDate(@Param("date") LocalDateTime date);
}
