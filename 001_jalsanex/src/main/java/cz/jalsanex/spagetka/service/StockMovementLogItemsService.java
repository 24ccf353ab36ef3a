/*
 * Wraps the stock-movement log repository with plain CRUD pass-throughs, date-window queries and a
 * helper that records one movement. The two one-sided window queries both call
 * findAllInDateTimeFrame, filling the open end with either the current time or a fixed start
 * instant.
 */
package cz.jalsanex.spagetka.service;

import cz.jalsanex.spagetka.models.StockItem;
import cz.jalsanex.spagetka.models.StockMovementLogItem;
import cz.jalsanex.spagetka.models.enums.STOCK_MOVEMENT_ACTION;
import cz.jalsanex.spagetka.repository.StockMovementLogItemsRepository;

import java.time.LocalDateTime;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class StockMovementLogItemsService {

    @Autowired
    private StockMovementLogItemsRepository stockMovementLogItemsRepository;

    public void saveAll(List<StockMovementLogItem> items) {
        stockMovementLogItemsRepository.saveAll(items);
    }
    public List<StockMovementLogItem> findAll(){
        return stockMovementLogItemsRepository.findAll();
    }

    public StockMovementLogItem findById(String id) {
        // Optional.get() throws NoSuchElementException when no row has this id, so callers that
        // may miss should check existsById first.
        return stockMovementLogItemsRepository.findById(id).get();
    }

    public void save(StockMovementLogItem items) {
        stockMovementLogItemsRepository.save(items);
    }

    public boolean existsById(String id){
        return stockMovementLogItemsRepository.existsById(id);
    }

    public void deleteById(String id) {
        stockMovementLogItemsRepository.deleteById(id);
    }

    public List<StockMovementLogItem> findAllFromDateTime(LocalDateTime fromDateTime){
        // The upper bound is taken when this method is called, so the window ends at the moment of
        // the call.
        return findAllInDateTimeFrame(fromDateTime, LocalDateTime.now());
    }

    public List<StockMovementLogItem> findAllToDateTime(LocalDateTime toDateTime){
        return findAllInDateTimeFrame(LocalDateTime.parse("2024-01-01T00:00:00"), toDateTime);
    }

    public List<StockMovementLogItem> findAllInDateTimeFrame(LocalDateTime fromDateTime, LocalDateTime toDateTime){
        return stockMovementLogItemsRepository.findStockMovementsBetweenDateTimes(fromDateTime, toDateTime);
    }

    /**
     * Builds a fresh log entry with no id set, stamps it with the current time and saves it
     * through this service's save method.
     */
    public void createUsedStockMovementForStockItem(StockItem stockItem, Double quantity, STOCK_MOVEMENT_ACTION action) {
        StockMovementLogItem stockItemMovement = new StockMovementLogItem();
        stockItemMovement.setStockMovementAction(action);
        stockItemMovement.setQuantity(quantity);
        stockItemMovement.setStockItem(stockItem);
        stockItemMovement.setTimestamp(LocalDateTime.now());
        save(stockItemMovement);
    }

}
