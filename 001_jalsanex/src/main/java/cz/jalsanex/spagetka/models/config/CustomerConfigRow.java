/*
 * Holds one customer kiosk's settings as a flat JPA entity: each column maps to a nullable wrapper
 * field, and each field has a plain getter and setter that neither convert nor check the value.
 * JPA creates the row through the no-argument constructor and fills it, and other code then reads
 * the getters one by one to rebuild the nested settings. Because @EmbeddedId sits on a field, JPA
 * reads and writes the fields directly rather than calling the accessors, so the accessors are
 * only for the code that reads or writes the row. No ranges are enforced, so zero, negative or
 * blank values are stored and returned exactly as given.
 */
package cz.jalsanex.spagetka.models.config;

import jakarta.persistence.Column;
import jakarta.persistence.EmbeddedId;
import jakarta.persistence.Entity;
import jakarta.persistence.Table;

/**
 * One row of the customer_config table, read through JPA and turned into a CustomerConfig. Nested
 * settings are flattened into columns whose names join each level with a double underscore, so
 * display_config__resolution__width is the width inside the resolution inside the display config.
 * The name attribute is the real mapping: a Java field can be renamed freely, but the name must
 * match the table.
 */
@Entity
@Table(name = "customer_config")
public class CustomerConfigRow {

