/*
 * Holds the settings shared by every terminal role, filled either by Jackson from JSON through the
 * @JsonProperty setters or from one CommonConfigRow through the row constructor. In that
 * constructor each column left null keeps the field's initializer value. The @JsonIgnore fields
 * are never part of JSON; other code injects them at run time. Those fields are the partner
 * client, kiosk info, the current branch state and the country prefixes. Changing the branch state
 * through setNewBranchState also reports it to the partner server on a background thread, so the
 * partner client must be injected first.
 */
package cz.jalsanex.spagetka.models.config;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import cz.jalsanex.spagetka.DTO.BranchStateItemDTO;
import cz.jalsanex.spagetka.PartnerServerRestClient;
import cz.jalsanex.spagetka.models.BranchStateItem;
import cz.jalsanex.spagetka.models.CountryPrefix;
import cz.jalsanex.spagetka.models.KioskInfo;
import cz.jalsanex.spagetka.models.enums.BRANCH_STATE;

import java.util.ArrayList;
import java.util.List;

public class CommonConfig {
    @JsonProperty
    public RestClientConfig restClientConfig;
    @JsonProperty
    private int spaghettiCategoryId;
    @JsonProperty
    private int fusilliCategoryId;
    @JsonProperty
    private int coffeeCategoryId;
    @JsonProperty
    private int iceCreamCategoryId;
    @JsonProperty
    private int giftVouchersCategoryId;
    @JsonProperty
    private String forkProductId;
    @JsonProperty
    private String spoonProductId;
    @JsonProperty
    private Double freeVariantPrice;
    @JsonProperty
    private String spaghettiIngredientId;
    @JsonProperty
    private String fusilliIngredientId;
    /**
     * The two portion multipliers, hiddenCategoryIds and fonts have no column in CommonConfigRow.
     * An instance built from a row therefore always keeps these initializer values, here 1.0 for
     * each multiplier.
     */
    @JsonProperty
    private Double spaghettiPortionMultiplier = 1d;
    @JsonProperty
    private Double fusilliPortionMultiplier = 1d;
    /**
     * Empty rather than null, so an instance built from a row whose kiosk_Name is null still
     * returns a non-null name.
     */
    @JsonProperty
    private String kioskName = "";
    /**
     * Wrapped in a new ArrayList so the default list of 5 and 13 stays mutable, unlike the List.of
     * it copies. A JSON value replaces the whole list rather than adding to it.
     */
    @JsonProperty
    private List<Integer> hiddenCategoryIds = new ArrayList<>(List.of(5, 13));

    @JsonProperty
    public FontsConfig fonts = new FontsConfig();
    /**
     * These four fields are runtime state rather than configuration, so Jackson neither reads nor
     * writes them; the row constructor leaves them at their defaults too.
     */
    @JsonIgnore
    private PartnerServerRestClient partnerServerRestClient;
    @JsonIgnore
    private KioskInfo kioskInfo;

    /**
     * Every new instance starts CLOSED with a null second argument until setBranchState or
     * setNewBranchState replaces it.
     */
    @JsonIgnore
    private BranchStateItem branchState = new BranchStateItem(BRANCH_STATE.CLOSED, null);

    @JsonIgnore
    private List<CountryPrefix> countryPrefixes = new ArrayList<>();

    /**
     * With the default list, categoryId 13 gives true and 7 gives false. A null list, possible
     * through setHiddenCategoryIds(null), hides nothing instead of throwing.
     */
    @JsonIgnore
    public boolean isCategoryHidden(int categoryId) {
        return hiddenCategoryIds != null && hiddenCategoryIds.contains(categoryId);
    }

