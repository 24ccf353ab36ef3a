/*
 * Spring configuration that builds the application's settings beans from database rows chosen by
 * the machine's short hostname. The hostname bean resolves first and stops the JVM on an unknown
 * name. commonConfig and fontsConfig then read rows for that name. config combines them, filling
 * one role section (cashier, cook or customer) picked by hostname prefix. It then copies the
 * common values into that section. An error while assembling config is logged and a partly filled
 * Config is still returned.
 */
package cz.jalsanex.spagetka.config;

import cz.jalsanex.spagetka.PartnerServerRestClient;
import cz.jalsanex.spagetka.factory.ImageFactory;
import cz.jalsanex.spagetka.models.CountryPrefix;
import cz.jalsanex.spagetka.models.config.CashierConfig;
import cz.jalsanex.spagetka.models.config.CashierConfigRow;
import cz.jalsanex.spagetka.models.config.CategoryColor;
import cz.jalsanex.spagetka.models.config.CommonConfig;
import cz.jalsanex.spagetka.models.config.CommonConfigRow;
import cz.jalsanex.spagetka.models.config.Config;
import cz.jalsanex.spagetka.models.config.CookConfig;
import cz.jalsanex.spagetka.models.config.CookConfigRow;
import cz.jalsanex.spagetka.models.config.CustomerConfig;
import cz.jalsanex.spagetka.models.config.CustomerConfigRow;
import cz.jalsanex.spagetka.models.config.FontPath;
import cz.jalsanex.spagetka.models.config.FontSetting;
import cz.jalsanex.spagetka.models.config.FontsConfig;
import cz.jalsanex.spagetka.service.config.CashierConfigRowService;
import cz.jalsanex.spagetka.service.config.CommonConfigRowService;
import cz.jalsanex.spagetka.service.config.CookConfigRowService;
import cz.jalsanex.spagetka.service.config.CustomerConfigRowService;
import cz.jalsanex.spagetka.service.config.FontsConfigService;
import cz.jalsanex.spagetka.utils.ExceptionHandler;
import cz.jalsanex.spagetka.utils.HostUtils;
import cz.jalsanex.spagetka.utils.ResourceHelper;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.boot.sql.init.dependency.DependsOnDatabaseInitialization;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;

// The settings rows are read once the seed has gone into a new database.
@DependsOnDatabaseInitialization
@Configuration
public class AppConfigLoader {
    private static final Logger log = LoggerFactory.getLogger(AppConfigLoader.class);

