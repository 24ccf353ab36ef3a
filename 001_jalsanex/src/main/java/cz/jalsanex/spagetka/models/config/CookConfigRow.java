/*
 * Maps one row of the cook_config table per machine and settings version as a JPA entity, the
 * database source for the CookConfig row constructor. All columns use wrapper types, so NULL
 * reaches CookConfig as null, which there means "keep the default". Double-underscore column names
 * mark fields that CookConfig regroups into nested objects.
 */
package cz.jalsanex.spagetka.models.config;

import cz.jalsanex.spagetka.utils.converters.CsvIntListConverter;

import jakarta.persistence.Column;
import jakarta.persistence.Convert;
import jakarta.persistence.EmbeddedId;
import jakarta.persistence.Entity;
import jakarta.persistence.Table;

import java.util.List;

@Entity
@Table(name = "cook_config")
public class CookConfigRow {
  /**
   * Same composite id as the common table, so a machine's cook and common settings can be looked
   * up with the same machine and version.
   */
  @EmbeddedId private ConfigKey configKey;

  /**
   * Column names are used exactly as written. Two of them are camel case and the rest snake case;
   * they must match the schema as the database resolves identifiers.
   */
  @Column(name = "openScenicView")
  private Boolean openScenicView;

  /**
   * The display_config__ columns fill DisplayConfig. The two resolution columns fill its nested
   * ScreenResolution as width and height.
   */
  @Column(name = "display_config__fullscreen")
  private Boolean displayConfigFullscreen;

  @Column(name = "display_config__screen_id")
  private Integer displayConfigScreenId;

  @Column(name = "display_config__resolution__width")
  private Integer displayConfigResolutionWidth;

  @Column(name = "display_config__resolution__height")
  private Integer displayConfigResolutionHeight;

  /**
   * Stored in a single column and turned into a list of integers and back by CsvIntListConverter.
   * A null column reaches CookConfig as null and keeps its default list.
   */
  @Column(name = "serving_positions")
  @Convert(converter = CsvIntListConverter.class)
  private List<Integer> servingPositions;

  /**
   * Boolean rather than boolean so an empty column leaves CookConfig's false default untouched
   * instead of forcing false.
   */
  @Column(name = "showAddonComposition")
  private Boolean showAddonComposition;

  /**
   * The three colors__ columns become ColorsConfig primary, primaryHover and primaryDark; each
   * null column keeps ColorsConfig's own default.
   */
  @Column(name = "colors__primary")
  private String colorsPrimary;

  @Column(name = "colors__primary_hover")
  private String colorsPrimaryHover;

  @Column(name = "colors__primary_dark")
  private String colorsPrimaryDark;

  public ConfigKey getConfigKey() {
    return configKey;
  }

  public Boolean getOpenScenicView() {
    return openScenicView;
  }

  public Boolean getDisplayConfigFullscreen() {
    return displayConfigFullscreen;
  }

  public Integer getDisplayConfigScreenId() {
    return displayConfigScreenId;
  }

  public Integer getDisplayConfigResolutionWidth() {
    return displayConfigResolutionWidth;
  }

  public Integer getDisplayConfigResolutionHeight() {
    return displayConfigResolutionHeight;
  }

  public List<Integer> getServingPositions() {
    return servingPositions;
  }

  public Boolean getShowAddonComposition() {
    return showAddonComposition;
  }

  public String getColorsPrimary() {
    return colorsPrimary;
  }

  public String getColorsPrimaryHover() {
    return colorsPrimaryHover;
  }

  public String getColorsPrimaryDark() {
    return colorsPrimaryDark;
  }

  public void setConfigKey(final ConfigKey configKey) {
    this.configKey = configKey;
  }

  public void setOpenScenicView(final Boolean openScenicView) {
    this.openScenicView = openScenicView;
  }

  public void setDisplayConfigFullscreen(final Boolean displayConfigFullscreen) {
    this.displayConfigFullscreen = displayConfigFullscreen;
  }

  public void setDisplayConfigScreenId(final Integer displayConfigScreenId) {
    this.displayConfigScreenId = displayConfigScreenId;
  }

  public void setDisplayConfigResolutionWidth(final Integer displayConfigResolutionWidth) {
    this.displayConfigResolutionWidth = displayConfigResolutionWidth;
  }

  public void setDisplayConfigResolutionHeight(final Integer displayConfigResolutionHeight) {
    this.displayConfigResolutionHeight = displayConfigResolutionHeight;
  }

  public void setServingPositions(final List<Integer> servingPositions) {
    this.servingPositions = servingPositions;
  }

  public void setShowAddonComposition(final Boolean showAddonComposition) {
    this.showAddonComposition = showAddonComposition;
  }

  public void setColorsPrimary(final String colorsPrimary) {
    this.colorsPrimary = colorsPrimary;
  }

  public void setColorsPrimaryHover(final String colorsPrimaryHover) {
    this.colorsPrimaryHover = colorsPrimaryHover;
  }

  public void setColorsPrimaryDark(final String colorsPrimaryDark) {
    this.colorsPrimaryDark = colorsPrimaryDark;
  }
}
