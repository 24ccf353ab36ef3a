/*
 * Holds colour settings bound to JSON through Jackson, with each property mapped to a field of the
 * same name by @JsonProperty. The categories property carries a list of CategoryColor entries.
 * Only primary, primaryHover and primaryDark have matching colors__ columns in CashierConfigRow;
 * the two backgrounds and the category list have no column there. This class is not a JPA entity
 * and does no conversion or validation.
 */
package cz.jalsanex.spagetka.models.config;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class ColorsConfig {
    @JsonProperty
    private String primary;
    @JsonProperty
    private String primaryHover;
    @JsonProperty
    private String primaryDark;
    @JsonProperty
    private String mainBackground;
    @JsonProperty
    private String popupBackground;
    /**
     * Unlike the other properties, this field is public as well as exposed through a getter and
     * setter, so code can read or replace the list directly without the accessors.
     */
    @JsonProperty
    public List<CategoryColor> categories;

    public String getPrimary() {
        return primary;
    }

    public String getPrimaryHover() {
        return primaryHover;
    }

    public String getPrimaryDark() {
        return primaryDark;
    }

    public String getMainBackground() {
        return mainBackground;
    }

    public String getPopupBackground() {
        return popupBackground;
    }

    /**
     * Returns the held list itself, not a copy. It is null when the deserialized JSON carried no
     * categories field.
     */
    public List<CategoryColor> getCategories() {
        return categories;
    };

    @JsonProperty
    public void setPrimary(final String primary) {
        this.primary = primary;
    }

    @JsonProperty
    public void setPrimaryHover(final String primaryHover) {
        this.primaryHover = primaryHover;
    }

    @JsonProperty
    public void setPrimaryDark(final String primaryDark) {
        this.primaryDark = primaryDark;
    }

    @JsonProperty
    public void setMainBackground(final String mainBackground) {
        this.mainBackground = mainBackground;
    }

    @JsonProperty
    public void setPopupBackground(final String popupBackground) {
        this.popupBackground = popupBackground;
    }

    @JsonProperty
    public void setCategories(final List<CategoryColor> categories) {
        this.categories = categories;
    }
}
