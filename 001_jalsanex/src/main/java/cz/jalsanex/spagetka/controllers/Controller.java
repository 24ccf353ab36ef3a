/*
 * Base class for the app's JavaFX screen controllers. It holds the window stage, the
 * Spring-injected Config, the active section config and the string bundle. setupStage stores the
 * stage and then runs the colour, font and scene hooks, in that order, for subclasses to fill in.
 * Fonts are resolved from a FontsConfig by matching a setting name to a font path. Localised text
 * is bound to the active config's selected locale, so changing the locale re-reads every bound
 * string. switchToScene loads FXML through the Spring context, hands the same stage and strings to
 * the new controller, and swaps the scene root and stylesheet.
 */
package cz.jalsanex.spagetka.controllers;

import cz.jalsanex.spagetka.models.Order;
import cz.jalsanex.spagetka.models.config.BaseConfig;
import cz.jalsanex.spagetka.models.config.Config;
import cz.jalsanex.spagetka.models.config.FontPath;
import cz.jalsanex.spagetka.models.config.FontSetting;
import cz.jalsanex.spagetka.models.config.FontsConfig;
import cz.jalsanex.spagetka.utils.ApplicationContextUtils;
import cz.jalsanex.spagetka.utils.ExceptionHandler;
import cz.jalsanex.spagetka.utils.FontUtils;

import java.awt.GraphicsEnvironment;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;

import javafx.beans.binding.Bindings;
import javafx.beans.property.StringProperty;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.stage.Stage;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;

public class Controller {

    /**
     * Set by setupStage, then passed to the controller of each scene that switchToScene loads, so
     * one window is reused.
     */
    @SuppressWarnings("WeakerAccess")
    public Stage stage;
    @Autowired
    @SuppressWarnings("WeakerAccess")
    public Config config;

    /**
     * Read by bindStringToLocale and resetToMainScene, so it must hold a config before either
     * runs.
     */
    @SuppressWarnings("WeakerAccess")
    public BaseConfig activeConfig;

    /**
     * Base name passed to ResourceBundle.getBundle each time a bound string is recomputed. It must
     * be set before any binding made by bindStringToLocale is evaluated.
     */
    @SuppressWarnings("WeakerAccess")
    protected String stringBundleName;

    /**
     * Handed to FXMLLoader so %key references in the FXML resolve, and passed on to the next
     * controller.
     */
    @SuppressWarnings("WeakerAccess")
    public ResourceBundle strings;

    /**
     * Returned by setupFont when no setting matches the requested name.
     */
    private Font defaultFont = new Font("System", 12);

    public void init() {
        this.activeConfig = this.config.getSelectedConfig();
    }

    /**
     * The hooks run in a fixed order, so a subclass's setupScene can use fields set by setupColors
     * and setupFonts.
     */
    public void setupStage(Stage s) {
        stage = s;

        setupColors();
        setupFonts();
        setupScene();
    }

    public void setupStage(Stage s, ResourceBundle strings) {
        stage = s;
        this.strings = strings;

        setupColors();
        setupFonts();
        setupScene();
    }

    /**
     * Empty default hooks. Subclasses override them and call super.
     */
    @SuppressWarnings("unused")
    public void setupScene() {

    }

    @SuppressWarnings("unused")
    public void setupFonts() {

    }

    @SuppressWarnings("unused")
    public void setupColors() {

    }

    /**
     * Registers each configured font with AWT, separately from the JavaFX fonts that setupFont
     * loads. Each path is looked up and opened as a classpath resource stream. A
     * missing resource or any other failure is logged, and the loop moves on to the next path.
     */
    @SuppressWarnings("WeakerAccess")
    void registerFonts(FontsConfig fontsConfig) {
        for (FontPath fontPath : fontsConfig.getPaths()) {
            try {

                // requireNonNull turns a missing resource into a NullPointerException, which the
                // outer catch logs.
                try (InputStream fontFile = Objects.requireNonNull(getClass().getResourceAsStream(fontPath.getRelativePath()))) {

                    java.awt.Font font = java.awt.Font.createFont(java.awt.Font.TRUETYPE_FONT, fontFile);
                    GraphicsEnvironment.getLocalGraphicsEnvironment().registerFont(font);
                }
            } catch (Exception e) {
                ExceptionHandler.logException(e);
            }
        }
    }

    @SuppressWarnings("unused")
    Font setupCashierFont(String fontFieldName) {
        return setupFont(fontFieldName, this.config.getCashier().getFonts());
    }

    @SuppressWarnings("unused")
    Font setupCookFont(String fontFieldName) {
        return setupFont(fontFieldName, this.config.getCook().getFonts());
    }

    @SuppressWarnings("unused")
    Font setupCustomerFont(String fontFieldName) {
        return setupFont(fontFieldName, this.config.getCustomer().getFonts());
    }