    /**
     * Composite primary key held in a ConfigKey embeddable. Every row needs one before it is
     * persisted, and JPA treats two rows with equal keys as the same row.
     */
    @EmbeddedId
    private ConfigKey configKey;
    /**
     * All fields use wrapper types, so a NULL column comes back as null and CustomerConfig keeps
     * its default for it.
     */
    @Column(name = "download_partner_data")
    private Boolean downloadPartnerData;
    /**
     * Null here and in the neighbouring flags means the column held no value, not false, so
     * unboxing one into a boolean without a null check throws a NullPointerException.
     */
    @Column(name = "open_scenic_view")
    private Boolean openScenicView;
    /**
     * Stored independently of downloadPartnerData; nothing in this row ties the two flags
     * together, so both can be true at once.
     */
    @Column(name = "load_mock_data")
    private Boolean loadMockData;
    /**
     * Customer kiosk flags. The getter of always_fetch_from_db is getAlwaysFetchFromDb, with a
     * lower-case "b", which is the name CustomerConfig reads.
     */
    @Column(name = "declined_card_transaction_as_approved")
    private Boolean declinedCardTransactionAsApproved;
    @Column(name = "always_fetch_from_db")
    private Boolean alwaysFetchFromDb;
    @Column(name = "show_ingredients_in_product_detail")
    private Boolean showIngredientsInProductDetail;
    /**
     * Whole seconds as an Integer. Zero or a negative number is stored as given, because no setter
     * checks the range.
     */
    @Column(name = "reset_interval_seconds")
    private Integer resetIntervalSeconds;
    /**
     * Screensaver settings. The two waits are whole seconds, the fades are fractional seconds.
     */
    @Column(name = "screensaver_config__enable_image_screensaver")
    private Boolean screensaverConfigEnableImageScreensaver;
    /**
     * The image and media screensavers are separate flags, so both may be true, both false, or
     * either may be null.
     */
    @Column(name = "screensaver_config__enable_media_screensaver")
    private Boolean screensaverConfigEnableMediaScreensaver;
    /**
     * Kept as text exactly as written; nothing here resolves or checks the path, so a missing
     * folder only shows up when the path is used.
     */
    @Column(name = "screensaver_config__relative_image_path")
    private String screensaverConfigRelativeImagePath;
    @Column(name = "screensaver_config__relative_media_path")
    private String screensaverConfigRelativeMediaPath;
    /**
     * An Integer, so only whole seconds fit, e.g. 60 for one minute. A fractional wait cannot be
     * stored in this column.
     */
    @Column(name = "screensaver_config__activation_screensaver_time_seconds")
    private Integer screensaverConfigActivationScreensaverTimeSeconds;
    @Column(name = "screensaver_config__next_image_time_seconds")
    private Integer screensaverConfigNextImageTimeSeconds;
    /**
     * A Double, so a value such as 0.5 keeps its fraction. Fade out and fade in are separate
     * columns and may differ.
     */
    @Column(name = "screensaver_config__fade_out_time_seconds")
    private Double screensaverConfigFadeOutTimeSeconds;
    @Column(name = "screensaver_config__fade_in_time_seconds")
    private Double screensaverConfigFadeInTimeSeconds;
    /**
     * Display settings. Width and height are separate nullable columns, so one can be set without
     * the other.
     */
    @Column(name = "display_config__fullscreen")
    private Boolean displayConfigFullscreen;
    /**
     * DisplayConfig keeps the screen as a primitive int with the default 0, so a null from this
     * column cannot be passed to its setScreenId by unboxing and has to be skipped instead.
     */
    @Column(name = "display_config__screen_id")
    private Integer displayConfigScreenId;
    /**
     * DisplayConfig holds a ScreenResolution object rather than two numbers, so this width and the
     * height below must be combined into that object when copied over.
     */
    @Column(name = "display_config__resolution__width")
    private Integer displayConfigResolutionWidth;
    @Column(name = "display_config__resolution__height")
    private Integer displayConfigResolutionHeight;
    /**
     * Unlike cashier_config, the customer table also stores the two background colors.
     */
    @Column(name = "colors__primary")
    private String colorsPrimary;
    /**
     * Colors are free text; no format such as a hex code is checked, so any string, including a
     * blank one, is stored.
     */
    @Column(name = "colors__primary_hover")
    private String colorsPrimaryHover;
    @Column(name = "colors__primary_dark")
    private String colorsPrimaryDark;
    @Column(name = "colors__main_background")
    private String colorsMainBackground;
    @Column(name = "colors__popup_background")
    private String colorsPopupBackground;
    /**
     * Receipt printer settings, including the two flags the cashier table does not have.
     */
    @Column(name = "printer_config__enabled")
    private Boolean printerConfigEnabled;
    /**
     * Free text, so null and blank names are stored unchanged.
     */
    @Column(name = "printer_config__printer_name")
    private String printerConfigPrinterName;
    @Column(name = "printer_config__logo_image_name")
    private String printerConfigLogoImageName;
    @Column(name = "printer_config__separate_order_number")
    private Boolean printerConfigSeparateOrderNumber;
    /**
     * An Integer count used as given; a null must not be unboxed into an int.
     */
    @Column(name = "printer_config__characters")
    private Integer printerConfigCharacters;
    /**
     * Kept as text rather than a number, so the column can hold any codepage name.
     */
    @Column(name = "printer_config__codepage")
    private String printerConfigCodepage;
    @Column(name = "printer_config__paper_end_alarm_enabled")
    private Boolean printerConfigPaperEndAlarmEnabled;
    /**
     * Serial port settings of the MDB card terminal. The port is a device name such as
     * /dev/ttyUSB0.
     */
    @Column(name = "mdb_config__enabled")
    private Boolean mdbConfigEnabled;
    @Column(name = "mdb_config__port")
    private String mdbConfigPort;
    /**
     * Baud rate, bit length and stop bits are three plain Integer columns; nothing here checks
     * that together they form a valid serial setting.
     */
    @Column(name = "mdb_config__baud_rate")
    private Integer mdbConfigBaudRate;
    @Column(name = "mdb_config__bit_length")
    private Integer mdbConfigBitLength;
    @Column(name = "mdb_config__stop_bits")
    private Integer mdbConfigStopBits;

    /**
     * JPA needs this public no-argument constructor to create instances when loading rows.
     */
    public CustomerConfigRow() {}

    /**
     * Returns the stored key object itself, not a copy, so the caller and the row share it.
     */
    public ConfigKey getConfigKey() {
        return configKey;
    }

    /**
     * Returns null for an empty column. A caller needing a boolean should test for null first,
     * e.g. Boolean.TRUE.equals(getDownloadPartnerData()) treats null as false.
     */
    public Boolean getDownloadPartnerData() {
        return downloadPartnerData;
    }

