/*
 * Persists a return record for an order, holding its amount, reason, contact phone, time, type,
 * and approval and issue flags. The DTO constructor loads the order through OrderService taken
 * from the static Spring context and parses the timestamp string.
 */
package cz.jalsanex.spagetka.models;

import cz.jalsanex.spagetka.DTO.ReturnDTO;
import cz.jalsanex.spagetka.models.enums.RETURN_TYPE;
import cz.jalsanex.spagetka.service.OrderService;
import cz.jalsanex.spagetka.utils.ApplicationContextUtils;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
@Entity
@Table(name = "Returns")
public class Return {
    @Id
    @GeneratedValue(strategy = GenerationType.UUID)
    private String id;
    /**
     * The join column allows null, so a return can be saved without an order.
     */
    @ManyToOne
    @JoinColumn(name = "order_id", nullable = true)
    private Order order;

    @Column
    private Double amount;

    @Column
    private String reason;

    @Column
    private String phoneNumber;

    @Column
    private LocalDateTime timestamp;


    @Column
    @Enumerated(value= EnumType.STRING)
    private RETURN_TYPE returnType;

    /**
     * The approval and issue flags are wrapper Booleans, so they stay null when the DTO leaves
     * them unset.
     */
    @Column
    private Boolean approved;

    @Column
    private Boolean issued;


    public Return(ReturnDTO dto) {
        this.id = dto.getId();
        OrderService orderService = ApplicationContextUtils.getApplicationContext().getBean(OrderService.class);
        this.order = orderService.findByIdQuery(dto.getOrderId());
        this.amount = dto.getAmount();
        this.reason = dto.getReason();
        this.phoneNumber = dto.getPhoneNumber();
        // Expects ISO local date-time text with a T separator, and any other format, or null,
        // makes parse throw.
        this.timestamp = LocalDateTime.parse(dto.getTimestamp());
        this.returnType = dto.getReturnType();
        this.approved = dto.getApproved();
        this.issued = dto.getIssued();
    }
}
