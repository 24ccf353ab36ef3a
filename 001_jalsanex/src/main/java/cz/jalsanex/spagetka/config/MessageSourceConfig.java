/*
 * Registers a MessageSource that looks up translation keys in two UTF-8 resource bundles, one for
 * cashier and one for customer.
 */
package cz.jalsanex.spagetka.config;

import org.springframework.context.MessageSource;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.support.ResourceBundleMessageSource;

/**
 * Bean configuration for handling application translations
 */
@Configuration
public class MessageSourceConfig {

    @Bean
    public MessageSource messageSource() {
        ResourceBundleMessageSource source = new ResourceBundleMessageSource();
        // Basenames are searched in the listed order, so a key defined in both bundles resolves
        // from the cashier bundle.
        source.setBasenames(
                "resources.strings.cashier",
                "resources.strings.customer"
        );
        source.setDefaultEncoding("UTF-8");
        // A key found in neither bundle comes back as the key text itself instead of throwing
        // NoSuchMessageException.
        source.setUseCodeAsDefaultMessage(true);
        return source;
    }
}