    public Boolean getOpenScenicView() {
        return openScenicView;
    }

    public Boolean getLoadMockData() {
        return loadMockData;
    }

    public Boolean getDeclinedCardTransactionAsApproved() {
        return declinedCardTransactionAsApproved;
    }

    public Boolean getAlwaysFetchFromDb() {
        return alwaysFetchFromDb;
    }

    public Boolean getShowIngredientsInProductDetail() {
        return showIngredientsInProductDetail;
    }

    public Integer getResetIntervalSeconds() {
        return resetIntervalSeconds;
    }

    public Boolean getScreensaverConfigEnableImageScreensaver() {
        return screensaverConfigEnableImageScreensaver;
    }

    public Boolean getScreensaverConfigEnableMediaScreensaver() {
        return screensaverConfigEnableMediaScreensaver;
    }

    public String getScreensaverConfigRelativeImagePath() {
        return screensaverConfigRelativeImagePath;
    }

    public String getScreensaverConfigRelativeMediaPath() {
        return screensaverConfigRelativeMediaPath;
    }

    public Integer getScreensaverConfigActivationScreensaverTimeSeconds() {
        return screensaverConfigActivationScreensaverTimeSeconds;
    }

    public Integer getScreensaverConfigNextImageTimeSeconds() {
        return screensaverConfigNextImageTimeSeconds;
    }

    public Double getScreensaverConfigFadeOutTimeSeconds() {
        return screensaverConfigFadeOutTimeSeconds;
    }

    public Double getScreensaverConfigFadeInTimeSeconds() {
        return screensaverConfigFadeInTimeSeconds;
    }

    public Boolean getDisplayConfigFullscreen() {
        return displayConfigFullscreen;
    }

    public Integer getDisplayConfigScreenId() {
        return displayConfigScreenId;
    }

    /**
     * Width may be set while height is null, or the other way round, so code building a resolution
     * must check each value on its own.
     */
    public Integer getDisplayConfigResolutionWidth() {
        return displayConfigResolutionWidth;
    }

    /**
     * Returns null when the column is empty, even if the width has a value.
     */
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

    public String getColorsMainBackground() {
        return colorsMainBackground;
    }

