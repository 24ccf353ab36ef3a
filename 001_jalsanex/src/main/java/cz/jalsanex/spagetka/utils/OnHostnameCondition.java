/*
 * Spring Condition that approves a bean only when this machine's short hostname matches one of the
 * allowed names. The names come from the ConditionalOnHostname attributes anyOf and
 * valuesFromProperty; the property's value is split on commas, semicolons and whitespace. The
 * match ignores case, must cover the whole hostname, and treats '*' as a wildcard unless
 * enableSimpleWildcards is false.
 */
package cz.jalsanex.spagetka.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.env.Environment;
import org.springframework.core.type.AnnotatedTypeMetadata;

public class OnHostnameCondition implements Condition {

    @Override
    public boolean matches(ConditionContext ctx, AnnotatedTypeMetadata md) {
        Map<String, Object> attrs = md.getAnnotationAttributes(ConditionalOnHostname.class.getName());
        // If the element carries no ConditionalOnHostname annotation, the condition never matches.
        if (attrs == null) return false;

        // A missing attribute falls back to a default here: no names, no property, and wildcards
        // on.
        String[] anyOf = (String[]) attrs.getOrDefault("anyOf", new String[0]);
        String prop = (String) attrs.getOrDefault("valuesFromProperty", "");
        boolean wild = (Boolean) attrs.getOrDefault("enableSimpleWildcards", true);

        // Sestavení množiny povolených hostnamů
        Set<String> allowed = new LinkedHashSet<>();
        // Names are trimmed and blanks dropped; the LinkedHashSet removes exact duplicates while
        // keeping order, but names differing only in case both stay.
        Stream.of(anyOf).map(String::trim).filter(s -> !s.isEmpty()).forEach(allowed::add);

        if (!prop.isBlank()) {
            Environment env = ctx.getEnvironment();
            // An unset property reads as "", which adds no names.
            String raw = env.getProperty(prop, "");
            allowed.addAll(splitCandidates(raw));
        }

        // With no allowed names at all the result is false, so an empty annotation never enables
        // the bean.
        if (allowed.isEmpty()) return false;

        String hostname = HostUtils.getHostnameShort();
        // An unknown or blank hostname is a non-match rather than an error.
        if (hostname == null || hostname.isBlank()) return false;

        String hostLower = hostname.toLowerCase(Locale.ROOT);
        return matchesAny(allowed, hostLower, wild);
    }

    // ---- helpers

    private static List<String> splitCandidates(String raw) {
        if (raw == null) return List.of();
        // Example: "pos-1, kitchen;bar" gives [pos-1, kitchen, bar]; a leading separator produces
        // an empty first part, which is dropped below.
        String[] parts = raw.split("[,;\\s]+");
        List<String> out = new ArrayList<>(parts.length);
        for (String p : parts) {
            String s = p.trim();
            if (!s.isEmpty()) out.add(s);
        }
        return out;
    }

    private static boolean matchesAny(Collection<String> allowed, String hostname, boolean wild) {
        for (String pattern : allowed) {
            // Both sides are lowercased and matches() needs the whole hostname, so "POS-*" matches
            // "pos-12" but not "mypos-12". Patterns are compiled again on every call.
            Pattern regex = globToRegex(pattern.toLowerCase(Locale.ROOT), wild);
            if (regex.matcher(hostname).matches()) return true;
        }
        return false;
    }

    private static Pattern globToRegex(String glob, boolean enable) {
        // Without a '*', or with wildcards off, the name must equal the hostname literally, so "*"
        // with wildcards off matches only a host named "*".
        if (!enable || !glob.contains("*")) {
            return Pattern.compile(Pattern.quote(glob));
        }
        StringBuilder regex = new StringBuilder();
        for (char c : glob.toCharArray()) {
            if (c == '*') {
                regex.append(".*");
            } else {
                // Every other character is quoted, so '.' or '?' in a name match only themselves.
                regex.append(Pattern.quote(String.valueOf(c)));
            }
        }
        return Pattern.compile(regex.toString());
    }
}
