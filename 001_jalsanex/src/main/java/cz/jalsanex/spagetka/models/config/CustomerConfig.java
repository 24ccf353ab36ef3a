/*
 * Holds the per-customer settings as a Spring component that extends BaseConfig and is read from
 * and written to JSON through its @JsonProperty members. The row constructor copies a
 * CustomerConfigRow in column by column. A non-null column wins. A null column keeps the value
 * already there: a field initializer here, a BaseConfig value, or the default of a freshly built
 * nested config (screensaver, display with resolution, colors, printer, MDB). The MDB controller
 * and the current offer exist only at runtime and are kept out of JSON.
 */
package cz.jalsanex.spagetka.models.config;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import cz.jalsanex.spagetka.MDBController;

import org.springframework.stereotype.Component;

@Component
public class CustomerConfig extends BaseConfig {

    /**
     * Defaults to false, and the row constructor falls back to this value when its column is null.
     */
    @JsonProperty
    private boolean declinedCardTransactionAsApproved = false;

    /**
     * Public as well as exposed through getter and setter; the row constructor replaces it with a
     * newly built MDBConfig.
     */
    @JsonProperty
    public MDBConfig mdbConfig;

    /**
     * Defaults to true, so a null row column leaves fetching from the database switched on.
     */
    @JsonProperty
    private boolean alwaysFetchFromDB = true;

    @JsonProperty
    private boolean showIngredientsInProductDetail = false;


    /**
     * Has no initializer, so 0 is the fallback when the row column is null.
     */
    @JsonProperty
    private int resetIntervalSeconds;

    /**
     * The row constructor never reads this, so it stays 60 unless the setter or JSON
     * deserialization changes it.
     */
    @JsonProperty
    private int offerRefreshIntervalSeconds = 60;


    @JsonProperty
    private ScreensaverConfig screensaverConfig;

    /**
     * Runtime-only collaborator, excluded from JSON and set only through setMdbController.
     */
    @JsonIgnore
    private MDBController mdbController;

    /**
     * Starts as a non-null holder whose lists are all still null.
     */
    @JsonIgnore
    public CurrentOffer currentOffer = new CurrentOffer();

    /**
     * Returns the first argument unless it is null. For example, orDefault(null, true) gives true
     * and orDefault(Boolean.FALSE, true) gives false.
     */
    private static <T> T orDefault(T value, T defaultValue) {
        return value != null ? value : defaultValue;
    }

    /**
     * Field initializers run before this body, so the getters used as fallbacks already return the
     * declared defaults (false, true, false, 0).
     */
    public CustomerConfig(CustomerConfigRow row) {
        // inherited from BaseConfig
        setDownloadPartnerData(orDefault(row.getDownloadPartnerData(), isDownloadPartnerData()));
        setOpenScenicView(orDefault(row.getOpenScenicView(), isOpenScenicView()));
        setLoadMockData(orDefault(row.getLoadMockData(), isLoadMockData()));
        // direct to CustomerConfig
        setDeclinedCardTransactionAsApproved(orDefault(row.getDeclinedCardTransactionAsApproved(), isDeclinedCardTransactionAsApproved()));
        setAlwaysFetchFromDB(orDefault(row.getAlwaysFetchFromDb(), isAlwaysFetchFromDB()));
        setShowIngredientsInProductDetail(orDefault(row.getShowIngredientsInProductDetail(), isShowIngredientsInProductDetail()));
        // Reads the field directly; with no initializer it is 0, so a null column sets 0.
        setResetIntervalSeconds(orDefault(row.getResetIntervalSeconds(), resetIntervalSeconds));

        // Every nested config starts from its own no-arg defaults, and each null column keeps the
        // matching default. For example, a null image-path column leaves getRelativeImagePath()
        // unchanged.
        ScreensaverConfig screensaverConfig = new ScreensaverConfig();
        screensaverConfig.setEnableImageScreensaver(orDefault(row.getScreensaverConfigEnableImageScreensaver(), screensaverConfig.isEnableImageScreensaver()));
        screensaverConfig.setEnableMediaScreensaver(orDefault(row.getScreensaverConfigEnableMediaScreensaver(), screensaverConfig.isEnableMediaScreensaver()));
        screensaverConfig.setRelativeImagePath(orDefault(row.getScreensaverConfigRelativeImagePath(), screensaverConfig.getRelativeImagePath()));
        screensaverConfig.setRelativeMediaPath(orDefault(row.getScreensaverConfigRelativeMediaPath(), screensaverConfig.getRelativeMediaPath()));
        screensaverConfig.setActivationScreensaverTimeSeconds(orDefault(row.getScreensaverConfigActivationScreensaverTimeSeconds(), screensaverConfig.getActivationScreensaverTimeSeconds()));
        screensaverConfig.setNextImageTimeSeconds(orDefault(row.getScreensaverConfigNextImageTimeSeconds(), screensaverConfig.getNextImageTimeSeconds()));
        screensaverConfig.setFadeOutTimeSeconds(orDefault(row.getScreensaverConfigFadeOutTimeSeconds(), screensaverConfig.getFadeOutTimeSeconds()));
        screensaverConfig.setFadeInTimeSeconds(orDefault(row.getScreensaverConfigFadeInTimeSeconds(), screensaverConfig.getFadeInTimeSeconds()));
        setScreensaverConfig(screensaverConfig);

        DisplayConfig displayConfig = new DisplayConfig();
        displayConfig.setFullscreen(orDefault(row.getDisplayConfigFullscreen(), displayConfig.isFullscreen()));
        displayConfig.setScreenId(orDefault(row.getDisplayConfigScreenId(), displayConfig.getScreenId()));

        // The resolution is built the same way and attached to the display config before the
        // display config is stored on this object.
        ScreenResolution screenResolution = new ScreenResolution();
        screenResolution.setWidth(orDefault(row.getDisplayConfigResolutionWidth(), screenResolution.getWidth()));
        screenResolution.setHeight(orDefault(row.getDisplayConfigResolutionHeight(), screenResolution.getHeight()));
        displayConfig.setResolution(screenResolution);
        setDisplayConfig(displayConfig);

        // Colors, printer and MDB settings follow the same pattern: a new object, then one
        // orDefault per column, then the setter here.
        ColorsConfig colors = new ColorsConfig();
        colors.setPrimary(orDefault(row.getColorsPrimary(), colors.getPrimary()));
        colors.setPrimaryHover(orDefault(row.getColorsPrimaryHover(), colors.getPrimaryHover()));
        colors.setPrimaryDark(orDefault(row.getColorsPrimaryDark(), colors.getPrimaryDark()));
        colors.setMainBackground(orDefault(row.getColorsMainBackground(), colors.getMainBackground()));
        colors.setPopupBackground(orDefault(row.getColorsPopupBackground(), colors.getPopupBackground()));
        setColors(colors);

        PrinterConfig printerConfig = new PrinterConfig();
        printerConfig.setEnabled(orDefault(row.getPrinterConfigEnabled(), printerConfig.isEnabled()));
        printerConfig.setPrinterName(orDefault(row.getPrinterConfigPrinterName(), printerConfig.getPrinterName()));
        printerConfig.setLogoImageName(orDefault(row.getPrinterConfigLogoImageName(), printerConfig.getLogoImageName()));
        printerConfig.setSeparateOrderNumber(orDefault(row.getPrinterConfigSeparateOrderNumber(), printerConfig.isSeparateOrderNumber()));
        printerConfig.setCharacters(orDefault(row.getPrinterConfigCharacters(), printerConfig.getCharacters()));
        printerConfig.setCodepage(orDefault(row.getPrinterConfigCodepage(), printerConfig.getCodepage()));
        printerConfig.setPaperEndAlarmEnabled(orDefault(row.getPrinterConfigPaperEndAlarmEnabled(), printerConfig.isPaperEndAlarmEnabled()));
        setPrinterConfig(printerConfig);

        MDBConfig mdbConfig = new MDBConfig();
        mdbConfig.setEnabled(orDefault(row.getMdbConfigEnabled(), mdbConfig.isEnabled()));
        mdbConfig.setPort(orDefault(row.getMdbConfigPort(), mdbConfig.getPort()));
        mdbConfig.setBaudRate(orDefault(row.getMdbConfigBaudRate(), mdbConfig.getBaudRate()));
        mdbConfig.setBitLength(orDefault(row.getMdbConfigBitLength(), mdbConfig.getBitLength()));
        mdbConfig.setStopBits(orDefault(row.getMdbConfigStopBits(), mdbConfig.getStopBits()));
        // Overwrites the public mdbConfig field with the object built from the row.
        setMdbConfig(mdbConfig);
    }

