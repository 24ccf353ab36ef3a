/*
 * Holds screensaver settings read from JSON: whether the image and media screensavers are on,
 * where their content lies, and the timings for activation, image changes and fades. Each value is
 * set through its annotated setter and read through its getter. No value is checked for range, and
 * nothing stops both modes from being enabled at once.
 */
package cz.jalsanex.spagetka.models.config;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ScreensaverConfig {

    /**
     * These six fields have package access, so code in the same package can change them directly
     * without the setters; only the two fade fields are private.
     */
    @JsonProperty
    boolean enableImageScreensaver;

    @JsonProperty
    boolean enableMediaScreensaver;

    /**
     * Stored as given; nothing here resolves the path against a base directory.
     */
    @JsonProperty
    String relativeImagePath;

    @JsonProperty
    String relativeMediaPath;

    /**
     * Whole seconds only; a missing key leaves the timing at 0.
     */
    @JsonProperty
    int activationScreensaverTimeSeconds;

    @JsonProperty
    int nextImageTimeSeconds;

    /**
     * A double, so fades can take fractional times such as 0.5 seconds.
     */
    @JsonProperty
    private double fadeOutTimeSeconds;

    @JsonProperty
    private double fadeInTimeSeconds;

    public boolean isEnableImageScreensaver() {
        return enableImageScreensaver;
    }

    public boolean isEnableMediaScreensaver() {
        return enableMediaScreensaver;
    }

    public String getRelativeImagePath() {
        return relativeImagePath;
    }

    public String getRelativeMediaPath() {
        return relativeMediaPath;
    }

    public int getActivationScreensaverTimeSeconds() {
        return activationScreensaverTimeSeconds;
    }

    public int getNextImageTimeSeconds() {
        return nextImageTimeSeconds;
    }

    public double getFadeOutTimeSeconds() { return fadeOutTimeSeconds; }

    public double getFadeInTimeSeconds() { return fadeInTimeSeconds; }

    @JsonProperty
    public void setEnableImageScreensaver(boolean enableImageScreensaver) {
        this.enableImageScreensaver = enableImageScreensaver;
    }

    @JsonProperty
    public void setEnableMediaScreensaver(boolean enableMediaScreensaver) {
        this.enableMediaScreensaver = enableMediaScreensaver;
    }

    @JsonProperty
    public void setRelativeImagePath(String relativeImagePath) {
        this.relativeImagePath = relativeImagePath;
    }

    @JsonProperty
    public void setRelativeMediaPath(String relativeMediaPath) {
        this.relativeMediaPath = relativeMediaPath;
    }

    @JsonProperty
    public void setActivationScreensaverTimeSeconds(int activationScreensaverTimeSeconds) {
        this.activationScreensaverTimeSeconds = activationScreensaverTimeSeconds;
    }

    @JsonProperty
    public void setNextImageTimeSeconds(int nextImageTimeSeconds) {
        this.nextImageTimeSeconds = nextImageTimeSeconds;
    }

    @JsonProperty
    public void setFadeOutTimeSeconds(double fadeOutTimeSeconds) { this.fadeOutTimeSeconds = fadeOutTimeSeconds; }

    @JsonProperty
    public void setFadeInTimeSeconds(double fadeInTimeSeconds) { this.fadeInTimeSeconds = fadeInTimeSeconds; }
}
