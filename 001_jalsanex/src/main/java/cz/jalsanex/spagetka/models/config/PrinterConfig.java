/*
 * Holds the base printer settings that Jackson reads from JSON: each field is filled by its
 * annotated setter under the key equal to its name and read back through a plain getter. Several
 * flags default to true, so a printer entry is enabled, separates the order number and raises the
 * paper-end alarm unless the JSON turns these off.
 */
package cz.jalsanex.spagetka.models.config;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PrinterConfig {

    /**
     * Subclasses may override the accessors for this field with their own storage, and then this
     * value is no longer read through them.
     */
    @JsonProperty
    private boolean enabled = true;

    @JsonProperty
    private String printerName;

    @JsonProperty
    private String logoImageName;

    @JsonProperty
    private boolean separateOrderNumber = true;

    /**
     * Stays 0 when the key is absent, since no other default is set.
     */
    @JsonProperty
    private int characters;

    @JsonProperty
    private String codepage;

    @JsonProperty
    private boolean paperEndAlarmEnabled = true;

    public boolean isEnabled() {
        return enabled;
    }

    public String getPrinterName() {
        return printerName;
    }

    public String getLogoImageName() {
        return logoImageName;
    }

    public boolean isSeparateOrderNumber() {
        return separateOrderNumber;
    }

    public int getCharacters() {
        return characters;
    }

    public String getCodepage() {
        return codepage;
    }

    public boolean isPaperEndAlarmEnabled() {
        return paperEndAlarmEnabled;
    }

    @JsonProperty
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @JsonProperty
    public void setPrinterName(String printerName) {
        this.printerName = printerName;
    }

    @JsonProperty
    public void setLogoImageName(String logoImageName) {
        this.logoImageName = logoImageName;
    }

    @JsonProperty
    public void setSeparateOrderNumber(boolean separateOrderNumber) {
        this.separateOrderNumber = separateOrderNumber;
    }

    @JsonProperty
    public void setCharacters(int characters) {
        this.characters = characters;
    }

    @JsonProperty
    public void setCodepage(String codepage) {
        this.codepage = codepage;
    }

    @JsonProperty
    public void setPaperEndAlarmEnabled(boolean paperEndAlarmEnabled) {
        this.paperEndAlarmEnabled = paperEndAlarmEnabled;
    }

}
