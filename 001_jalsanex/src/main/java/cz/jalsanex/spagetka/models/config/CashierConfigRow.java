/*
 * Maps one row of the cashier_config table to a mutable JPA entity: every column becomes a private
 * field with a plain getter and setter, and the row is identified by an embedded ConfigKey. Column
 * names group settings with double underscores (display_config, colors, printer_config,
 * label_printer_config), and the field names flatten those groups into camelCase. A column rename
 * therefore has to be made in the @Column name, not in the field. Values are read and written as
 * they are: no method validates, defaults or derives anything, so a null stored in the table
 * reaches callers unchanged.
 */
package cz.jalsanex.spagetka.models.config;

import cz.jalsanex.spagetka.utils.converters.CsvIntListConverter;

import jakarta.persistence.Column;
import jakarta.persistence.Convert;
import jakarta.persistence.EmbeddedId;
import jakarta.persistence.Entity;
import jakarta.persistence.Table;

import java.util.List;

/**
 * Because the annotations sit on the fields, the JPA provider reads and writes the fields
 * directly, so the setters serve only code that builds or edits a row. Every value field is a
 * wrapper type, so a SQL NULL in any column arrives as null. Unboxing such a value, as in if
 * (row.getPrinterConfigEnabled()), throws NullPointerException when that column is empty.
 */
@Entity
@Table(name = "cashier_config")
public class CashierConfigRow {

