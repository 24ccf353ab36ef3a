/*
 * Manages stock items and deducts stock when products or variants are made.
 * useAllStockItemsForProduct and useAllStockItemsForProductVariant both pass a composition list to
 * a shared loop. That loop converts each composition quantity into stock units, picks the
 * soonest-expiring stock item with enough quantity, and hands it to useStockItemInRecipe.
 * useStockItemInRecipe first records a USED_IN_RECIPE movement through
 * StockMovementLogItemsService, then lowers and saves the item's quantity. createPastaStockItem
 * builds and stores a new item with a generated ID and a QR code built from the ingredient and the
 * expiration day.
 */
package cz.jalsanex.spagetka.service;

import cz.jalsanex.spagetka.models.CompositionItem;
import cz.jalsanex.spagetka.models.Ingredient;
import cz.jalsanex.spagetka.models.Product;
import cz.jalsanex.spagetka.models.ProductVariant;
import cz.jalsanex.spagetka.models.StockItem;
import cz.jalsanex.spagetka.models.enums.STOCK_MOVEMENT_ACTION;
import cz.jalsanex.spagetka.repository.StockItemRepository;
import cz.jalsanex.spagetka.utils.ValidationUtils;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class StockItemService {

    @Autowired
    private StockItemRepository stockItemRepository;
    @Autowired
    private StockMovementLogItemsService stockMovementLogItemsService;


    public void saveAll(List<StockItem> stockItems) {
        stockItemRepository.saveAll(stockItems);
    }

    public List<StockItem> findAll() {
        return stockItemRepository.findAll();
    }

    public List<StockItem> findAllWIthQuantityGreaterThan(double quantity) {
        return stockItemRepository.findByQuantityGreaterThan(quantity);
    }

    public StockItem findById(String id) {
        return stockItemRepository.findById(id).get();
    }

    public StockItem findByQrCode(String qrCode) {
        // The repository may return several items with the same QR code; only the first is used,
        // and null means there are none.
        return stockItemRepository.findByQrcode(qrCode).stream().findFirst().orElse(null);
    }

    public void save(StockItem stockItem) {
        stockItemRepository.save(stockItem);
    }

    public boolean existsById(String id) {
        return stockItemRepository.existsById(id);
    }

    public void deleteById(String id) {
        stockItemRepository.deleteById(id);
    }

    /**
     * Spring Data derives this query from the method name: same ingredient, quantity at least
     * minimumQuantity, expiration strictly after today, ordered by earliest expiration, first
     * result only. Items expiring today are therefore excluded, and null is returned when nothing
     * qualifies.
     */
    public StockItem findSoonestExpiringByIngredientId(String ingredientId, double minimumQuantity) {
        Optional<StockItem> optionalItem = stockItemRepository
                .findFirstByIngredientIdAndQuantityGreaterThanEqualAndExpirationDateAfterOrderByExpirationDateAsc(ingredientId, minimumQuantity, LocalDate.now());

        return optionalItem.orElse(null);
    }

    public boolean existsByQrCodeAndLocation(String qrCode, String location) {
        return stockItemRepository.existsByQrcodeAndLocation(qrCode, location);

    }

    public List<StockItem> findByQrCodeAndLocation(String qrCode, String location) {
        return stockItemRepository.findByQrcodeAndLocation(qrCode, location);

    }

    public List<StockItem> findByLocation(String location) {
        return stockItemRepository.findByLocation(location);
    }

    /**
     * The movement is logged before the null check, so it is recorded even when stockItem is null
     * and no stock changes. The new quantity is clamped at zero: using 3 from an item holding 2
     * stores 0.
     */
    public void useStockItemInRecipe(StockItem stockItem, Double quantity) {
        stockMovementLogItemsService.createUsedStockMovementForStockItem(stockItem, quantity, STOCK_MOVEMENT_ACTION.USED_IN_RECIPE);

        if (stockItem != null) {
            double newQuantity = stockItem.getQuantity() - quantity;
            if (newQuantity < 0) {
                System.out.println("WARNING: New quantity is lower than 0. Setting it to 0.");
                newQuantity = 0;
            }
            System.out.printf("Saving stock item: " + stockItem.getQrcode() + " with new quantity: " + newQuantity);
            stockItem.setQuantity(newQuantity);
            stockItemRepository.save(stockItem);
        }

    }

    /**
     * Creates and saves a new item at the fixed location sto-3-HS with a random UUID as its ID.
     * The QR code joins sti_, the ingredient ID and the expiration day formatted as yyyy-MM-dd,
     * and the time part of expirationDate is dropped. Two items for the same ingredient and day
     * therefore share a QR code.
     */
    public StockItem createPastaStockItem(Double quantity, Ingredient ingredient, LocalDateTime expirationDate) {
        DateTimeFormatter qrCodeDateFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");

        StockItem pastaStockItem = new StockItem();
        pastaStockItem.setId(UUID.randomUUID().toString());
        pastaStockItem.setQuantity(quantity);
        pastaStockItem.setIngredient(ingredient);
        pastaStockItem.setLocation("sto-3-HS");
        pastaStockItem.setExpirationDate(expirationDate.toLocalDate());
        pastaStockItem.setQrcode("sti_" + ingredient.getId() + "_" + expirationDate.format(qrCodeDateFormatter));
        this.save(pastaStockItem);
        return pastaStockItem;
    }

    public void useAllStockItemsForProduct(Product product) {
        System.out.println("Stocking out product: " + product.getName() + " : " + product.getId());
        useAllStockItemsForComposition(product.getIngredients());
    }

    public void useAllStockItemsForProductVariant(ProductVariant productVariant) {
        System.out.println("Stocking out product variant: " + productVariant.getName() + " : " + productVariant.getId());
        useAllStockItemsForComposition(productVariant.getIngredients());
    }

    private void useAllStockItemsForComposition(List<CompositionItem> ingredients) {
        // A product or variant with no ingredient list has nothing to stock out.
        if (ingredients == null) {
            return;
        }
        for (CompositionItem compositionItem : ingredients) {
            System.out.println("Processing composition item: " + compositionItem.getId());
            Ingredient ingredient = compositionItem.getIngredient();
            System.out.println("Ingredient being processed: " + ingredient.getName() + " : " + ingredient.getId());
            // The ingredient's alternative unit ratio scales the composition quantity into stock
            // units; a ratio that ValidationUtils.isDoubleNotNull rejects, or one equal to 0,
            // falls back to 1. Example: a composition quantity of 0.2 with ratio 5 stocks out 1.0,
            // and with ratio 0 it stays 0.2.
            double stockItemSize = ValidationUtils.isDoubleNotNull(ingredient.getAlternativeUnitRatio()) ? (ingredient.getAlternativeUnitRatio() != 0 ? ingredient.getAlternativeUnitRatio() : 1) : 1;
            System.out.println("Alternative ratio is: " + ingredient.getAlternativeUnitRatio() + " and effectively using: " + stockItemSize);
            double quantity = compositionItem.getQuantity() * stockItemSize;
            System.out.println("Composition Item quantity is: " + compositionItem.getQuantity() + " and calculated quantity to be stocked out is: " + quantity);
            StockItem stockItem = this.findSoonestExpiringByIngredientId(ingredient.getId(),quantity);
            if (stockItem != null) {
                System.out.println("Found soonest expiring stock item: " + stockItem.getQrcode() + " : " + stockItem.getId());
            } else {
                System.out.println("WARNING: No stock item found for ingredient: " + ingredient.getName() + " : " + ingredient.getId());
            }

            // Called even when no stock item was found, so the usage movement is still logged,
            // with a null item.
            useStockItemInRecipe(stockItem, quantity);
        }
    }

}