    /**
     * Picks the first setting whose name equals fontFieldName, then the first path whose font name
     * equals that setting's font name. For example, setting "title" → font "A", size 24: if A's
     * path resolves on the classpath the file is loaded at 24. Otherwise the default family is
     * used at 24. An unmatched name gives System 12.
     */
    Font setupFont(String fontFieldName, FontsConfig fontsConfig) {
        List<FontPath> fontPaths = fontsConfig.getPaths();
        List<FontSetting> fontSettings = fontsConfig.getSettings();

        Optional<FontSetting> optionalFontSetting = fontSettings.stream().filter(f -> f.getSettingName().equals(fontFieldName)).findFirst();
        if (optionalFontSetting.isPresent()) {
            FontSetting fontSetting = optionalFontSetting.get();
            // An Integer is unboxed when passed to Font, so a null size throws here.
            Integer size = fontSetting.getFontSize();

            Optional<FontPath> filePathOptional = fontPaths.stream().filter(p -> p.getFontName().equals(fontSetting.getFontName())).findFirst();
            if (filePathOptional.isPresent()) {
                String filePath = filePathOptional.get().getRelativePath();

                String fontFile = null;
                // A null or blank path skips the classpath lookup and falls through to the
                // size-only font.
                if (filePath != null && !filePath.trim().isEmpty()) {
                    //noinspection ConstantConditions
                    URL resource = getClass().getResource(filePath);
                    if (resource != null)
                        fontFile = resource.toExternalForm();
                }

                if (fontFile != null) {
                    // JavaFX Font.loadFont returns null if the file cannot be loaded, and that
                    // null is returned as is.
                    return Font.loadFont(fontFile, size);
                } else {
                    return new Font(size);
                }
            } else {
                //Font Path is not specified
                return new Font(size);
            }
        }


        return defaultFont;
    }

    public void bindStringToLocale(Button button, String key) {

        bindStringToLocale(button.textProperty(), key);
    }

    public void bindStringToLocale(Label label, String key) {
        bindStringToLocale(label.textProperty(), key);
    }

    /**
     * Refits the text through FontUtils.setIdealFont, starting from originalFont, whenever the
     * text or any width constraint changes. The listeners are added before the binding, so the
     * first localised text also triggers a fit.
     */
    @SuppressWarnings("WeakerAccess")
    public void bindStringToLocale(Button button, String key, Font originalFont) {
        button.textProperty().addListener((observable, oldValue, newValue) -> {
            FontUtils.setIdealFont(button, originalFont);
            System.out.println("Setting for: " + button.getText() + " | PrefWidth: " + button.getPrefWidth() + " | MaxWidth: " + button.getMaxWidth());
        });

        button.widthProperty().addListener((observable, oldValue, newValue) -> {
            FontUtils.setIdealFont(button, originalFont);
            System.out.println("Setting for: " + button.getText() + " | PrefWidth: " + button.getPrefWidth() + " | MaxWidth: " + button.getMaxWidth());
        });
        button.prefWidthProperty().addListener((observable, oldValue, newValue) -> {
            FontUtils.setIdealFont(button, originalFont);
            System.out.println("Setting for: " + button.getText() + " | PrefWidth: " + button.getPrefWidth() + " | MaxWidth: " + button.getMaxWidth());
        });
        button.maxWidthProperty().addListener((observable, oldValue, newValue) -> {
            FontUtils.setIdealFont(button, originalFont);
            System.out.println("Setting for: " + button.getText() + " | PrefWidth: " + button.getPrefWidth() + " | MaxWidth: " + button.getMaxWidth());
        });
        button.minWidthProperty().addListener((observable, oldValue, newValue) -> {
            FontUtils.setIdealFont(button, originalFont);
            System.out.println("Setting for: " + button.getText() + " | PrefWidth: " + button.getPrefWidth() + " | MaxWidth: " + button.getMaxWidth());
        });
        bindStringToLocale(button, key);
    }

