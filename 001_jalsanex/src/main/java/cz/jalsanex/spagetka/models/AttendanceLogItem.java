/*
 * Persists one attendance event (user id, action and time) and can be built from its transport
 * form. The action is stored as the enum constant's name.
 */
package cz.jalsanex.spagetka.models;

import cz.jalsanex.spagetka.DTO.AttendanceLogItemDTO;
import cz.jalsanex.spagetka.models.enums.ATTENDANCE_ACTION;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import lombok.Getter;
import lombok.Setter;

import java.time.LocalDateTime;

@Entity
@Table(name = "AttendanceLog")
@Getter
@Setter
public class AttendanceLogItem {
    @Id
    @GeneratedValue(strategy = GenerationType.UUID)
    private String id;
    @Column
    private int userId;
    @Column
    @Enumerated(EnumType.STRING)
    private ATTENDANCE_ACTION attendanceAction;
    @Column
    private LocalDateTime timestamp;

    /**
     * Copies the DTO field by field. The timestamp string is parsed with the ISO local date-time
     * format, which needs a 'T' between date and time, and parse throws on any other layout or on
     * a null string.
     */
    public AttendanceLogItem(AttendanceLogItemDTO dto) {
        this.id = dto.getId();
        this.userId = dto.getUserId();
        this.attendanceAction = dto.getAttendanceAction();
        this.timestamp = LocalDateTime.parse(dto.getTimestamp());
    }

    public AttendanceLogItem() {}

    public AttendanceLogItem(final String id, final int userId, final ATTENDANCE_ACTION attendanceAction, final LocalDateTime timestamp) {
        this.id = id;
        this.userId = userId;
        this.attendanceAction = attendanceAction;
        this.timestamp = timestamp;
    }
}
