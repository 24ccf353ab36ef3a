/*
 * Spring service over the inventory check report item repository, adding time-window queries on
 * top of plain saves, lookups and deletes. Open-ended queries are turned into a closed window: a
 * missing upper bound becomes the current time and a missing lower bound becomes a fixed constant.
 * Each variant then calls the matching repository query, either for all items or for the non-zero
 * ones.
 */
package cz.jalsanex.spagetka.service;

import cz.jalsanex.spagetka.models.InventoryCheckReportItem;
import cz.jalsanex.spagetka.repository.InventoryCheckReportsItemsRepository;

import jakarta.persistence.EntityNotFoundException;

import java.time.LocalDateTime;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class InventoryCheckReportItemsService {
    @Autowired
    private InventoryCheckReportsItemsRepository inventoryCheckReportsItemsRepository;

    public void saveAll(List<InventoryCheckReportItem> items) {
        inventoryCheckReportsItemsRepository.saveAll(items);
    }

    public List<InventoryCheckReportItem> findAll() {
        return inventoryCheckReportsItemsRepository.findAll();
    }

    public List<InventoryCheckReportItem> findAllNonZero() {
        return inventoryCheckReportsItemsRepository.findAllNonZero();
    }

    /**
     * Unknown ids raise EntityNotFoundException naming the id; deleteById uses the same presence
     * check and message.
     */
    public InventoryCheckReportItem findById(String id) {
        if (inventoryCheckReportsItemsRepository.findById(id).isPresent()) {
            return inventoryCheckReportsItemsRepository.findById(id).get();
        } else {
            throw new EntityNotFoundException("[InventoryCheckReportItemsService] - InventoryCheckReportItem with ID: " + id + "was not found. (E-154)");
        }
    }

    public void save(InventoryCheckReportItem item) {
        inventoryCheckReportsItemsRepository.save(item);
    }

    public boolean existsById(String id) {
        return inventoryCheckReportsItemsRepository.existsById(id);
    }

    public void deleteById(String id) {
        if (inventoryCheckReportsItemsRepository.findById(id).isPresent()) {
            inventoryCheckReportsItemsRepository.deleteById(id);
        } else {
            throw new EntityNotFoundException("[InventoryCheckReportItemsService] - InventoryCheckReportItem with ID: " + id + "was not found. (E-154)");
        }
    }

    /**
     * The current time is read at call time, so two calls a moment apart can return different
     * results as new items arrive.
     */
    public List<InventoryCheckReportItem> findAllFromDateTime(LocalDateTime fromDateTime) {
        return findAllInDateTimeFrame(fromDateTime, LocalDateTime.now());
    }

    public List<InventoryCheckReportItem> findAllToDateTime(LocalDateTime toDateTime) {
        // The lower bound is a constant parsed on each call; items stamped before it are never
        // returned by this method or its non-zero counterpart.
        return findAllInDateTimeFrame(LocalDateTime.parse("2024-01-01T00:00:00"), toDateTime);
    }

    /**
     * Both bounds go to the repository unchanged; nothing here checks that fromDateTime is not
     * after toDateTime, or rejects null.
     */
    public List<InventoryCheckReportItem> findAllInDateTimeFrame(LocalDateTime fromDateTime, LocalDateTime toDateTime) {
        return inventoryCheckReportsItemsRepository.findInventoryCheckItemsBetweenDateTimes(fromDateTime, toDateTime);
    }

    public List<InventoryCheckReportItem> findAllNonZeroFromDateTime(LocalDateTime fromDateTime) {
        return findAllNonZeroInDateTimeFrame(fromDateTime, LocalDateTime.now());
    }

    public List<InventoryCheckReportItem> findAllNonZeroToDateTime(LocalDateTime toDateTime) {
        return findAllNonZeroInDateTimeFrame(LocalDateTime.parse("2024-01-01T00:00:00"), toDateTime);
    }

    /**
     * Uses the same window handling as findAllInDateTimeFrame, but goes through the repository's
     * separate non-zero query.
     */
    public List<InventoryCheckReportItem> findAllNonZeroInDateTimeFrame(LocalDateTime fromDateTime, LocalDateTime toDateTime) {
        return inventoryCheckReportsItemsRepository.findAllNonZeroBetweenDates(fromDateTime, toDateTime);
    }
}