    public String getColorsPopupBackground() {
        return colorsPopupBackground;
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

    public Boolean getPrinterConfigSeparateOrderNumber() {
        return printerConfigSeparateOrderNumber;
    }

    public Integer getPrinterConfigCharacters() {
        return printerConfigCharacters;
    }

    public String getPrinterConfigCodepage() {
        return printerConfigCodepage;
    }

    /**
     * Returns null when the column is empty, which a caller must not read as false without
     * deciding so itself.
     */
    public Boolean getPrinterConfigPaperEndAlarmEnabled() {
        return printerConfigPaperEndAlarmEnabled;
    }

    public Boolean getMdbConfigEnabled() {
        return mdbConfigEnabled;
    }

    public String getMdbConfigPort() {
        return mdbConfigPort;
    }

    public Integer getMdbConfigBaudRate() {
        return mdbConfigBaudRate;
    }

    public Integer getMdbConfigBitLength() {
        return mdbConfigBitLength;
    }

    public Integer getMdbConfigStopBits() {
        return mdbConfigStopBits;
    }

    /**
     * JPA does not allow changing the identifier of an entity that is already managed. Set the key
     * only on a row that has not been persisted or loaded.
     */
    public void setConfigKey(final ConfigKey configKey) {
        this.configKey = configKey;
    }

    /**
     * On a managed row, passing null clears the column when the change is flushed, and the next
     * load returns null for it.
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

    public void setDeclinedCardTransactionAsApproved(final Boolean declinedCardTransactionAsApproved) {
        this.declinedCardTransactionAsApproved = declinedCardTransactionAsApproved;
    }

    public void setAlwaysFetchFromDb(final Boolean alwaysFetchFromDb) {
        this.alwaysFetchFromDb = alwaysFetchFromDb;
    }

    public void setShowIngredientsInProductDetail(final Boolean showIngredientsInProductDetail) {
        this.showIngredientsInProductDetail = showIngredientsInProductDetail;
    }

    public void setResetIntervalSeconds(final Integer resetIntervalSeconds) {
        this.resetIntervalSeconds = resetIntervalSeconds;
    }

    public void setScreensaverConfigEnableImageScreensaver(final Boolean screensaverConfigEnableImageScreensaver) {
        this.screensaverConfigEnableImageScreensaver = screensaverConfigEnableImageScreensaver;
    }

    public void setScreensaverConfigEnableMediaScreensaver(final Boolean screensaverConfigEnableMediaScreensaver) {
        this.screensaverConfigEnableMediaScreensaver = screensaverConfigEnableMediaScreensaver;
    }

    public void setScreensaverConfigRelativeImagePath(final String screensaverConfigRelativeImagePath) {
        this.screensaverConfigRelativeImagePath = screensaverConfigRelativeImagePath;
    }

    public void setScreensaverConfigRelativeMediaPath(final String screensaverConfigRelativeMediaPath) {
        this.screensaverConfigRelativeMediaPath = screensaverConfigRelativeMediaPath;
    }

    public void setScreensaverConfigActivationScreensaverTimeSeconds(final Integer screensaverConfigActivationScreensaverTimeSeconds) {
        this.screensaverConfigActivationScreensaverTimeSeconds = screensaverConfigActivationScreensaverTimeSeconds;
    }

    public void setScreensaverConfigNextImageTimeSeconds(final Integer screensaverConfigNextImageTimeSeconds) {
        this.screensaverConfigNextImageTimeSeconds = screensaverConfigNextImageTimeSeconds;
    }

    public void setScreensaverConfigFadeOutTimeSeconds(final Double screensaverConfigFadeOutTimeSeconds) {
        this.screensaverConfigFadeOutTimeSeconds = screensaverConfigFadeOutTimeSeconds;
    }

    public void setScreensaverConfigFadeInTimeSeconds(final Double screensaverConfigFadeInTimeSeconds) {
        this.screensaverConfigFadeInTimeSeconds = screensaverConfigFadeInTimeSeconds;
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

    public void setColorsMainBackground(final String colorsMainBackground) {
        this.colorsMainBackground = colorsMainBackground;
    }

    public void setColorsPopupBackground(final String colorsPopupBackground) {
        this.colorsPopupBackground = colorsPopupBackground;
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

    public void setPrinterConfigSeparateOrderNumber(final Boolean printerConfigSeparateOrderNumber) {
        this.printerConfigSeparateOrderNumber = printerConfigSeparateOrderNumber;
    }

    public void setPrinterConfigCharacters(final Integer printerConfigCharacters) {
        this.printerConfigCharacters = printerConfigCharacters;
    }

    public void setPrinterConfigCodepage(final String printerConfigCodepage) {
        this.printerConfigCodepage = printerConfigCodepage;
    }

    public void setPrinterConfigPaperEndAlarmEnabled(final Boolean printerConfigPaperEndAlarmEnabled) {
        this.printerConfigPaperEndAlarmEnabled = printerConfigPaperEndAlarmEnabled;
    }

    public void setMdbConfigEnabled(final Boolean mdbConfigEnabled) {
        this.mdbConfigEnabled = mdbConfigEnabled;
    }

    public void setMdbConfigPort(final String mdbConfigPort) {
        this.mdbConfigPort = mdbConfigPort;
    }

    public void setMdbConfigBaudRate(final Integer mdbConfigBaudRate) {
        this.mdbConfigBaudRate = mdbConfigBaudRate;
    }

    public void setMdbConfigBitLength(final Integer mdbConfigBitLength) {
        this.mdbConfigBitLength = mdbConfigBitLength;
    }

    /**
     * For a new setting, JPA needs only a field with the column's name attribute; a getter and
     * setter pair is needed only so other code can read or write it.
     */
    public void setMdbConfigStopBits(final Integer mdbConfigStopBits) {
        this.mdbConfigStopBits = mdbConfigStopBits;
    }
}
