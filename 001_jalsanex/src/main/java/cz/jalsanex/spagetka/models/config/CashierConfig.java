/*
 * Extends BaseConfig with a kiosk roles flag plus runtime-only state for the logged-in cashier and
 * the collapsed order entries. The main constructor turns a flat CashierConfigRow into the nested
 * config objects. For each setting it takes the row value when that value is non-null and
 * otherwise keeps the value already held by a newly constructed sub-config object or by this
 * instance's own flag fields. As a result, every sub-config is populated even when all row values
 * are null.
 */
package cz.jalsanex.spagetka.models.config;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import cz.jalsanex.spagetka.models.User;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

public class CashierConfig extends BaseConfig {

    /**
     * Instance initializers of BaseConfig and of this class run before this body, so
     * isDownloadPartnerData() and the two flag getters after it return their initial values. A
     * null row flag therefore keeps true for partner data download and false for the other two,
     * and a non-null row value replaces it.
     */
    public CashierConfig(CashierConfigRow configRow) {
        setDownloadPartnerData(orDefault(configRow.getDownloadPartnerData(),this.isDownloadPartnerData()));
        setOpenScenicView(orDefault(configRow.getOpenScenicView(),this.isOpenScenicView()));
        setLoadMockData(orDefault(configRow.getLoadMockData(),this.isLoadMockData()));
        // A fresh DisplayConfig supplies the fallbacks; each of its getters returns the value it
        // was constructed with until the row value is applied over it.
        DisplayConfig displayConfigPrew= new DisplayConfig();
        displayConfigPrew.setFullscreen(orDefault(configRow.getDisplayConfigFullscreen(), displayConfigPrew.isFullscreen()));
        displayConfigPrew.setScreenId(orDefault(configRow.getDisplayConfigScreenId(), displayConfigPrew.getScreenId()));
        // Width and height fall back one at a time, so a row that supplies only a width keeps the
        // ScreenResolution default height.
        ScreenResolution resolution= new ScreenResolution();
        resolution.setWidth(orDefault(configRow.getDisplayConfigResolutionWidth(), resolution.getWidth()));
        resolution.setHeight(orDefault(configRow.getDisplayConfigResolutionHeight(), resolution.getHeight()));
        displayConfigPrew.setResolution(resolution);
        setDisplayConfig(displayConfigPrew);
        ColorsConfig colorsConfig= new ColorsConfig();
        colorsConfig.setPrimary(orDefault(configRow.getColorsPrimary(), colorsConfig.getPrimary()));
        colorsConfig.setPrimaryHover(orDefault(configRow.getColorsPrimaryHover(), colorsConfig.getPrimaryHover()));
        colorsConfig.setPrimaryDark(orDefault(configRow.getColorsPrimaryDark(), colorsConfig.getPrimaryDark()));
        setColors(colorsConfig);
        PrinterConfig printerConfigPrew= new PrinterConfig();
        printerConfigPrew.setEnabled(orDefault(configRow.getPrinterConfigEnabled(), printerConfigPrew.isEnabled()));
        printerConfigPrew.setPrinterName(orDefault(configRow.getPrinterConfigPrinterName(), printerConfigPrew.getPrinterName()));
        printerConfigPrew.setLogoImageName(orDefault(configRow.getPrinterConfigLogoImageName(), printerConfigPrew.getLogoImageName()));
        printerConfigPrew.setCharacters(orDefault(configRow.getPrinterConfigCharacters(), printerConfigPrew.getCharacters()));
        printerConfigPrew.setCodepage(orDefault(configRow.getPrinterConfigCodepage(), printerConfigPrew.getCodepage()));
        setPrinterConfig(printerConfigPrew);
        // Label printer settings use the same per-field fallback. The label dimensions are
        // assembled as their own object and attached before the reference, speed, density and mode
        // settings are copied.
        LabelPrinterConfig labelPrinterConfigPrew= new LabelPrinterConfig();
        labelPrinterConfigPrew.setEnabled(orDefault(configRow.getLabelPrinterConfigEnabled(), labelPrinterConfigPrew.isEnabled()));
        labelPrinterConfigPrew.setPrinterName(orDefault(configRow.getLabelPrinterConfigPrinterName(), labelPrinterConfigPrew.getPrinterName()));
        labelPrinterConfigPrew.setLogoImageName(orDefault(configRow.getLabelPrinterConfigLogoImageName(), labelPrinterConfigPrew.getLogoImageName()));
        labelPrinterConfigPrew.setCodepage(orDefault(configRow.getLabelPrinterConfigCodepage(), labelPrinterConfigPrew.getCodepage()));
        labelPrinterConfigPrew.setFont(orDefault(configRow.getLabelPrinterConfigFont(), labelPrinterConfigPrew.getFont()));
        labelPrinterConfigPrew.setFontSize(orDefault(configRow.getLabelPrinterConfigFontSize(), labelPrinterConfigPrew.getFontSize()));
        LabelDimensions labelDimensions= new LabelDimensions();
        labelDimensions.setWidth(orDefault(configRow.getLabelPrinterConfigLabelDimensionsWidth(), labelDimensions.getWidth()));
        labelDimensions.setHeight(orDefault(configRow.getLabelPrinterConfigLabelDimensionsHeight(), labelDimensions.getHeight()));
        labelDimensions.setGapSize(orDefault(configRow.getLabelPrinterConfigLabelDimensionsGapSize(), labelDimensions.getGapSize()));
        labelDimensions.setGapOffset(orDefault(configRow.getLabelPrinterConfigLabelDimensionsGapOffset(), labelDimensions.getGapOffset()));
        labelPrinterConfigPrew.setLabelDimensions(labelDimensions);
        labelPrinterConfigPrew.setReferenceX(orDefault(configRow.getLabelPrinterConfigReferenceX(), labelPrinterConfigPrew.getReferenceX()));
        labelPrinterConfigPrew.setReferenceY(orDefault(configRow.getLabelPrinterConfigReferenceY(), labelPrinterConfigPrew.getReferenceY()));
        labelPrinterConfigPrew.setSpeed(orDefault(configRow.getLabelPrinterConfigSpeed(), labelPrinterConfigPrew.getSpeed()));
        labelPrinterConfigPrew.setDensity(orDefault(configRow.getLabelPrinterConfigDensity(), labelPrinterConfigPrew.getDensity()));
        labelPrinterConfigPrew.setSetPeel(orDefault(configRow.getLabelPrinterConfigSetPeel(), labelPrinterConfigPrew.getSetPeel()));
        labelPrinterConfigPrew.setSetCutter(orDefault(configRow.getLabelPrinterConfigSetCutter(), labelPrinterConfigPrew.getSetCutter()));
        labelPrinterConfigPrew.setSetPartialCutter(orDefault(configRow.getLabelPrinterConfigSetPartialCutter(), labelPrinterConfigPrew.getSetPartialCutter()));
        labelPrinterConfigPrew.setSetTear(orDefault(configRow.getLabelPrinterConfigSetTear(), labelPrinterConfigPrew.getSetTear()));
        labelPrinterConfigPrew.setSetRibbon(orDefault(configRow.getLabelPrinterConfigSetRibbon(), labelPrinterConfigPrew.getSetRibbon()));
        labelPrinterConfigPrew.setSetDebug(orDefault(configRow.getLabelPrinterConfigSetDebug(), labelPrinterConfigPrew.getSetDebug()));
        labelPrinterConfigPrew.setDirection(orDefault(configRow.getLabelPrinterConfigDirection(), labelPrinterConfigPrew.getDirection()));
        labelPrinterConfigPrew.setShift(orDefault(configRow.getLabelPrinterConfigShift(), labelPrinterConfigPrew.getShift()));
        labelPrinterConfigPrew.setOffset(orDefault(configRow.getLabelPrinterConfigOffset(), labelPrinterConfigPrew.getOffset()));
        labelPrinterConfigPrew.setAddCls(orDefault(configRow.getLabelPrinterConfigAddCls(), labelPrinterConfigPrew.getAddCls()));
        // Enabled categories are taken as one value: a non-null row value replaces the default as
        // a whole and is not merged with it.
        labelPrinterConfigPrew.setEnabledCategories(orDefault(configRow.getLabelPrinterConfigEnabledCategories(), labelPrinterConfigPrew.getEnabledCategories()));
        setLabelPrinterConfig(labelPrinterConfigPrew);
    }