    public boolean isDeclinedCardTransactionAsApproved() {
        return declinedCardTransactionAsApproved;
    }

    public MDBConfig getMdbConfig() {
        return mdbConfig;
    }

    public boolean isAlwaysFetchFromDB() {
        return alwaysFetchFromDB;
    }

    public boolean isShowIngredientsInProductDetail() {
        return showIngredientsInProductDetail;
    }

    public int getResetIntervalSeconds() {
        return resetIntervalSeconds;
    }

    public int getOfferRefreshIntervalSeconds() {
        return offerRefreshIntervalSeconds;
    }

    public ScreensaverConfig getScreensaverConfig() {
        return screensaverConfig;
    }

    public MDBController getMdbController() {
        return mdbController;
    }

    public CurrentOffer getCurrentOffer() {
        return currentOffer;
    }

    @JsonProperty
    public void setDeclinedCardTransactionAsApproved(final boolean declinedCardTransactionAsApproved) {
        this.declinedCardTransactionAsApproved = declinedCardTransactionAsApproved;
    }

    @JsonProperty
    public void setMdbConfig(final MDBConfig mdbConfig) {
        this.mdbConfig = mdbConfig;
    }

    @JsonProperty
    public void setAlwaysFetchFromDB(final boolean alwaysFetchFromDB) {
        this.alwaysFetchFromDB = alwaysFetchFromDB;
    }

    @JsonProperty
    public void setShowIngredientsInProductDetail(final boolean showIngredientsInProductDetail) {
        this.showIngredientsInProductDetail = showIngredientsInProductDetail;
    }

    @JsonProperty
    public void setResetIntervalSeconds(final int resetIntervalSeconds) {
        this.resetIntervalSeconds = resetIntervalSeconds;
    }

    @JsonProperty
    public void setOfferRefreshIntervalSeconds(final int offerRefreshIntervalSeconds) {
        this.offerRefreshIntervalSeconds = offerRefreshIntervalSeconds;
    }

    @JsonProperty
    public void setScreensaverConfig(final ScreensaverConfig screensaverConfig) {
        this.screensaverConfig = screensaverConfig;
    }

    /**
     * Marked ignored so Jackson never tries to bind a controller from JSON.
     */
    @JsonIgnore
    public void setMdbController(final MDBController mdbController) {
        this.mdbController = mdbController;
    }

    /**
     * Replaces the holder reference; passing null would make getCurrentOffer return null.
     */
    @JsonIgnore
    public void setCurrentOffer(final CurrentOffer currentOffer) {
        this.currentOffer = currentOffer;
    }

    /**
     * Keeps only the field-initializer defaults and leaves screensaverConfig and mdbConfig null
     * until they are set.
     */
    public CustomerConfig() {
    }
}
