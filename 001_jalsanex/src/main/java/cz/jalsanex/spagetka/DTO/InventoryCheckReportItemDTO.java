/*
 * Flattens an InventoryCheckReportItem into plain values for JSON. Linked stock item, ingredient
 * and user objects are replaced by their ids, and the date-time by its text form. Each link is
 * null-checked, so a missing link gives a null field rather than an exception.
 */
package cz.jalsanex.spagetka.DTO;

import cz.jalsanex.spagetka.models.InventoryCheckReportItem;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.FieldDefaults;

/**
 * Data Transfer Object for InventoryCheckReportItem entity.
 *
 * This class represents an inventory check report entry for API communication.
 */
@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
@FieldDefaults(level = AccessLevel.PRIVATE)
public class InventoryCheckReportItemDTO {
    String id;
    String stockItemId;
    String ingredientId;
    String qrCode;
    Double originalQuantity;
    Double newQuantity;
    Double difference;
    String location;
    Integer userId;
    String dateTime;

    /**
     * Creates DTO from InventoryCheckReportItem entity.
     *
     * @param item InventoryCheckReportItem to convert
     */
    public InventoryCheckReportItemDTO(InventoryCheckReportItem item) {
        this.id = item.getId();
        this.stockItemId = item.getStockItem() != null ? item.getStockItem().getId() : null;
        // The && short-circuits, so getIngredient is never called on a null stock item; both links
        // must exist for an id.
        this.ingredientId = item.getStockItem() != null && item.getStockItem().getIngredient() != null
                ? item.getStockItem().getIngredient().getId() : null;
        this.qrCode = item.getQrCode();
        this.originalQuantity = item.getOriginalQuantity();
        this.newQuantity = item.getNewQuantity();
        // Copied as stored, not recomputed from newQuantity minus originalQuantity.
        this.difference = item.getDifference();
        this.location = item.getLocation();
        // Integer rather than int so a report item without a user can carry null.
        this.userId = item.getUser() != null ? item.getUser().getId() : null;
        // Text comes from toString; a missing date-time stays null instead of becoming the string
        // "null".
        this.dateTime = item.getDateTime() != null ? item.getDateTime().toString() : null;
    }
}
