package cz.jalsanex.spagetka;

import java.util.Locale;

import org.springframework.context.MessageSource;
import org.springframework.context.NoSuchMessageException;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Component;

/**
 * Reads translated strings from the bundles configured in MessageSourceConfig, using the locale
 * of the current thread (LocaleContextHolder, which falls back to the JVM default).
 */
@Component
public class MessageProvider {

    private final MessageSource messageSource;

    public MessageProvider(final MessageSource messageSource) {
        this.messageSource = messageSource;
    }

    /**
     * Returns the message for the key, or the key itself when no bundle holds it.
     */
    public String getMessage(String key) {
        Locale locale = LocaleContextHolder.getLocale();
        try {
            return messageSource.getMessage(key, null, key, locale);
        } catch (NoSuchMessageException e) {
            return key;
        }
    }
}