    /**
     * Stores the new state first, then sends it from a freshly started thread, so the caller does
     * not wait on the network call. The lambda reads partnerServerRestClient only when the thread
     * runs, so setPartnerServerRestClient must have been called by then. Each call starts its own
     * thread, and nothing orders two quick updates against each other.
     */
    public void setNewBranchState(BranchStateItem branchState) {
        this.branchState = branchState;
        new Thread(() -> partnerServerRestClient.sendBranchStatusUpdate(new BranchStateItemDTO(branchState))).start();
    }

    /**
     * Maps one database row onto the same fields Jackson would fill, falling back field by field
     * through orDefault.
     */
    public CommonConfig(CommonConfigRow row) {
        // A fresh RestClientConfig supplies its own defaults as the fallbacks for the three
        // rest_client__ columns, so a row with only a base URL keeps the default API path and key.
        this.restClientConfig = new RestClientConfig();
        this.restClientConfig.setApiPath(orDefault(row.getRestClientApiPath(), this.restClientConfig.getApiPath()));
        this.restClientConfig.setBaseUrl(orDefault(row.getRestClientBaseUrl(), this.restClientConfig.getBaseUrl()));
        this.restClientConfig.setEncAPIKey(orDefault(row.getRestClientEncApiKey(), this.restClientConfig.getEncAPIKey()));

        // The row holds Integer but the field is int. For a null column, orDefault(null, 0)
        // returns the boxed current value 0, which unboxes safely instead of throwing.
        this.spaghettiCategoryId = orDefault(row.getSpaghettiCategoryId(), this.spaghettiCategoryId);
        this.fusilliCategoryId = orDefault(row.getFusilliCategoryId(), this.fusilliCategoryId);
        this.coffeeCategoryId = orDefault(row.getCoffeeCategoryId(), this.coffeeCategoryId);
        this.iceCreamCategoryId = orDefault(row.getIceCreamCategoryId(), this.iceCreamCategoryId);
        this.giftVouchersCategoryId = orDefault(row.getGiftVouchersCategoryId(), this.giftVouchersCategoryId);
        // freeVariantPrice has no initializer, so a null column leaves it null; callers of
        // getFreeVariantPrice must handle that.
        this.freeVariantPrice = orDefault(row.getFreeVariantPrice(), this.freeVariantPrice);
        this.spaghettiIngredientId = orDefault(row.getSpaghettiIngredientId(), this.spaghettiIngredientId);
        this.fusilliIngredientId = orDefault(row.getFusilliIngredientId(), this.fusilliIngredientId);
        this.forkProductId = orDefault(row.getForkProductId(), this.forkProductId);
        this.spoonProductId = orDefault(row.getSpoonProductId(), this.spoonProductId);

        this.kioskName = orDefault(row.getKioskName(), this.kioskName);
    }

    /**
     * Returns value unless it is null. Example: orDefault(null, "") gives "" and orDefault("A",
     * "") gives "A".
     */
    private static <T> T orDefault(T value, T defaultValue) {
        return value != null ? value : defaultValue;
    }

    public RestClientConfig getRestClientConfig() {
        return restClientConfig;
    }

    public int getSpaghettiCategoryId() {
        return spaghettiCategoryId;
    }

    public int getFusilliCategoryId() {
        return fusilliCategoryId;
    }

    public int getCoffeeCategoryId() {
        return coffeeCategoryId;
    }

    public int getIceCreamCategoryId() {
        return iceCreamCategoryId;
    }

    public int getGiftVouchersCategoryId() {
        return giftVouchersCategoryId;
    }

    public String getForkProductId() {
        return forkProductId;
    }

