/*
 * Holds the label printer settings that Jackson reads from JSON, built on PrinterConfig: each
 * private field is filled by the annotated setter with the same key and read back through its
 * getter. Four inherited settings (enabled, printer name, logo image name and codepage) are
 * declared again here. Their accessors are overridden without calling super, so those values live
 * only in this class and the superclass copies keep their own defaults. The logo image bytes never
 * come from JSON and must be supplied by code after loading.
 */
package cz.jalsanex.spagetka.models.config;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Inherited settings that are not declared again here, such as characters and separate order
 * number, still use the superclass fields and their defaults.
 */
public class LabelPrinterConfig extends PrinterConfig {

    /**
     * Defaults to false, unlike the superclass default of true, so a label printer stays off
     * unless the JSON sets "enabled" to true.
     */
    @JsonProperty("enabled")
    private boolean enabled = false;

    @JsonProperty("printerName")
    private String printerName;

    @JsonProperty("logoImageName")
    private String logoImageName;

    @JsonProperty("codepage")
    private String codepage;

    /**
     * This and the other boxed number and flag fields stay null when their key is missing, so
     * callers must check for null before unboxing them.
     */
    @JsonProperty("font")
    private Integer font;

    @JsonProperty("fontSize")
    private Integer fontSize;

    /**
     * Nested object mapped from the JSON object under this key; it is null when the key is absent.
     */
    @JsonProperty("labelDimensions")
    private LabelDimensions labelDimensions;

    @JsonProperty("referenceX")
    private Integer referenceX;

    @JsonProperty("referenceY")
    private Integer referenceY;

    @JsonProperty("speed")
    private String speed;

    @JsonProperty("density")
    private Integer density;

    @JsonProperty("setPeel")
    private String setPeel;

    @JsonProperty("setCutter")
    private String setCutter;

    @JsonProperty("setPartialCutter")
    private String setPartialCutter;

    @JsonProperty("setTear")
    private String setTear;

    @JsonProperty("setRibbon")
    private String setRibbon;

    @JsonProperty("setDebug")
    private String setDebug;

    @JsonProperty("direction")
    private String direction;

    @JsonProperty("shift")
    private String shift;

    @JsonProperty("offset")
    private String offset;

    @JsonProperty("addCls")
    private Boolean addCls;

    /**
     * Starts as an empty mutable list, so a missing key yields no categories instead of null; an
     * explicit JSON null passed to the setter replaces it with null.
     */
    @JsonProperty("enabledCategories")
    private List<Integer> enabledCategories = new ArrayList<>();


    /**
     * Ignored by JSON in both directions, so it stays null until setLogoImageBytes is called.
     */
    @JsonIgnore
    private byte[] logoImageBytes;

    /**
     * Reads this class's field, so the superclass value (default true) is never reported for a
     * label printer.
     */
    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public String getPrinterName() {
        return printerName;
    }

    @Override
    public String getLogoImageName() {
        return logoImageName;
    }

    @Override
    public String getCodepage() {
        return codepage;
    }

    public Integer getFont() {
        return font;
    }

    public Integer getFontSize() {
        return fontSize;
    }

    public LabelDimensions getLabelDimensions() {
        return labelDimensions;
    }

    public Integer getReferenceX() {
        return referenceX;
    }

    public Integer getReferenceY() {
        return referenceY;
    }

    public String getSpeed() {
        return speed;
    }

    public Integer getDensity() {
        return density;
    }

    public String getSetPeel() {
        return setPeel;
    }

    public String getSetCutter() {
        return setCutter;
    }

    public String getSetPartialCutter() {
        return setPartialCutter;
    }

    public String getSetTear() {
        return setTear;
    }

    public String getSetRibbon() {
        return setRibbon;
    }

    public String getSetDebug() {
        return setDebug;
    }

    public String getDirection() {
        return direction;
    }

    public String getShift() {
        return shift;
    }

    public String getOffset() {
        return offset;
    }

    public Boolean getAddCls() {
        return addCls;
    }

    /**
     * Returns the stored list itself, so changes made by the caller alter this configuration.
     */
    public List<Integer> getEnabledCategories() {
        return enabledCategories;
    }

    /**
     * Returns the stored array without copying it.
     */
    public byte[] getLogoImageBytes() {
        return logoImageBytes;
    }

    /**
     * Writes only this class's field; the inherited field keeps its default, and the same holds
     * for the other overridden setters.
     */
    @Override
    @JsonProperty("enabled")
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    @JsonProperty("printerName")
    public void setPrinterName(String printerName) {
        this.printerName = printerName;
    }

    @Override
    @JsonProperty("logoImageName")
    public void setLogoImageName(String logoImageName) {
        this.logoImageName = logoImageName;
    }

    @Override
    @JsonProperty("codepage")
    public void setCodepage(String codepage) {
        this.codepage = codepage;
    }

    @JsonProperty("font")
    public void setFont(Integer font) {
        this.font = font;
    }

    @JsonProperty("fontSize")
    public void setFontSize(Integer fontSize) {
        this.fontSize = fontSize;
    }

    @JsonProperty("labelDimensions")
    public void setLabelDimensions(LabelDimensions labelDimensions) {
        this.labelDimensions = labelDimensions;
    }

    @JsonProperty("referenceX")
    public void setReferenceX(Integer referenceX) {
        this.referenceX = referenceX;
    }

    @JsonProperty("referenceY")
    public void setReferenceY(Integer referenceY) {
        this.referenceY = referenceY;
    }

    @JsonProperty("speed")
    public void setSpeed(String speed) {
        this.speed = speed;
    }

    @JsonProperty("density")
    public void setDensity(Integer density) {
        this.density = density;
    }

    @JsonProperty("setPeel")
    public void setSetPeel(String setPeel) {
        this.setPeel = setPeel;
    }

    @JsonProperty("setCutter")
    public void setSetCutter(String setCutter) {
        this.setCutter = setCutter;
    }

    @JsonProperty("setPartialCutter")
    public void setSetPartialCutter(String setPartialCutter) {
        this.setPartialCutter = setPartialCutter;
    }

    @JsonProperty("setTear")
    public void setSetTear(String setTear) {
        this.setTear = setTear;
    }

    @JsonProperty("setRibbon")
    public void setSetRibbon(String setRibbon) {
        this.setRibbon = setRibbon;
    }

    @JsonProperty("setDebug")
    public void setSetDebug(String setDebug) {
        this.setDebug = setDebug;
    }

    @JsonProperty("direction")
    public void setDirection(String direction) {
        this.direction = direction;
    }

    @JsonProperty("shift")
    public void setShift(String shift) {
        this.shift = shift;
    }

    @JsonProperty("offset")
    public void setOffset(String offset) {
        this.offset = offset;
    }

    @JsonProperty("addCls")
    public void setAddCls(Boolean addCls) {
        this.addCls = addCls;
    }

    /**
     * Stores the given list reference without copying it.
     */
    @JsonProperty("enabledCategories")
    public void setEnabledCategories(List<Integer> enabledCategories) {
        this.enabledCategories = enabledCategories;
    }

    @JsonIgnore
    public void setLogoImageBytes(byte[] logoImageBytes) {
        this.logoImageBytes = logoImageBytes;
    }
}
