/*
 * Carries an SMS's phone number, text and method as a plain bean, filled field by field from an
 * SmsMessage, through the Lombok all-argument constructor, or through setters.
 */
package cz.jalsanex.spagetka.DTO;

import cz.jalsanex.spagetka.models.SmsMessage;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
public class SmsMessageDTO {
    private String phoneNumber;
    private String message;
    private String method;

    public SmsMessageDTO(final SmsMessage message) {
        this.phoneNumber = message.getPhoneNumber();
        this.message = message.getMessage();
        this.method = message.getMethod();
    }

    public SmsMessageDTO() {
    }
}
