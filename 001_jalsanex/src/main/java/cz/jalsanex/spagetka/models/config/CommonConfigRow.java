/*
 * Maps one row of the common_config table per machine and settings version as a JPA entity. It is
 * the database source that the CommonConfig row constructor reads. Every column uses a wrapper
 * type, so a SQL NULL arrives as null. CommonConfig takes null to mean "keep my default", so
 * leaving a column empty is how a row opts out of overriding a value.
 */
package cz.jalsanex.spagetka.models.config;

import jakarta.persistence.Column;
import jakarta.persistence.EmbeddedId;
import jakarta.persistence.Entity;
import jakarta.persistence.Table;

@Entity
@Table(name = "common_config")
public class CommonConfigRow {
  /**
   * The composite id pairs machine_id with version, so one machine can have several stored
   * versions of these settings.
   */
  @EmbeddedId private ConfigKey configKey;

  /**
   * The three rest_client__ columns are not kept flat in CommonConfig; its constructor copies them
   * into a nested RestClientConfig as baseUrl, apiPath and encAPIKey.
   */
  @Column(name = "rest_client__base_url")
  private String restClientBaseUrl;

  @Column(name = "rest_client__api_path")
  private String restClientApiPath;

  @Column(name = "rest_client__enc_api_key")
  private String restClientEncApiKey;

  /**
   * Integer instead of int so that an empty column can be told apart from 0; CommonConfig's int
   * fields would otherwise always be overwritten.
   */
  @Column(name = "spaghetti_Category_Id")
  private Integer spaghettiCategoryId;

  @Column(name = "fusilli_Category_Id")
  private Integer fusilliCategoryId;

  @Column(name = "coffee_Category_Id")
  private Integer coffeeCategoryId;

  @Column(name = "ice_Cream_Category_Id")
  private Integer iceCreamCategoryId;

  /**
   * A null here leaves CommonConfig.freeVariantPrice null, because that field has no default to
   * fall back to.
   */
  @Column(name = "free_Variant_Price")
  private Double freeVariantPrice;

  @Column(name = "spaghetti_Ingredient_Id")
  private String spaghettiIngredientId;

  @Column(name = "fusilli_Ingredient_Id")
  private String fusilliIngredientId;

  /**
   * Column names are given literally and mix upper and lower case. Each must match the schema
   * exactly as the database resolves identifiers.
   */
  @Column(name = "gift_vouchers_category_Id")
  private Integer giftVouchersCategoryId;

  @Column(name = "fork_product_id")
  private String forkProductId;

  @Column(name = "spoon_product_id")
  private String spoonProductId;

  /**
   * A null kiosk_Name keeps CommonConfig's empty-string default.
   */
  @Column(name = "kiosk_Name")
  private String kioskName;

  public ConfigKey getConfigKey() {
    return configKey;
  }

  public String getRestClientBaseUrl() {
    return restClientBaseUrl;
  }

  public String getRestClientApiPath() {
    return restClientApiPath;
  }

  public String getRestClientEncApiKey() {
    return restClientEncApiKey;
  }

  public Integer getSpaghettiCategoryId() {
    return spaghettiCategoryId;
  }

  public Integer getFusilliCategoryId() {
    return fusilliCategoryId;
  }

  public Integer getCoffeeCategoryId() {
    return coffeeCategoryId;
  }

  public Integer getIceCreamCategoryId() {
    return iceCreamCategoryId;
  }

  public Double getFreeVariantPrice() {
    return freeVariantPrice;
  }

  public String getSpaghettiIngredientId() {
    return spaghettiIngredientId;
  }

  public String getFusilliIngredientId() {
    return fusilliIngredientId;
  }

  public Integer getGiftVouchersCategoryId() {
    return giftVouchersCategoryId;
  }

  public String getForkProductId() {
    return forkProductId;
  }

  public String getSpoonProductId() {
    return spoonProductId;
  }

  public String getKioskName() {
    return kioskName;
  }

  public void setConfigKey(final ConfigKey configKey) {
    this.configKey = configKey;
  }

  public void setRestClientBaseUrl(final String restClientBaseUrl) {
    this.restClientBaseUrl = restClientBaseUrl;
  }

  public void setRestClientApiPath(final String restClientApiPath) {
    this.restClientApiPath = restClientApiPath;
  }

  public void setRestClientEncApiKey(final String restClientEncApiKey) {
    this.restClientEncApiKey = restClientEncApiKey;
  }

  public void setSpaghettiCategoryId(final Integer spaghettiCategoryId) {
    this.spaghettiCategoryId = spaghettiCategoryId;
  }

  public void setFusilliCategoryId(final Integer fusilliCategoryId) {
    this.fusilliCategoryId = fusilliCategoryId;
  }

  public void setCoffeeCategoryId(final Integer coffeeCategoryId) {
    this.coffeeCategoryId = coffeeCategoryId;
  }

  public void setIceCreamCategoryId(final Integer iceCreamCategoryId) {
    this.iceCreamCategoryId = iceCreamCategoryId;
  }

  public void setFreeVariantPrice(final Double freeVariantPrice) {
    this.freeVariantPrice = freeVariantPrice;
  }

  public void setSpaghettiIngredientId(final String spaghettiIngredientId) {
    this.spaghettiIngredientId = spaghettiIngredientId;
  }

  public void setFusilliIngredientId(final String fusilliIngredientId) {
    this.fusilliIngredientId = fusilliIngredientId;
  }

  public void setGiftVouchersCategoryId(final Integer giftVouchersCategoryId) {
    this.giftVouchersCategoryId = giftVouchersCategoryId;
  }

  public void setForkProductId(final String forkProductId) {
    this.forkProductId = forkProductId;
  }

  public void setSpoonProductId(final String spoonProductId) {
    this.spoonProductId = spoonProductId;
  }

  public void setKioskName(final String kioskName) {
    this.kioskName = kioskName;
  }
}
