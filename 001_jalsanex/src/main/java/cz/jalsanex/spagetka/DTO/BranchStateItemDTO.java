package cz.jalsanex.spagetka.DTO;

import cz.jalsanex.spagetka.models.BranchStateItem;
import cz.jalsanex.spagetka.models.enums.BRANCH_STATE;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.FieldDefaults;

/**
 * Data Transfer Object for BranchStateItem entity.
 *
 * This class represents the state of a branch for API communication.
 */
@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
@FieldDefaults(level = AccessLevel.PRIVATE)
public class BranchStateItemDTO {
    BRANCH_STATE state;
    Integer cashierId;

    /**
     * Creates DTO from BranchStateItem entity.
     *
     * @param item BranchStateItem to convert
     */
    public BranchStateItemDTO(BranchStateItem item) {
        this.state = item.getState();
        // cashierId is a boxed Integer so that a branch without a cashier can map to null. An int
        // field could not hold that value.
        this.cashierId = item.getCashier() != null ? item.getCashier().getId() : null;
    }
}