    /**
     * Works in two passes: first the role section is loaded from its latest row and marked
     * selected, then fonts are put on common and common is copied into that section. The copy
     * comes after setFonts, so the fonts are already on common when it is copied.
     */
    @Bean(name = "config")
    public Config config(final CommonConfig commonConfig, final String hostname, final CashierConfigRowService cashierConfigRowService, final CookConfigRowService cookConfigRowService, final CustomerConfigRowService customerConfigRowService, final ResourceHelper resourceHelper, final ImageFactory imageFactory, final FontsConfig fontsConfig) {

        Config loadedConfig = new Config();
        loadedConfig.setResourceHelper(resourceHelper);
        loadedConfig.setImageFactory(imageFactory);

        try {
            // Runs before anything role-specific; if it throws, the catch skips all the remaining
            // steps and the bean keeps only the two helpers.
            List<CountryPrefix> prefixes = loadedConfig.loadCountryPrefixes();

            loadedConfig.setCommon(commonConfig);
            // commonConfig is the shared singleton bean, so the prefixes (and the fonts below) are
            // set on the same object every other CommonConfig user sees.
            loadedConfig.getCommon().setCountryPrefixes(prefixes);
            // The three prefixes differ by their sixth character, so at most one branch runs. For
            // example, "kioskCook2" takes only the cook branch. A name matching none leaves every
            // role section unset.
            if (hostname.startsWith("kioskCashier")) {
                CashierConfigRow cashierFromDB = cashierConfigRowService.getLatest(hostname);
                loadedConfig.setCashier(new CashierConfig(cashierFromDB));
                loadedConfig.setCashierSelected();

            }

            if (hostname.startsWith("kioskCook")) {
                CookConfigRow cookFromDB = cookConfigRowService.getLatest(hostname);
                CookConfig cookConfig = new CookConfig(cookFromDB);
                loadedConfig.setCook(cookConfig);
                loadedConfig.setCookSelected();

                List<CategoryColor> categoryColorsFromDB = cookConfigRowService.getAllCategoryColors();
                // The colours are set on the CookConfig already stored in loadedConfig, so adding
                // them after setCook still reaches the bean.
                cookConfig.getColors().setCategories(categoryColorsFromDB);
            }

            if (hostname.startsWith("kioskOrder")) {
                CustomerConfigRow customerFromDB = customerConfigRowService.getLatest(hostname);
                loadedConfig.setCustomer(new CustomerConfig(customerFromDB));
                loadedConfig.setCustomerSelected();

            }

            /**
             * Naplneni common konfigurace
             */
            loadedConfig.getCommon().setFonts(fontsConfig);

            //direct copying common attributes to common in particular config
            if (hostname.startsWith("kioskCashier")) {
                loadedConfig.getCashier().setRestClientConfig(loadedConfig.getCommon().getRestClientConfig());
                // Spring's copyProperties writes each readable common property onto a writable
                // same-named, type-compatible property of the cashier config. This overwrites any
                // value the cashier row supplied for that name.
                BeanUtils.copyProperties(loadedConfig.getCommon(), loadedConfig.getCashier());
            }

            if (hostname.startsWith("kioskCook")) {
                loadedConfig.getCook().setRestClientConfig(loadedConfig.getCommon().getRestClientConfig());
                BeanUtils.copyProperties(loadedConfig.getCommon(), loadedConfig.getCook());
            }

            if (hostname.startsWith("kioskOrder")) {
                loadedConfig.getCustomer().setRestClientConfig(loadedConfig.getCommon().getRestClientConfig());
                BeanUtils.copyProperties(loadedConfig.getCommon(), loadedConfig.getCustomer());
            }

        } catch (Exception e) {
            // The exception is swallowed, so a failed load still yields a Config. A cashier
            // controller reading config.getCashier() may then get null.
            log.error("Failed to load configuration", e);
            ExceptionHandler.logException(e);
        }

        return loadedConfig;
    }

    @Bean
    public CommonConfig commonConfig(final CommonConfigRowService commonConfigRowService, final String hostname, final @Lazy PartnerServerRestClient partnerServerRestClient) {
        CommonConfigRow commonFromDB = commonConfigRowService.getLatest(hostname);
        CommonConfig commonConfig = new CommonConfig(commonFromDB);
        commonConfig.setPartnerServerRestClient(partnerServerRestClient);
        return commonConfig;
    }

    /**
     * An unrecognised hostname logs the allowed values and ends the JVM with exit code 1, because
     * every config bean here depends on this value. It halts: System.exit would wait for Spring's
     * shutdown hook, which waits for this context's start, which waits here.
     */
    @Bean
    public String hostname() {
        String hostname = HostUtils.getHostnameShort();
        // Checks the short name against the allowed hostname list that HostUtils also prints in
        // the error below.
        boolean hostnameExist = HostUtils.isHostnameExist(hostname);
        if (!hostnameExist) {
            ExceptionHandler.logException(new IllegalStateException("Missing or incorrect required environment variable: "
                    + HostUtils.getOVERRIDE_ENV() + ". Please choose a one value from a list : " + HostUtils.getHostnameList()));
            Runtime.getRuntime().halt(1);
        }

        // Logged only once the name has passed the check, since an unknown name never returns.
        log.info("Hostname - {}", hostname);

        return hostname;
    }

    /**
     * Loads every font path regardless of machine, but only the font settings for this hostname.
     */
    @Bean
    public FontsConfig fontsConfig(final String hostname, final FontsConfigService fontsConfigService) {
        List<FontPath> fontsPathsFromDB = fontsConfigService.getAllPaths();
        List<FontSetting> fontsSettingsFromDB = fontsConfigService.getAllSettingsForMachine(hostname);

        FontsConfig fontsConfig = new FontsConfig();
        fontsConfig.setPaths(fontsPathsFromDB);
        fontsConfig.setSettings(fontsSettingsFromDB);

        return fontsConfig;
    }
}
