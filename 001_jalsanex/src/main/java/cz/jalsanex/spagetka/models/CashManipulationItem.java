/*
 * Persists a record of cash added to or taken from the drawer, with its time, amount and employee
 * name, and converts it from its transport form.
 */
package cz.jalsanex.spagetka.models;

import cz.jalsanex.spagetka.DTO.CashManipulationItemDTO;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import lombok.Getter;
import lombok.Setter;

import java.time.LocalDateTime;

@Entity
@Table(name = "CashManipulations")
@Getter
@Setter
public class CashManipulationItem {
    @Id
    @GeneratedValue(strategy = GenerationType.UUID)
    private String id;
    @Column
    private LocalDateTime timestamp;
    /**
     * Boxed, so the amount may be null when the DTO carries none.
     */
    @Column
    private Double amount;
    @Column
    private String employeeName;

    /**
     * The timestamp must be an ISO local date-time string such as one with a 'T' separator; other
     * formats make LocalDateTime.parse throw, so the object is never half-built.
     */
    public CashManipulationItem(CashManipulationItemDTO dto) {
        this.id = dto.getId();
        this.timestamp = LocalDateTime.parse(dto.getTimestamp());
        this.amount = dto.getAmount();
        this.employeeName = dto.getEmployeeName();
    }

    public CashManipulationItem() {}

    public CashManipulationItem(final String id, final LocalDateTime timestamp, final Double amount, final String employeeName) {
        this.id = id;
        this.timestamp = timestamp;
        this.amount = amount;
        this.employeeName = employeeName;
    }
}
