/*
 * Immutable entry for a phone country picker: a country name, its dialling prefix, a JavaFX flag
 * image and a number pattern.
 */
package cz.jalsanex.spagetka.models;

import javafx.scene.image.Image;

public class CountryPrefix {

    private final String country;
    private final String prefix;
    private final Image flag;
    private final String phoneNumberPattern;

    /**
     * The last parameter fills phoneNumberPattern. None of the fields can change after
     * construction.
     */
    public CountryPrefix(String country, String prefix, Image flag, String pattern) {
        this.country = country;
        this.prefix = prefix;
        this.flag = flag;
        this.phoneNumberPattern = pattern;
    }

    /**
     * Returns the country name followed by its dialling prefix in parentheses
     */
    @Override
    public String toString() {
        // For example, country "Czechia" with prefix "+420" gives "Czechia (+420)".
        return this.country + " (" + this.prefix + ")";
    }

    public String getCountry() {
        return country;
    }
    public String getPrefix() {
        return prefix;
    }
    public Image getFlag() {
        return flag;
    }
    public String getPhoneNumberPattern() { return phoneNumberPattern; }
}
