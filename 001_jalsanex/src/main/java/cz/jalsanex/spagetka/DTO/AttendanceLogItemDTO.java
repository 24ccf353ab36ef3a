package cz.jalsanex.spagetka.DTO;

import cz.jalsanex.spagetka.models.AttendanceLogItem;
import cz.jalsanex.spagetka.models.enums.ATTENDANCE_ACTION;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.FieldDefaults;

/**
 * Data Transfer Object for AttendanceLogItem entity.
 *
 * This class represents the attendance log information for API communication.
 */
@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
@FieldDefaults(level = AccessLevel.PRIVATE)
public class AttendanceLogItemDTO {
    String id;
    int userId;
    ATTENDANCE_ACTION attendanceAction;
    String timestamp;

    /**
     * Initialize DTO from AttendanceLogItem entity.
     *
     * @param item AttendanceLogItem entity to convert
     */
    public AttendanceLogItemDTO(AttendanceLogItem item) {
        this.id = item.getId();
        this.userId = item.getUserId();
        this.attendanceAction = item.getAttendanceAction();
        // The timestamp goes out in its toString() form, so the text format depends on the
        // entity's timestamp type. A null timestamp throws here instead of mapping to null.
        this.timestamp = item.getTimestamp().toString();
    }
}
