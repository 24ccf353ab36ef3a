/*
 * Mutable string-only form of a country prefix entry, without an image.
 */
package cz.jalsanex.spagetka.models;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class CountryPrefixData {
    private String country;
    private String prefix;
    private String countryCode;
    private String pattern;
}
