/*
 * Converts a return record into a transfer object that keeps the related order's id instead of the
 * order itself and sends its timestamp as text. The amount, reason, phone number, type and
 * approval and issue flags are copied as they are.
 */
package cz.jalsanex.spagetka.DTO;

import cz.jalsanex.spagetka.models.Return;
import cz.jalsanex.spagetka.models.enums.RETURN_TYPE;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
public class ReturnDTO {
    private String id;
    private String orderId;     // original order
    private Double amount;      // total amount of return
    private String reason;
    private String phoneNumber;
    private String timestamp;
    private RETURN_TYPE returnType;
    private Boolean approved;
    private Boolean issued;

    public ReturnDTO(Return object) {
        this.id = object.getId();
        // The return must have an order attached, otherwise this line throws.
        this.orderId = object.getOrder().getId();
        this.amount = object.getAmount();
        this.reason = object.getReason();
        this.phoneNumber = object.getPhoneNumber();
        // The timestamp is sent in its toString form, so a null timestamp makes construction fail.
        this.timestamp = object.getTimestamp().toString();
        this.returnType = object.getReturnType();
        this.approved = object.getApproved();
        this.issued = object.getIssued();
    }
}
