/*
 * Resolves display labels for enum constants through a statically stored MessageProvider, so
 * setMessageProvider must run before any getLabel call.
 */
package cz.jalsanex.spagetka.utils;

import cz.jalsanex.spagetka.MessageProvider;

public class LabeledEnumHelper {
    private static MessageProvider messageProvider;

    public static void setMessageProvider(MessageProvider provider) {
        messageProvider = provider;
    }

    /**
     * Builds the key from the enum's simple name, a dot and the constant name, as in Status.OPEN.
     * When the provider returns null or the key itself, the bare constant name is used instead.
     */
    public static <E extends Enum<E>> String getLabel(E enumValue) {
        if (messageProvider == null) {
            throw new IllegalStateException("MessageProvider not initialized.");
        }
        // Use the enum's declaring class name as the message key prefix
        String prefix = enumValue.getDeclaringClass().getSimpleName();
        String key = prefix + "." + enumValue.name();
        String label = messageProvider.getMessage(key);
        return (label == null || label.equals(key)) ? enumValue.name() : label;
    }

}