    /**
     * Both arguments are evaluated before the call, so every default getter runs even when the row
     * supplies a value. Only null falls back, so false or 0 in the row overrides the default:
     * orDefault(0, 5) returns 0, and orDefault(null, 5) returns 5.
     */
    private static <T> T orDefault(T configRowValue, T defaultValue) {
        return configRowValue != null ? configRowValue : defaultValue;
    }

    /**
     * Neither constructor sets this flag, so it stays false unless Jackson or setEnableKioskRoles
     * changes it.
     */
    @JsonProperty
    private boolean enableKioskRoles =false;

    /**
     * Starts empty. getLoggedInCashier returns the property itself, so callers set the User
     * through it and can listen for changes of the logged-in user.
     */
    @JsonIgnore
    private ObjectProperty<User> loggedInCashier = new SimpleObjectProperty<>(null);
    @JsonIgnore
    private List<String> collapsedOrders = new ArrayList<> ();

    public boolean isEnableKioskRoles() {
        return enableKioskRoles;
    }

    public ObjectProperty<User> getLoggedInCashier() {
        return loggedInCashier;
    }

    /**
     * Returns the live list, so additions and removals made by callers persist in this config;
     * because it is excluded from JSON, every new instance starts with an empty list.
     */
    public List<String> getCollapsedOrders() {
        return collapsedOrders;
    }

    @JsonProperty
    public void setEnableKioskRoles(final boolean enableKioskRoles) {
        this.enableKioskRoles = enableKioskRoles;
    }

    /**
     * After a new property object is swapped in, listeners and bindings registered on the previous
     * one stay attached to that old object.
     */
    @JsonIgnore
    public void setLoggedInCashier(final ObjectProperty<User> loggedInCashier) {
        this.loggedInCashier = loggedInCashier;
    }

    @JsonIgnore
    public void setCollapsedOrders(final List<String> collapsedOrders) {
        this.collapsedOrders = collapsedOrders;
    }

    /**
     * Unlike the row constructor, this constructor leaves the four sub-configs null until their
     * setters run, for example while Jackson fills a deserialized instance.
     */
    public CashierConfig(){
    }
}
