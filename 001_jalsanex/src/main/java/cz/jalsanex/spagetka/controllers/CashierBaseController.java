/*
 * Cashier layer over Controller. init takes the cashier section of the shared config. Scene setup
 * then loads cashier strings for its locale, and font setup registers the cashier fonts and builds
 * five named fonts from them. init must run before the setup methods, because they read
 * activeConfig.
 */
package cz.jalsanex.spagetka.controllers;

import cz.jalsanex.spagetka.models.config.CashierConfig;

import java.util.ResourceBundle;

import javafx.scene.text.Font;

import javax.annotation.PostConstruct;

/**
 * Set up of cashier title and buttons base fonts
 */
public class CashierBaseController extends Controller {



    public CashierConfig activeConfig;

    public Font titleFont;
    public Font subtitleFont;
    public Font mainSceneButtonsFont;
    public Font orderManagementActionButtonsFont;
    public Font normalFont;

    @Override
    @PostConstruct
    public void init() {
        super.init();
        // AppConfigLoader fills the cashier section only for hostnames starting with
        // "kioskCashier". Otherwise this is null, and setupScene and setupFonts fail on it.
        activeConfig = config.getCashier();
    }

    @Override
    public void setupScene() {
        super.setupScene();
        // Runs after super.setupScene, so strings ends up holding the cashier bundle for the
        // configured locale.
        strings = ResourceBundle.getBundle("resources/strings/cashier", activeConfig.getSelectedLocale());
    }



    @Override
    public void setupFonts() {
        super.setupFonts();

        // The cashier fonts are registered before the five setupCashierFont lookups below.
        registerFonts(this.activeConfig.getFonts());
        this.titleFont = setupCashierFont("title");
        this.subtitleFont = setupCashierFont("subtitle");
        this.mainSceneButtonsFont = setupCashierFont("mainSceneButtons");
        this.orderManagementActionButtonsFont = setupCashierFont("orderManagementActionButtons");
        this.normalFont = setupCashierFont("normal");
    }

    @Override
    public void setupColors() {
        // Only delegates; the cashier layer adds no colours of its own.
        super.setupColors();
    }

    public CashierConfig getActiveConfig() {
        return activeConfig;
    }

    public Font getTitleFont() {
        return titleFont;
    }

    public Font getSubtitleFont() {
        return subtitleFont;
    }

    public Font getMainSceneButtonsFont() {
        return mainSceneButtonsFont;
    }

    public Font getOrderManagementActionButtonsFont() {
        return orderManagementActionButtonsFont;
    }

    public Font getNormalFont() {
        return normalFont;
    }
}