    /**
     * Composite identity: the fields of ConfigKey together form the primary key, so two rows with
     * equal keys are the same entity within one persistence context. An embedded id is not
     * generated, so the key must be set before the row is persisted.
     */
    @EmbeddedId
    private ConfigKey configKey;
    /**
     * These are top-level switches with no group prefix in their column names. Each is a nullable
     * Boolean, so null is a third state alongside true and false, and callers must decide what it
     * means.
     */
    @Column(name = "download_partner_data")
    private Boolean downloadPartnerData;
    @Column(name = "open_scenic_view")
    private Boolean openScenicView;
    @Column(name = "load_mock_data")
    private Boolean loadMockData;
    /**
     * The double underscores in display_config__resolution__width mark two levels of grouping
     * (display_config, then resolution), which the field name flattens to
     * displayConfigResolutionWidth. Width and height are separate Integer columns, so one can be
     * null while the other is set.
     */
    @Column(name = "display_config__fullscreen")
    private Boolean displayConfigFullscreen;
    @Column(name = "display_config__screen_id")
    private Integer displayConfigScreenId;
    @Column(name = "display_config__resolution__width")
    private Integer displayConfigResolutionWidth;
    @Column(name = "display_config__resolution__height")
    private Integer displayConfigResolutionHeight;
    /**
     * Colour values are kept as the raw strings the table stores; nothing here parses or checks
     * their format. These three columns correspond to the primary, primaryHover and primaryDark
     * properties of ColorsConfig.
     */
    @Column(name = "colors__primary")
    private String colorsPrimary;
    @Column(name = "colors__primary_hover")
    private String colorsPrimaryHover;
    @Column(name = "colors__primary_dark")
    private String colorsPrimaryDark;
    /**
     * The receipt printer group is stored under the printer_config__ prefix. The character count
     * is an Integer column, while the printer name, logo image name and codepage are plain text
     * passed through unparsed.
     */
    @Column(name = "printer_config__enabled")
    private Boolean printerConfigEnabled;
    @Column(name = "printer_config__printer_name")
    private String printerConfigPrinterName;
    @Column(name = "printer_config__logo_image_name")
    private String printerConfigLogoImageName;
    @Column(name = "printer_config__characters")
    private Integer printerConfigCharacters;
    @Column(name = "printer_config__codepage")
    private String printerConfigCodepage;
    /**
     * The label printer group repeats enabled, printer name, logo image name and codepage from
     * printer_config under its own label_printer_config__ prefix. This lets the two printers be
     * configured independently within the same row.
     */
    @Column(name = "label_printer_config__enabled")
    private Boolean labelPrinterConfigEnabled;
    @Column(name = "label_printer_config__printer_name")
    private String labelPrinterConfigPrinterName;
    @Column(name = "label_printer_config__logo_image_name")
    private String labelPrinterConfigLogoImageName;
    @Column(name = "label_printer_config__codepage")
    private String labelPrinterConfigCodepage;
    @Column(name = "label_printer_config__font")
    private Integer labelPrinterConfigFont;
    @Column(name = "label_printer_config__font_size")
    private Integer labelPrinterConfigFontSize;
    /**
     * The four label dimension values are String columns, unlike the Integer reference point, font
     * and density. Any unit or numeric form is kept exactly as the text the table holds, and the
     * consumer must parse it.
     */
    @Column(name = "label_printer_config__label_dimensions__width")
    private String labelPrinterConfigLabelDimensionsWidth;
    @Column(name = "label_printer_config__label_dimensions__height")
    private String labelPrinterConfigLabelDimensionsHeight;
    @Column(name = "label_printer_config__label_dimensions__gap_size")
    private String labelPrinterConfigLabelDimensionsGapSize;
    @Column(name = "label_printer_config__label_dimensions__gap_offset")
    private String labelPrinterConfigLabelDimensionsGapOffset;
    @Column(name = "label_printer_config__reference_x")
    private Integer labelPrinterConfigReferenceX;
    @Column(name = "label_printer_config__reference_y")
    private Integer labelPrinterConfigReferenceY;
    @Column(name = "label_printer_config__speed")
    private String labelPrinterConfigSpeed;
    @Column(name = "label_printer_config__density")
    private Integer labelPrinterConfigDensity;
    /**
     * The set_* options, like direction, shift, offset and speed, are free-text columns. This
     * class passes them through without restricting them to any set of values.
     */
    @Column(name = "label_printer_config__set_peel")
    private String labelPrinterConfigSetPeel;
    @Column(name = "label_printer_config__set_cutter")
    private String labelPrinterConfigSetCutter;
    @Column(name = "label_printer_config__set_partial_cutter")
    private String labelPrinterConfigSetPartialCutter;
    @Column(name = "label_printer_config__set_tear")
    private String labelPrinterConfigSetTear;
    @Column(name = "label_printer_config__set_ribbon")
    private String labelPrinterConfigSetRibbon;
    @Column(name = "label_printer_config__set_debug")
    private String labelPrinterConfigSetDebug;
    @Column(name = "label_printer_config__direction")
    private String labelPrinterConfigDirection;
    @Column(name = "label_printer_config__shift")
    private String labelPrinterConfigShift;
    @Column(name = "label_printer_config__offset")
    private String labelPrinterConfigOffset;
    /**
     * Unlike the neighbouring set_* text options, this flag is a nullable Boolean column.
     */
    @Column(name = "label_printer_config__add_cls")
    private Boolean labelPrinterConfigAddCls;
    /**
     * The list is stored in a single column and converted by CsvIntListConverter, a JPA attribute
     * converter that runs on both load and save. The column format is defined by that converter,
     * not by this class.
     */
    @Column(name = "label_printer_config__enabled_categories")
    @Convert(converter = CsvIntListConverter.class)
    private List<Integer> labelPrinterConfigEnabledCategories;

    /**
     * JPA instantiates the entity through this no-argument constructor before filling its fields.
     * The JPA specification requires it to be public or protected, so removing it or making it
     * private would stop rows from loading.
     */
    public CashierConfigRow() {}

    /**
     * The getters return the stored values directly, including null, with no defaults applied.
     */
    public ConfigKey getConfigKey() {
        return configKey;
    }

    public Boolean getDownloadPartnerData() {
        return downloadPartnerData;
    }

    public Boolean getOpenScenicView() {
        return openScenicView;
    }

    public Boolean getLoadMockData() {
        return loadMockData;
    }

