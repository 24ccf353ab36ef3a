package cz.jalsanex.spagetka.models;

import lombok.Getter;

/**
 * A text message for the partner server's /communicate endpoint. The delivery method is always
 * SMS.
 */
@Getter
public class SmsMessage {

    public static final String METHOD_SMS = "sms";

    private final String phoneNumber;
    private final String message;
    private final String method;

    public SmsMessage(final String phoneNumber, final String message) {
        this.phoneNumber = phoneNumber;
        this.message = message;
        this.method = METHOD_SMS;
    }
}
