package cz.jalsanex.spagetka.utils;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Conditional;

/**
 * Conditionally enables beans or configuration classes based on hostname matching.
 *
 * <p>Enables Spring beans/configurations only on specific machines, useful for:</p>
 * <ul>
 *   <li>Kiosk-specific beans (e.g., Cashier UI only on "KioskCashier")</li>
 *   <li>Machine-specific printing/scanner configs</li>
 *   <li>Development-only beans for specific test machines</li>
 * </ul>
 *
 * <p>Hostname matching sources (combined with OR logic):</p>
 * <ol>
 *   <li>{@link #anyOf()} - Static list from annotation attribute</li>
 *   <li>{@link #valuesFromProperty()} - Dynamic list from Spring property</li>
 * </ol>
 *
 * <p>If {@link #enableSimpleWildcards()} is true, patterns support wildcards:</p>
 * <ul>
 *   <li>{@code *} - Matches any characters</li>
 *   <li>{@code ?} - Matches single character</li>
 * </ul>
 *
 * <p>Example usage:</p>
 * <pre>{@code
 * // Static values
 * @ConditionalOnHostname(anyOf = {"KioskOrder1", "KioskOrder2"})
 *
 * // Dynamic from property (typical for kiosk candidates)
 * @ConditionalOnHostname(valuesFromProperty = "app.kiosk.candidate-hostnames")
 *
 * // Both combined
 * @ConditionalOnHostname(anyOf = {"Kiosk*"}, valuesFromProperty = "app.machine.candidate-hostnames")
 *
 * // Regex mode (disable wildcards)
 * @ConditionalOnHostname(anyOf = {"^Kiosk.*$"}, enableSimpleWildcards = false)
 * }</pre>
 *
 * <p>Implemented by {@link OnHostnameCondition} which evaluates hostname at Spring startup.</p>
 *
 * @see OnHostnameCondition
 * @see HostUtils#getHostname()
 */
@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Conditional(OnHostnameCondition.class)
public @interface ConditionalOnHostname {

    /**
     * Static list of hostname patterns to match.
     *
     * <p>Hostname must match at least one pattern in this list (OR logic).</p>
     *
     * @return array of hostname patterns (supports wildcards if {@link #enableSimpleWildcards()} is true)
     */
    String[] anyOf() default {};

    /**
     * Spring property key containing hostname patterns.
     *
     * <p>Property value should be comma-separated hostname list (e.g., "KioskOrder1,KioskOrder2,KioskOrder3").</p>
     * <p>Combined with {@link #anyOf()} using OR logic.</p>
     *
     * @return property key (empty string = not used)
     */
    String valuesFromProperty() default "";

    /**
     * Enable simple wildcards in all patterns.
     *
     * <p><strong>true</strong> (default): Convert {@code *} to {@code .*} and {@code ?} to {@code .} for matching.</p>
     * <p><strong>false</strong>: Patterns treated as literal regex expressions (full control).</p>
     *
     * @return whether to enable wildcard conversion
     */
    boolean enableSimpleWildcards() default true;
}
