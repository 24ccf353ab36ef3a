/*
 * Maps one discount code record to and from JSON. Snake_case keys bind to public fields. Any keys
 * without a matching field go into an insertion-ordered map, so they are written back out on
 * serialization.
 */
package cz.jalsanex.spagetka.DTO.discountCodes;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import cz.jalsanex.spagetka.models.enums.DISCOUNT_CODE_TYPE;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class DiscountCodesCustomerResponse {

    /**
     * Fields without JsonProperty, such as discountCode, active, type, value and club, use their
     * Java names as JSON keys.
     */
    public String discountCode;
    public Boolean active;
    public DISCOUNT_CODE_TYPE type;
    public Double value;
    @JsonProperty("company_id")
    public Integer companyId;
    @JsonProperty("branch_id")
    public Integer branchId;
    @JsonProperty("client_id")
    public Integer clientId;
    @JsonProperty("client_phone")
    public String clientPhone;
    @JsonProperty("date_from")
    public String dateFrom;
    @JsonProperty("date_to")
    public String dateTo;
    @JsonProperty("minimal_order_sum")
    public Integer minimalOrderSum;
    @JsonProperty("max_uses")
    public Integer maxUses;
    @JsonProperty("used_times")
    public Integer usedTimes;
    @JsonProperty("date_created")
    public String dateCreated;
    @JsonProperty("creator_id")
    public Integer creatorId;
    @JsonProperty("usage_type")
    public String usageType;
    public String club;
    @JsonProperty("club_used_at_branch_id")
    public Integer clubUsedAtBranchId;
    @JsonProperty("club_used_at_company_id")
    public Integer clubUsedAtCompanyId;
    @JsonProperty("club_used_date")
    public String clubUsedDate;
    @JsonProperty("club_used_at_order_id")
    public Double clubUsedAtOrderId;
    @JsonProperty("club_used_amount")
    public Double clubUsedAmount;
    /**
     * JsonIgnore stops the map from becoming a property of its own. The all-argument constructor
     * takes the map as its last argument, in place of this empty LinkedHashMap.
     */
    @JsonIgnore
    private Map<String, Object> additionalProperties = new LinkedHashMap<String, Object>();
    /**
     * Writes each stored entry as a top-level key next to the named fields, in the order the
     * entries were added.
     */
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return additionalProperties;
    }
    /**
     * Receives each JSON key that has no matching field. A repeated key overwrites the earlier
     * value but keeps its first position.
     */
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        additionalProperties.put(name, value);
    }

}
