package cz.jalsanex.spagetka.models.config;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Label size and gap for the label printer, kept as text exactly as the printer command expects
 * it, e.g. "50 mm". All values are null unless set.
 */
public class LabelDimensions {

    @JsonProperty
    private String width;

    @JsonProperty
    private String height;

    @JsonProperty
    private String gapSize;

    @JsonProperty
    private String gapOffset;

    public String getWidth() {
        return width;
    }

    public String getHeight() {
        return height;
    }

    public String getGapSize() {
        return gapSize;
    }

    public String getGapOffset() {
        return gapOffset;
    }

    @JsonProperty
    public void setWidth(final String width) {
        this.width = width;
    }

    @JsonProperty
    public void setHeight(final String height) {
        this.height = height;
    }

    @JsonProperty
    public void setGapSize(final String gapSize) {
        this.gapSize = gapSize;
    }

    @JsonProperty
    public void setGapOffset(final String gapOffset) {
        this.gapOffset = gapOffset;
    }
}
