/*
 * Holds a width and height read from JSON; each stays 0 when its key is missing, since no default
 * is given.
 */
package cz.jalsanex.spagetka.models.config;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ScreenResolution {

    @JsonProperty
    private int width;

    @JsonProperty
    private int height;


    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @JsonProperty
    public void setWidth(int width) {
        this.width = width;
    }

    @JsonProperty
    public void setHeight(int height) {
        this.height = height;
    }
}