    public Boolean getDisplayConfigFullscreen() {
        return displayConfigFullscreen;
    }

    public Integer getDisplayConfigScreenId() {
        return displayConfigScreenId;
    }

    public Integer getDisplayConfigResolutionWidth() {
        return displayConfigResolutionWidth;
    }

    public Integer getDisplayConfigResolutionHeight() {
        return displayConfigResolutionHeight;
    }

    public String getColorsPrimary() {
        return colorsPrimary;
    }

    public String getColorsPrimaryHover() {
        return colorsPrimaryHover;
    }

    public String getColorsPrimaryDark() {
        return colorsPrimaryDark;
    }

    public Boolean getPrinterConfigEnabled() {
        return printerConfigEnabled;
    }

    public String getPrinterConfigPrinterName() {
        return printerConfigPrinterName;
    }

    public String getPrinterConfigLogoImageName() {
        return printerConfigLogoImageName;
    }

    public Integer getPrinterConfigCharacters() {
        return printerConfigCharacters;
    }

    public String getPrinterConfigCodepage() {
        return printerConfigCodepage;
    }

    public Boolean getLabelPrinterConfigEnabled() {
        return labelPrinterConfigEnabled;
    }

    public String getLabelPrinterConfigPrinterName() {
        return labelPrinterConfigPrinterName;
    }

    public String getLabelPrinterConfigLogoImageName() {
        return labelPrinterConfigLogoImageName;
    }

    public String getLabelPrinterConfigCodepage() {
        return labelPrinterConfigCodepage;
    }

    public Integer getLabelPrinterConfigFont() {
        return labelPrinterConfigFont;
    }

    public Integer getLabelPrinterConfigFontSize() {
        return labelPrinterConfigFontSize;
    }

    public String getLabelPrinterConfigLabelDimensionsWidth() {
        return labelPrinterConfigLabelDimensionsWidth;
    }

    public String getLabelPrinterConfigLabelDimensionsHeight() {
        return labelPrinterConfigLabelDimensionsHeight;
    }

    public String getLabelPrinterConfigLabelDimensionsGapSize() {
        return labelPrinterConfigLabelDimensionsGapSize;
    }

    public String getLabelPrinterConfigLabelDimensionsGapOffset() {
        return labelPrinterConfigLabelDimensionsGapOffset;
    }

    public Integer getLabelPrinterConfigReferenceX() {
        return labelPrinterConfigReferenceX;
    }

    public Integer getLabelPrinterConfigReferenceY() {
        return labelPrinterConfigReferenceY;
    }

    public String getLabelPrinterConfigSpeed() {
        return labelPrinterConfigSpeed;
    }

    public Integer getLabelPrinterConfigDensity() {
        return labelPrinterConfigDensity;
    }

    public String getLabelPrinterConfigSetPeel() {
        return labelPrinterConfigSetPeel;
    }

    public String getLabelPrinterConfigSetCutter() {
        return labelPrinterConfigSetCutter;
    }

    public String getLabelPrinterConfigSetPartialCutter() {
        return labelPrinterConfigSetPartialCutter;
    }

    public String getLabelPrinterConfigSetTear() {
        return labelPrinterConfigSetTear;
    }

    public String getLabelPrinterConfigSetRibbon() {
        return labelPrinterConfigSetRibbon;
    }

    public String getLabelPrinterConfigSetDebug() {
        return labelPrinterConfigSetDebug;
    }

    public String getLabelPrinterConfigDirection() {
        return labelPrinterConfigDirection;
    }

    public String getLabelPrinterConfigShift() {
        return labelPrinterConfigShift;
    }

    public String getLabelPrinterConfigOffset() {
        return labelPrinterConfigOffset;
    }

    public Boolean getLabelPrinterConfigAddCls() {
        return labelPrinterConfigAddCls;
    }

