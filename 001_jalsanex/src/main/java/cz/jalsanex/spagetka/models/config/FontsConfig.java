package cz.jalsanex.spagetka.models.config;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Font files and per-role font settings. Both lists start empty, so a config without fonts falls
 * back to the default font everywhere.
 */
public class FontsConfig {

    @JsonProperty
    private List<FontPath> paths = new ArrayList<>();

    @JsonProperty
    private List<FontSetting> settings = new ArrayList<>();

    public List<FontPath> getPaths() {
        return paths;
    }

    public List<FontSetting> getSettings() {
        return settings;
    }

    /**
     * A null list is stored as an empty list.
     */
    @JsonProperty
    public void setPaths(final List<FontPath> paths) {
        this.paths = paths != null ? paths : new ArrayList<>();
    }

    /**
     * A null list is stored as an empty list.
     */
    @JsonProperty
    public void setSettings(final List<FontSetting> settings) {
        this.settings = settings != null ? settings : new ArrayList<>();
    }
}
