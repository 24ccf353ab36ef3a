/*
 * Unpersisted pair of a branch state and the cashier user it applies to.
 */
package cz.jalsanex.spagetka.models;

import cz.jalsanex.spagetka.models.enums.BRANCH_STATE;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Setter
@Getter
@AllArgsConstructor
@NoArgsConstructor
public class BranchStateItem {
    private BRANCH_STATE state;
    private User cashier;
}
