package cz.jalsanex.spagetka.models.config;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Window settings: full screen or not, which screen (index into Screen.getScreens()) and the
 * window size. Defaults are windowed, screen 0 and a 0 x 0 resolution object (never null unless
 * set to null).
 */
public class DisplayConfig {

    @JsonProperty
    private boolean fullscreen = false;

    @JsonProperty
    private int screenId = 0;

    @JsonProperty
    private ScreenResolution resolution = new ScreenResolution();

    public boolean isFullscreen() {
        return fullscreen;
    }

    public int getScreenId() {
        return screenId;
    }

    public ScreenResolution getResolution() {
        return resolution;
    }

    @JsonProperty
    public void setFullscreen(final boolean fullscreen) {
        this.fullscreen = fullscreen;
    }

    @JsonProperty
    public void setScreenId(final int screenId) {
        this.screenId = screenId;
    }

    @JsonProperty
    public void setResolution(final ScreenResolution resolution) {
        this.resolution = resolution;
    }
}
