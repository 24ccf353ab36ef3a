/*
 * Turns a stock movement log entry into a flat record of ids, expiration date, action, quantity
 * and timestamp text, and accepts log entries that have no stock item.
 */
package cz.jalsanex.spagetka.DTO;

import cz.jalsanex.spagetka.models.StockMovementLogItem;
import cz.jalsanex.spagetka.models.enums.STOCK_MOVEMENT_ACTION;

import java.time.LocalDate;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
public class StockMovementLogItemDTO {
    String id;
    String stockItemId;
    String ingredientId;
    LocalDate expirationDate;
    STOCK_MOVEMENT_ACTION stockMovementAction;
    Double quantity;
    String timestamp;

    public StockMovementLogItemDTO(StockMovementLogItem item) {
        this.id = item.getId();
        // Without a stock item, the stock item id, ingredient id and expiration date all stay
        // null. A stock item without an ingredient leaves only the ingredient id null.
        this.stockItemId = item.getStockItem() != null ? item.getStockItem().getId() : null;
        this.ingredientId = item.getStockItem() != null ? (item.getStockItem().getIngredient() != null ? item.getStockItem().getIngredient().getId() : null) : null;
        this.expirationDate = item.getStockItem() != null ? item.getStockItem().getExpirationDate(): null;
        this.stockMovementAction = item.getStockMovementAction();
        this.quantity = item.getQuantity();
        // Every log entry must carry a timestamp, since toString is called on it directly.
        this.timestamp = item.getTimestamp().toString();
    }

    public StockMovementLogItemDTO() {}
}
