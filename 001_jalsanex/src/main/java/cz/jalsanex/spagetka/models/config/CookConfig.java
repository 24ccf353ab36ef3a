/*
 * Cook-terminal settings, filled by Jackson or from one CookConfigRow. The row constructor first
 * builds fresh DisplayConfig, ScreenResolution and ColorsConfig objects, then overwrites each of
 * their fields only where the row's column is non-null. After that it attaches them to this
 * config. The flat double-underscore columns thus become the nested objects BaseConfig exposes.
 */
package cz.jalsanex.spagetka.models.config;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class CookConfig extends BaseConfig {

    public CookConfig(cz.jalsanex.spagetka.models.config.CookConfigRow row) {
        this.setOpenScenicView(orDefault(row.getOpenScenicView(), this.isOpenScenicView()));
        var displayConfig = new cz.jalsanex.spagetka.models.config.DisplayConfig();
        displayConfig.setFullscreen(orDefault(row.getDisplayConfigFullscreen(), displayConfig.isFullscreen()));
        displayConfig.setScreenId(orDefault(row.getDisplayConfigScreenId(), displayConfig.getScreenId()));

        var resolution = new cz.jalsanex.spagetka.models.config.ScreenResolution();
        resolution.setWidth(orDefault(row.getDisplayConfigResolutionWidth(), resolution.getWidth()));
        resolution.setHeight(orDefault(row.getDisplayConfigResolutionHeight(), resolution.getHeight()));
        displayConfig.setResolution(resolution);
        this.setDisplayConfig(displayConfig);
        // Field initializers run before this constructor body even though they are declared below
        // it. A null serving_positions column therefore keeps the list 1, 2.
        this.servingPositions = orDefault(row.getServingPositions(), this.servingPositions);
        this.showAddonComposition = orDefault(row.getShowAddonComposition(), this.showAddonComposition);
        // New objects replace whatever BaseConfig held before, so a value not in the row comes
        // from these objects' own defaults.
        var colors = new cz.jalsanex.spagetka.models.config.ColorsConfig();
        colors.setPrimary(orDefault(row.getColorsPrimary(), colors.getPrimary()));
        colors.setPrimaryHover(orDefault(row.getColorsPrimaryHover(), colors.getPrimaryHover()));
        colors.setPrimaryDark(orDefault(row.getColorsPrimaryDark(), colors.getPrimaryDark()));
        this.setColors(colors);

    }

    private static <T> T orDefault(T value, T defaultValue) {
        return value != null ? value : defaultValue;
    }

    /**
     * List.of yields an immutable list, so the default cannot be modified in place;
     * setServingPositions replaces it instead.
     */
    @JsonProperty
    private List<Integer> servingPositions = List.of(1, 2);

    @JsonProperty
    private boolean showAddonComposition = false;

    public List<Integer> getServingPositions() {
        return servingPositions;
    }

    public boolean isShowAddonComposition() {
        return showAddonComposition;
    }

    @JsonProperty
    public void setServingPositions(final List<Integer> servingPositions) {
        this.servingPositions = servingPositions;
    }

    @JsonProperty
    public void setShowAddonComposition(final boolean showAddonComposition) {
        this.showAddonComposition = showAddonComposition;
    }

    public CookConfig() {
    }
}