    /**
     * Returns the list held by the entity itself, not a copy, so a caller that adds or removes
     * category ids changes this row's state.
     */
    public List<Integer> getLabelPrinterConfigEnabledCategories() {
        return labelPrinterConfigEnabledCategories;
    }

    /**
     * Sets the composite key. Do this only on new rows, because the JPA specification leaves
     * changing the primary key of an already managed entity undefined.
     */
    public void setConfigKey(final ConfigKey configKey) {
        this.configKey = configKey;
    }

    /**
     * The setters assign the argument as given, null included, without validation. On a managed
     * row, setting null clears the column at the next flush.
     */
    public void setDownloadPartnerData(final Boolean downloadPartnerData) {
        this.downloadPartnerData = downloadPartnerData;
    }

    public void setOpenScenicView(final Boolean openScenicView) {
        this.openScenicView = openScenicView;
    }

    public void setLoadMockData(final Boolean loadMockData) {
        this.loadMockData = loadMockData;
    }

    public void setDisplayConfigFullscreen(final Boolean displayConfigFullscreen) {
        this.displayConfigFullscreen = displayConfigFullscreen;
    }

    public void setDisplayConfigScreenId(final Integer displayConfigScreenId) {
        this.displayConfigScreenId = displayConfigScreenId;
    }

    public void setDisplayConfigResolutionWidth(final Integer displayConfigResolutionWidth) {
        this.displayConfigResolutionWidth = displayConfigResolutionWidth;
    }

    public void setDisplayConfigResolutionHeight(final Integer displayConfigResolutionHeight) {
        this.displayConfigResolutionHeight = displayConfigResolutionHeight;
    }

    public void setColorsPrimary(final String colorsPrimary) {
        this.colorsPrimary = colorsPrimary;
    }

    public void setColorsPrimaryHover(final String colorsPrimaryHover) {
        this.colorsPrimaryHover = colorsPrimaryHover;
    }

    public void setColorsPrimaryDark(final String colorsPrimaryDark) {
        this.colorsPrimaryDark = colorsPrimaryDark;
    }

    public void setPrinterConfigEnabled(final Boolean printerConfigEnabled) {
        this.printerConfigEnabled = printerConfigEnabled;
    }

    public void setPrinterConfigPrinterName(final String printerConfigPrinterName) {
        this.printerConfigPrinterName = printerConfigPrinterName;
    }

    public void setPrinterConfigLogoImageName(final String printerConfigLogoImageName) {
        this.printerConfigLogoImageName = printerConfigLogoImageName;
    }

    public void setPrinterConfigCharacters(final Integer printerConfigCharacters) {
        this.printerConfigCharacters = printerConfigCharacters;
    }

    public void setPrinterConfigCodepage(final String printerConfigCodepage) {
        this.printerConfigCodepage = printerConfigCodepage;
    }

    public void setLabelPrinterConfigEnabled(final Boolean labelPrinterConfigEnabled) {
        this.labelPrinterConfigEnabled = labelPrinterConfigEnabled;
    }

    public void setLabelPrinterConfigPrinterName(final String labelPrinterConfigPrinterName) {
        this.labelPrinterConfigPrinterName = labelPrinterConfigPrinterName;
    }

    public void setLabelPrinterConfigLogoImageName(final String labelPrinterConfigLogoImageName) {
        this.labelPrinterConfigLogoImageName = labelPrinterConfigLogoImageName;
    }

    public void setLabelPrinterConfigCodepage(final String labelPrinterConfigCodepage) {
        this.labelPrinterConfigCodepage = labelPrinterConfigCodepage;
    }

    public void setLabelPrinterConfigFont(final Integer labelPrinterConfigFont) {
        this.labelPrinterConfigFont = labelPrinterConfigFont;
    }

    public void setLabelPrinterConfigFontSize(final Integer labelPrinterConfigFontSize) {
        this.labelPrinterConfigFontSize = labelPrinterConfigFontSize;
    }

