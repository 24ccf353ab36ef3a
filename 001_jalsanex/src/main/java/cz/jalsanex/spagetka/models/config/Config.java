/*
 * Top-level configuration that holds the common section plus one section per role: cashier,
 * customer and cook. It exposes whichever role section the running terminal uses as
 * selectedConfig. Selecting a role copies matching properties from the common section into that
 * role's BaseConfig, so common must be set before a setXSelected call. It also builds the list of
 * country phone prefixes with their flag images from a bundled JSON resource. That needs the
 * injected ResourceHelper and ImageFactory.
 */
package cz.jalsanex.spagetka.models.config;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import cz.jalsanex.spagetka.factory.ImageFactory;
import cz.jalsanex.spagetka.models.CountryPrefix;
import cz.jalsanex.spagetka.models.CountryPrefixData;
import cz.jalsanex.spagetka.utils.ExceptionHandler;
import cz.jalsanex.spagetka.utils.ResourceHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.image.Image;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;

public class Config {

    private static final Logger log = LoggerFactory.getLogger(Config.class);
    @JsonProperty
    private CommonConfig common;
    @JsonProperty
    private CashierConfig cashier;

    @JsonProperty
    private CustomerConfig customer;

    @JsonProperty
    private CookConfig cook;
    /**
     * Points at the same object as one of cashier, customer or cook, not a copy. Changes through
     * it show in that section and the reverse.
     */
    @JsonIgnore
    public BaseConfig selectedConfig;
    @JsonIgnore
    public LocalDateTime successMonitoringReportTime;
    private ResourceHelper resourceHelper;

    private ImageFactory imageFactory;

    public void setCashierSelected() {
        setSelectedConfig(cashier);
    }

    public void setCustomerSelected() {
        setSelectedConfig(customer);
    }

    public void setCookSelected() {
        setSelectedConfig(cook);
    }

    /**
     * Any section may be passed, not only the three fields. If common is still null, the section
     * is stored without any shared values copied into it.
     */
    public void setSelectedConfig(BaseConfig selectedConfig) {
        this.selectedConfig = selectedConfig;
        if (common != null) {
            // Copies each readable property of common onto a writable property of the same name on
            // the selected config, overwriting that role's own value. Properties with no match on
            // the target are skipped.
            BeanUtils.copyProperties(common, this.selectedConfig);
        }
    }

    public List<CountryPrefix> loadCountryPrefixes() {
        ObjectMapper objectMapper = new ObjectMapper();
        List<CountryPrefixData> countryPrefixDataList = null;
        // Loaded through ResourceHelper rather than a file path, so the list ships inside the
        // application.
        InputStream resourceStream = resourceHelper.getResourceAsStream("/resources/countries.json");
        try {
            countryPrefixDataList = objectMapper.readValue(new InputStreamReader(resourceStream), new TypeReference<List<CountryPrefixData>>() {
            });
        } catch (IOException e) {
            // A parse or read failure is logged and leaves the list null, which falls through to
            // the empty-list branch. Callers therefore get no prefixes rather than an exception.
            ExceptionHandler.logException(e);
        }
        if (countryPrefixDataList != null) {
            // Each entry's flag is found by country code. A code of CZ loads
            // /resources/images/flags/CZ.png. The factory's result is taken with get() and cast to
            // Image for each entry, in list order.
            return countryPrefixDataList.stream().map(data -> new CountryPrefix(data.getCountry(), data.getPrefix(), (Image) imageFactory.create("/resources/images/flags/" + data.getCountryCode() + ".png").get(), data.getPattern())).collect(Collectors.toList());
        } else {
            return new ArrayList<>();
        }
    }

    @Autowired
    public void setResourceHelper(ResourceHelper resourceHelper) {
        this.resourceHelper = resourceHelper;
    }

    @Autowired
    public void setImageFactory(ImageFactory imageFactory) {
        this.imageFactory = imageFactory;
    }

    public CommonConfig getCommon() {
        return common;
    }

    @JsonProperty
    public void setCommon(final CommonConfig common) {
        this.common = common;
    }

    public CashierConfig getCashier() {
        return cashier;
    }

    @JsonProperty
    public void setCashier(final CashierConfig cashier) {
        this.cashier = cashier;
    }

    public CustomerConfig getCustomer() {
        return customer;
    }

    @JsonProperty
    public void setCustomer(final CustomerConfig customer) {
        this.customer = customer;
    }

    public CookConfig getCook() {
        return cook;
    }

    @JsonProperty
    public void setCook(final CookConfig cook) {
        this.cook = cook;
    }

    public BaseConfig getSelectedConfig() {
        return selectedConfig;
    }

    public LocalDateTime getSuccessMonitoringReportTime() {
        return successMonitoringReportTime;
    }

    @JsonIgnore
    public void setSuccessMonitoringReportTime(final LocalDateTime successMonitoringReportTime) {
        this.successMonitoringReportTime = successMonitoringReportTime;
    }
}