    /**
     * Same refitting as the Button overload, applied to a Label.
     */
    @SuppressWarnings("WeakerAccess")
    public void bindStringToLocale(Label label, String key, Font originalFont) {
        label.textProperty().addListener((observable, oldValue, newValue) -> {
            FontUtils.setIdealFont(label, originalFont);
            System.out.println("Setting for: " + label.getText() + " | PrefWidth: " + label.getPrefWidth() + " | MaxWidth: " + label.getMaxWidth());
        });
        label.widthProperty().addListener((observable, oldValue, newValue) -> {
            FontUtils.setIdealFont(label, originalFont);
            System.out.println("Setting for: " + label.getText() + " | PrefWidth: " + label.getPrefWidth() + " | MaxWidth: " + label.getMaxWidth());
        });
        label.maxWidthProperty().addListener((observable, oldValue, newValue) -> {
            FontUtils.setIdealFont(label, originalFont);
            System.out.println("Setting for: " + label.getText() + " | PrefWidth: " + label.getPrefWidth() + " | MaxWidth: " + label.getMaxWidth());
        });
        label.prefWidthProperty().addListener((observable, oldValue, newValue) -> {
            FontUtils.setIdealFont(label, originalFont);
            System.out.println("Setting for: " + label.getText() + " | PrefWidth: " + label.getPrefWidth() + " | MaxWidth: " + label.getMaxWidth());
        });
        label.minWidthProperty().addListener((observable, oldValue, newValue) -> {
            FontUtils.setIdealFont(label, originalFont);
            System.out.println("Setting for: " + label.getText() + " | PrefWidth: " + label.getPrefWidth() + " | MaxWidth: " + label.getMaxWidth());
        });
        bindStringToLocale(label, key);
    }

    /**
     * The binding depends only on selectedLocaleProperty. When the locale changes, the bundle is
     * fetched again for the new locale and the key re-read. A key missing from the bundle throws
     * MissingResourceException when the binding is evaluated.
     */
    public void bindStringToLocale(StringProperty stringProperty, String key) {
        stringProperty.bind(Bindings.createStringBinding(
                () -> ResourceBundle.getBundle(stringBundleName, activeConfig.getSelectedLocale()).getString(key),
                activeConfig.selectedLocaleProperty()));
    }

    @SuppressWarnings("WeakerAccess")
    public void removeAllChildren(Pane pane) {
        pane.getChildren().removeAll(pane.getChildren());
    }

    /**
     * resourceName must end in "fxml". The last four characters are replaced, for example
     * "/cz/jalsanex/spagetka/main.fxml" becomes "/cz/jalsanex/spagetka/main.css". Returns null if
     * loading fails.
     */
    @SuppressWarnings("WeakerAccess")
    protected Controller switchToScene(String resourceName) {
        try {
            // The CSS path is derived before loading so it can be looked up after the new root is
            // in place.
            String cssFilePath = resourceName.substring(0, resourceName.length() - 4) + "css";

            URL res = getClass().getResource(resourceName);

            FXMLLoader loader = new FXMLLoader(res, strings);

            ApplicationContext applicationContext = ApplicationContextUtils.getApplicationContext();
            Objects.requireNonNull(applicationContext);
            // Controllers are created by Spring, so the new controller gets its @Autowired fields
            // and @PostConstruct init before setupStage is called.
            loader.setControllerFactory(applicationContext::getBean);
            Parent parent = loader.load();

            Controller controller = loader.getController();
            if (loader.getController() instanceof CashierBaseController)
                controller = loader.getController();

            // Runs the new controller's colour, font and scene hooks before its root is shown.
            controller.setupStage(stage, strings);

            // The stage's existing Scene is reused with only its root replaced, so the stage must
            // already have a scene.
            stage.getScene().setRoot(parent);
            stage.getScene().setFill(Color.TRANSPARENT);
            URL cssFile = getClass().getResource(cssFilePath);
            if (cssFile != null) {
                String css = cssFile.toExternalForm();

                // All old stylesheets are cleared before the new one is added. If no matching CSS
                // exists, the previous stylesheets stay.
                stage.getScene().getStylesheets().removeAll(stage.getScene().getStylesheets());
                stage.getScene().getStylesheets().add(css);
            }
            stage.show();

            return controller;

        } catch (IOException e) {
            ExceptionHandler.logException(e);
        }
        return null;
    }

    @SuppressWarnings("unused")
    protected void switchToCartScene() {
        switchToScene("/cz/jalsanex/spagetka/orderConfirmation.fxml");

    }

    protected void switchToMainScene() {
        switchToScene("/cz/jalsanex/spagetka/main.fxml");
    }

    protected void switchToOrderManagementScene() {
        switchToScene("/cz/jalsanex/spagetka/orderManagement.fxml");
    }

    public void switchToOrderManagementSceneWithOrder(Config newConfig, String orderId) {
        // The cast assumes orderManagement.fxml declares an OrderManagementController. The order
        // is loaded only after that controller has been set up.
        OrderManagementController controller = (OrderManagementController) switchToScene("/cz/jalsanex/spagetka/orderManagement.fxml");
        controller.loadOrderById(orderId);
    }

    @SuppressWarnings("unused")
    protected void switchToCashierScene(Config newConfig) {
        switchToScene("/cz/jalsanex/spagetka/cashier.fxml");
    }

    public void resetToMainScene() {
        System.out.println("Switching to main scene.");

        // The active config gets a fresh empty Order before the switch, so the main scene starts
        // with no items.
        activeConfig.setCurrentOrder(new Order());

        switchToMainScene();
    }
}
