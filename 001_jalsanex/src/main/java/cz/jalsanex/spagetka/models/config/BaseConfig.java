/*
 * Holds application settings in two groups. Fields marked @JsonProperty (feature flags and the
 * display, colors, printer and label printer sub-configs) are read and written by Jackson. Fields
 * marked @JsonIgnore carry runtime state only: the selected locale, the current order and the list
 * of open popups. The locale is a JavaFX property, so UI code can observe or bind to language
 * changes. The getters hand out the live order and popup list, so changes made by one caller are
 * seen by every other holder of this config.
 */
package cz.jalsanex.spagetka.models.config;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import cz.jalsanex.spagetka.models.Order;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.stage.Popup;

public class BaseConfig extends CommonConfig{

    /**
     * These defaults stay when the JSON leaves a flag out, and subclasses read them as fallbacks:
     * partner data download is on, while ScenicView and mock data are off.
     */
    @JsonProperty
    private boolean downloadPartnerData = true;
    @JsonProperty
    private boolean openScenicView =false;
    @JsonProperty
    private boolean loadMockData =false;
    /**
     * The four sub-configs have no initializer and stay null until a setter or Jackson fills them.
     */
    @JsonProperty
    public DisplayConfig displayConfig;
    @JsonProperty
    public ColorsConfig colors;
    @JsonProperty
    public PrinterConfig printerConfig;
    @JsonProperty
    public LabelPrinterConfig labelPrinterConfig;

    /**
     * Defaults to cs-CZ. setSelectedLocale writes into this same property instead of replacing it,
     * so registered listeners see the change.
     */
    @JsonIgnore
    private ObjectProperty<Locale> selectedLocale = new SimpleObjectProperty<>(Locale.forLanguageTag("cs-CZ")); //default
    @JsonIgnore
    public Order currentOrder= new Order();
    @JsonIgnore
    private List<Popup> openedPopups = new ArrayList<>();


    public Locale getSelectedLocale() {
        return selectedLocale.get();
    }

    /**
     * Returns the property object itself, so callers can add listeners or bind to it, while
     * getSelectedLocale and setSelectedLocale work on its value.
     */
    public ObjectProperty<Locale> selectedLocaleProperty() {
        return selectedLocale;
    }

    public void setSelectedLocale(Locale selectedLocale) {
        this.selectedLocale.set(selectedLocale);
    }

    public boolean isDownloadPartnerData() {
        return downloadPartnerData;
    }

    public boolean isOpenScenicView() {
        return openScenicView;
    }

    public boolean isLoadMockData() {
        return loadMockData;
    }

    public DisplayConfig getDisplayConfig() {
        return displayConfig;
    }

    public ColorsConfig getColors() {
        return colors;
    }

    public PrinterConfig getPrinterConfig() {
        return printerConfig;
    }

    public LabelPrinterConfig getLabelPrinterConfig() {
        return labelPrinterConfig;
    }

    public Order getCurrentOrder() {
        return currentOrder;
    }

    public List<Popup> getOpenedPopups() {
        return openedPopups;
    }

    @JsonProperty
    public void setDownloadPartnerData(final boolean downloadPartnerData) {
        this.downloadPartnerData = downloadPartnerData;
    }

    @JsonProperty
    public void setOpenScenicView(final boolean openScenicView) {
        this.openScenicView = openScenicView;
    }

    @JsonProperty
    public void setLoadMockData(final boolean loadMockData) {
        this.loadMockData = loadMockData;
    }

    @JsonProperty
    public void setDisplayConfig(final DisplayConfig displayConfig) {
        this.displayConfig = displayConfig;
    }

    @JsonProperty
    public void setColors(final ColorsConfig colors) {
        this.colors = colors;
    }

    @JsonProperty
    public void setPrinterConfig(final PrinterConfig printerConfig) {
        this.printerConfig = printerConfig;
    }

    @JsonProperty
    public void setLabelPrinterConfig(final LabelPrinterConfig labelPrinterConfig) {
        this.labelPrinterConfig = labelPrinterConfig;
    }

    @JsonIgnore
    public void setCurrentOrder(final Order currentOrder) {
        this.currentOrder = currentOrder;
    }

    /**
     * Replaces the list object, so references obtained earlier from getOpenedPopups keep pointing
     * at the old list.
     */
    @JsonIgnore
    public void setOpenedPopups(final List<Popup> openedPopups) {
        this.openedPopups = openedPopups;
    }
}
