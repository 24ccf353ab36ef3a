/*
 * Passes the Spring-managed MessageProvider to the static LabeledEnumHelper in a PostConstruct
 * step, which runs after constructor injection, so the helper receives the provider during context
 * startup.
 */
package cz.jalsanex.spagetka;

import cz.jalsanex.spagetka.utils.LabeledEnumHelper;

import jakarta.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class MessageProviderInitializer {
    private final MessageProvider messageProvider;

    @Autowired
    public MessageProviderInitializer(MessageProvider messageProvider) {
        this.messageProvider = messageProvider;
    }

    @PostConstruct
    public void init() {
        LabeledEnumHelper.setMessageProvider(messageProvider);
    }
}