    public void setLabelPrinterConfigLabelDimensionsWidth(final String labelPrinterConfigLabelDimensionsWidth) {
        this.labelPrinterConfigLabelDimensionsWidth = labelPrinterConfigLabelDimensionsWidth;
    }

    public void setLabelPrinterConfigLabelDimensionsHeight(final String labelPrinterConfigLabelDimensionsHeight) {
        this.labelPrinterConfigLabelDimensionsHeight = labelPrinterConfigLabelDimensionsHeight;
    }

    public void setLabelPrinterConfigLabelDimensionsGapSize(final String labelPrinterConfigLabelDimensionsGapSize) {
        this.labelPrinterConfigLabelDimensionsGapSize = labelPrinterConfigLabelDimensionsGapSize;
    }

    public void setLabelPrinterConfigLabelDimensionsGapOffset(final String labelPrinterConfigLabelDimensionsGapOffset) {
        this.labelPrinterConfigLabelDimensionsGapOffset = labelPrinterConfigLabelDimensionsGapOffset;
    }

    public void setLabelPrinterConfigReferenceX(final Integer labelPrinterConfigReferenceX) {
        this.labelPrinterConfigReferenceX = labelPrinterConfigReferenceX;
    }

    public void setLabelPrinterConfigReferenceY(final Integer labelPrinterConfigReferenceY) {
        this.labelPrinterConfigReferenceY = labelPrinterConfigReferenceY;
    }

    public void setLabelPrinterConfigSpeed(final String labelPrinterConfigSpeed) {
        this.labelPrinterConfigSpeed = labelPrinterConfigSpeed;
    }

    public void setLabelPrinterConfigDensity(final Integer labelPrinterConfigDensity) {
        this.labelPrinterConfigDensity = labelPrinterConfigDensity;
    }

    public void setLabelPrinterConfigSetPeel(final String labelPrinterConfigSetPeel) {
        this.labelPrinterConfigSetPeel = labelPrinterConfigSetPeel;
    }

    public void setLabelPrinterConfigSetCutter(final String labelPrinterConfigSetCutter) {
        this.labelPrinterConfigSetCutter = labelPrinterConfigSetCutter;
    }

    public void setLabelPrinterConfigSetPartialCutter(final String labelPrinterConfigSetPartialCutter) {
        this.labelPrinterConfigSetPartialCutter = labelPrinterConfigSetPartialCutter;
    }

    public void setLabelPrinterConfigSetTear(final String labelPrinterConfigSetTear) {
        this.labelPrinterConfigSetTear = labelPrinterConfigSetTear;
    }

    public void setLabelPrinterConfigSetRibbon(final String labelPrinterConfigSetRibbon) {
        this.labelPrinterConfigSetRibbon = labelPrinterConfigSetRibbon;
    }

    public void setLabelPrinterConfigSetDebug(final String labelPrinterConfigSetDebug) {
        this.labelPrinterConfigSetDebug = labelPrinterConfigSetDebug;
    }

    public void setLabelPrinterConfigDirection(final String labelPrinterConfigDirection) {
        this.labelPrinterConfigDirection = labelPrinterConfigDirection;
    }

    public void setLabelPrinterConfigShift(final String labelPrinterConfigShift) {
        this.labelPrinterConfigShift = labelPrinterConfigShift;
    }

    public void setLabelPrinterConfigOffset(final String labelPrinterConfigOffset) {
        this.labelPrinterConfigOffset = labelPrinterConfigOffset;
    }

    public void setLabelPrinterConfigAddCls(final Boolean labelPrinterConfigAddCls) {
        this.labelPrinterConfigAddCls = labelPrinterConfigAddCls;
    }

    /**
     * Keeps a reference to the caller's list rather than a copy, so later changes to that list
     * also change this row. A null argument is stored as is and handed to the converter on save.
     */
    public void setLabelPrinterConfigEnabledCategories(final List<Integer> labelPrinterConfigEnabledCategories) {
        this.labelPrinterConfigEnabledCategories = labelPrinterConfigEnabledCategories;
    }
}