    public String getSpoonProductId() {
        return spoonProductId;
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

    public Double getSpaghettiPortionMultiplier() {
        return spaghettiPortionMultiplier;
    }

    public Double getFusilliPortionMultiplier() {
        return fusilliPortionMultiplier;
    }

    public String getKioskName() {
        return kioskName;
    }

    public List<Integer> getHiddenCategoryIds() {
        return hiddenCategoryIds;
    }

    public FontsConfig getFonts() {
        return fonts;
    }

    public PartnerServerRestClient getPartnerServerRestClient() {
        return partnerServerRestClient;
    }

    public KioskInfo getKioskInfo() {
        return kioskInfo;
    }

    public BranchStateItem getBranchState() {
        return branchState;
    }

    public List<CountryPrefix> getCountryPrefixes() {
        return countryPrefixes;
    }

    @JsonProperty
    public void setRestClientConfig(final RestClientConfig restClientConfig) {
        this.restClientConfig = restClientConfig;
    }

    @JsonProperty
    public void setSpaghettiCategoryId(final int spaghettiCategoryId) {
        this.spaghettiCategoryId = spaghettiCategoryId;
    }

    @JsonProperty
    public void setFusilliCategoryId(final int fusilliCategoryId) {
        this.fusilliCategoryId = fusilliCategoryId;
    }

    @JsonProperty
    public void setCoffeeCategoryId(final int coffeeCategoryId) {
        this.coffeeCategoryId = coffeeCategoryId;
    }

    @JsonProperty
    public void setIceCreamCategoryId(final int iceCreamCategoryId) {
        this.iceCreamCategoryId = iceCreamCategoryId;
    }

    @JsonProperty
    public void setGiftVouchersCategoryId(final int giftVouchersCategoryId) {
        this.giftVouchersCategoryId = giftVouchersCategoryId;
    }

    @JsonProperty
    public void setForkProductId(final String forkProductId) {
        this.forkProductId = forkProductId;
    }

    @JsonProperty
    public void setSpoonProductId(final String spoonProductId) {
        this.spoonProductId = spoonProductId;
    }

    @JsonProperty
    public void setFreeVariantPrice(final Double freeVariantPrice) {
        this.freeVariantPrice = freeVariantPrice;
    }

    @JsonProperty
    public void setSpaghettiIngredientId(final String spaghettiIngredientId) {
        this.spaghettiIngredientId = spaghettiIngredientId;
    }

    @JsonProperty
    public void setFusilliIngredientId(final String fusilliIngredientId) {
        this.fusilliIngredientId = fusilliIngredientId;
    }

    @JsonProperty
    public void setSpaghettiPortionMultiplier(final Double spaghettiPortionMultiplier) {
        this.spaghettiPortionMultiplier = spaghettiPortionMultiplier;
    }

    @JsonProperty
    public void setFusilliPortionMultiplier(final Double fusilliPortionMultiplier) {
        this.fusilliPortionMultiplier = fusilliPortionMultiplier;
    }

    @JsonProperty
    public void setKioskName(final String kioskName) {
        this.kioskName = kioskName;
    }

    /**
     * Accepts null, which isCategoryHidden treats as "no category hidden".
     */
    @JsonProperty
    public void setHiddenCategoryIds(final List<Integer> hiddenCategoryIds) {
        this.hiddenCategoryIds = hiddenCategoryIds;
    }

    @JsonProperty
    public void setFonts(final FontsConfig fonts) {
        this.fonts = fonts;
    }

    @JsonIgnore
    public void setPartnerServerRestClient(final PartnerServerRestClient partnerServerRestClient) {
        this.partnerServerRestClient = partnerServerRestClient;
    }

    @JsonIgnore
    public void setKioskInfo(final KioskInfo kioskInfo) {
        this.kioskInfo = kioskInfo;
    }

    /**
     * Unlike setNewBranchState this only stores the state and sends nothing to the partner server.
     */
    @JsonIgnore
    public void setBranchState(final BranchStateItem branchState) {
        this.branchState = branchState;
    }

    @JsonIgnore
    public void setCountryPrefixes(final List<CountryPrefix> countryPrefixes) {
        this.countryPrefixes = countryPrefixes;
    }

    /**
     * Used when Jackson creates the object; every field then starts at its initializer value until
     * a setter named in the JSON overwrites it.
     */
    public CommonConfig() {
    }
}
