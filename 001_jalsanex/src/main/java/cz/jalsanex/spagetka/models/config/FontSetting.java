package cz.jalsanex.spagetka.models.config;

import com.fasterxml.jackson.annotation.JsonProperty;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

/**
 * Which font one text role uses on one machine, e.g. setting "title" on kioskCook uses font
 * "Roboto" at size 24. fontName refers to FontPath.fontName.
 */
@Entity
@Table(name = "fonts_settings")
public class FontSetting {

    /**
     * The id has no generation strategy, so it must be assigned before the row is persisted.
     */
    @Id
    private Integer id;

    @Column(name = "machine_id")
    @JsonProperty
    private String machineId;

    @Column(name = "setting_name")
    @JsonProperty
    private String settingName;

    @Column(name = "font_name")
    @JsonProperty
    private String fontName;

    /**
     * Boxed; Controller.setupFont unboxes it, so a stored setting needs a size.
     */
    @Column(name = "font_size")
    @JsonProperty
    private Integer fontSize;

    public FontSetting() {}

    public Integer getId() {
        return id;
    }

    public String getMachineId() {
        return machineId;
    }

    public String getSettingName() {
        return settingName;
    }

    public String getFontName() {
        return fontName;
    }

    public Integer getFontSize() {
        return fontSize;
    }

    public void setId(final Integer id) {
        this.id = id;
    }

    @JsonProperty
    public void setMachineId(final String machineId) {
        this.machineId = machineId;
    }

    @JsonProperty
    public void setSettingName(final String settingName) {
        this.settingName = settingName;
    }

    @JsonProperty
    public void setFontName(final String fontName) {
        this.fontName = fontName;
    }

    @JsonProperty
    public void setFontSize(final Integer fontSize) {
        this.fontSize = fontSize;
    }
}
