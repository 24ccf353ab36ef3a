/*
 * Records one stock movement (an action, a quantity and a time) against a stock item as a JPA row
 * in the StockMovements table. Instances come from a DTO, where the referenced stock item is
 * looked up by id through the stock item service, or from the all-field constructor; the
 * no-argument constructor lets the JPA provider create instances when loading rows.
 */
package cz.jalsanex.spagetka.models;

import cz.jalsanex.spagetka.DTO.StockMovementLogItemDTO;
import cz.jalsanex.spagetka.models.enums.STOCK_MOVEMENT_ACTION;
import cz.jalsanex.spagetka.service.StockItemService;
import cz.jalsanex.spagetka.utils.ApplicationContextUtils;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

import java.time.LocalDateTime;

@Entity
@Table(name="StockMovements")
public class StockMovementLogItem {
    /**
     * The persistence provider generates a UUID when the entity is persisted without an id; the
     * DTO constructor copies whatever id the DTO carries.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.UUID)
    private String id;

    @ManyToOne
    @JoinColumn(name="stock_item_id")
    private StockItem stockItem;

    /**
     * Stored as the enum constant's name, so if a STOCK_MOVEMENT_ACTION constant is renamed,
     * existing rows holding the old name no longer match any constant.
     */
    @Column
    @Enumerated(EnumType.STRING)
    private STOCK_MOVEMENT_ACTION stockMovementAction;

    @Column
    private Double quantity;

    @Column
    private LocalDateTime timestamp;

    /**
     * The entity is created with new and receives no injection, so the service is fetched here
     * through ApplicationContextUtils. The timestamp text must be an ISO-8601 local date-time,
     * otherwise LocalDateTime.parse throws DateTimeParseException, and null text throws
     * NullPointerException.
     */
    public StockMovementLogItem(StockMovementLogItemDTO sml) {
        id = sml.getId();
        StockItemService stockItemService = ApplicationContextUtils.getApplicationContext().getBean(StockItemService.class);
        stockItem = stockItemService.findById(sml.getStockItemId());
        stockMovementAction = sml.getStockMovementAction();
        quantity = sml.getQuantity();
        timestamp = LocalDateTime.parse(sml.getTimestamp());
    }

    public String getId() {
        return id;
    }

    public StockItem getStockItem() {
        return stockItem;
    }

    public STOCK_MOVEMENT_ACTION getStockMovementAction() {
        return stockMovementAction;
    }

    public Double getQuantity() {
        return quantity;
    }

    public LocalDateTime getTimestamp() {
        return timestamp;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public void setStockItem(final StockItem stockItem) {
        this.stockItem = stockItem;
    }

    public void setStockMovementAction(final STOCK_MOVEMENT_ACTION stockMovementAction) {
        this.stockMovementAction = stockMovementAction;
    }

    public void setQuantity(final Double quantity) {
        this.quantity = quantity;
    }

    public void setTimestamp(final LocalDateTime timestamp) {
        this.timestamp = timestamp;
    }

    public StockMovementLogItem() {
    }

    public StockMovementLogItem(final String id, final StockItem stockItem,
            final STOCK_MOVEMENT_ACTION stockMovementAction, final Double quantity, final LocalDateTime timestamp) {
        this.id = id;
        this.stockItem = stockItem;
        this.stockMovementAction = stockMovementAction;
        this.quantity = quantity;
        this.timestamp = timestamp;
    }
}
