/*
 * Flattens a StockItem into strings and boxed values for the API. The ingredient object becomes
 * its id and the expiration date becomes its text form. Jackson renames two flags to snake_case
 * keys. The Schema annotations only document examples and required fields in the API description.
 */
package cz.jalsanex.spagetka.DTO;

import com.fasterxml.jackson.annotation.JsonProperty;

import cz.jalsanex.spagetka.models.StockItem;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
public class StockItemDTO {
    @Schema(
            example = "e5c40afe-3a9a-4427-ba6d-73e3be966f1d",
            requiredMode = Schema.RequiredMode.REQUIRED
    )
    private String id;
    @Schema(
            example = "d552c811-adc4-4b81-a7dc-01fd67965708",
            requiredMode = Schema.RequiredMode.REQUIRED
    )
    private String ingredientId;
    @Schema(
            example = "150",
            requiredMode = Schema.RequiredMode.REQUIRED
    )
    private Double quantity;
    @Schema(
            example = "B1",
            requiredMode = Schema.RequiredMode.REQUIRED
    )
    private String location;
    /**
     * The pattern accepts a four-digit year, a month from 1 to 12 and a day from 1 to 31, each
     * with an optional leading zero, so both 2024-05-15 and 2024-5-7 match.
     */
    @Schema(
            example = "2024-05-15",
            requiredMode = Schema.RequiredMode.REQUIRED,
            pattern = "^\\d{4}\\-(0?[1-9]|1[012])\\-(0?[1-9]|[12][0-9]|3[01])$"
    )
    private String expiration;
    private String qrcode;
    @JsonProperty("critical_component")
    private Boolean criticalComponent;
    @JsonProperty("cook_see")
    private Boolean cookSee;

    public StockItemDTO(final StockItem stockItem) {
        this.id = stockItem.getId();
        // The stock item must have an ingredient here, because its id is read directly.
        this.ingredientId = stockItem.getIngredient().getId();
        this.quantity = stockItem.getQuantity();
        this.location = stockItem.getLocation();
        this.expiration = String.valueOf(stockItem.getExpirationDate());
        this.qrcode = stockItem.getQrcode();
        this.criticalComponent = stockItem.getCriticalComponent();
        this.cookSee = stockItem.getCookRelevant();
    }

    public StockItemDTO() {
    }
}
