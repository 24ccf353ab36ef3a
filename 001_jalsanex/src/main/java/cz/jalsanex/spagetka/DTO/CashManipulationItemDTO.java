package cz.jalsanex.spagetka.DTO;

import cz.jalsanex.spagetka.models.CashManipulationItem;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.FieldDefaults;

/**
 * Data Transfer Object for CashManipulationItem entity.
 *
 * This class represents a cash manipulation operation for API communication.
 */
@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
@FieldDefaults(level = AccessLevel.PRIVATE)
public class CashManipulationItemDTO {
    String id;
    String timestamp;
    Double amount;
    String employeeName;

    /**
     * Creates DTO from CashManipulationItem entity.
     *
     * @param item CashManipulationItem to convert
     */
    public CashManipulationItemDTO(CashManipulationItem item) {
        this.id = item.getId();
        // A null timestamp throws here instead of mapping to null. The value goes out in its
        // toString() form, so the text format depends on the entity's timestamp type.
        this.timestamp = item.getTimestamp().toString();
        this.amount = item.getAmount();
        this.employeeName = item.getEmployeeName();
    }
}
