/*
 * Spring Data JPA access to AttendanceLogItem entities keyed by String, plus one time-window
 * query.
 */
package cz.jalsanex.spagetka.repository;

import cz.jalsanex.spagetka.models.AttendanceLogItem;

import java.time.LocalDateTime;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

public interface AttendanceLogItemsRepository extends JpaRepository<AttendanceLogItem, String> {

    /**
     * The range is half-open, with from inclusive and to exclusive, so adjacent windows such as
     * consecutive days never share an item; results come oldest first.
     */
    @Query("SELECT a FROM AttendanceLogItem a WHERE a.timestamp >= ?1 AND a.timestamp < ?2 ORDER BY a.timestamp ASC")
    List<AttendanceLogItem> findAttendanceItemsBetweenDateTimes(LocalDateTime fromDateTime, LocalDateTime toDateTime);


}
