/*
 * Spring Data JPA repository for StockItem entities whose derived queries pick stock by
 * ingredient, QR code, location or remaining quantity.
 */
package cz.jalsanex.spagetka.repository;

import cz.jalsanex.spagetka.models.StockItem;

import java.time.LocalDate;
import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

public interface StockItemRepository extends JpaRepository<StockItem, String> {

    // Returns first not expired StockItem for a
    // requested ingredient where quantity is sufficient
    Optional<StockItem> findFirstByIngredientIdAndQuantityGreaterThanEqualAndExpirationDateAfterOrderByExpirationDateAsc(
            String ingredientId,
            double quantity,
            LocalDate expirationDate);

    /**
     * Spring Data parses each query from the method name, so renaming a method changes or breaks
     * its query.
     */
    List<StockItem> findByQrcode(String qrcode);

    /**
     * Answers whether a match exists without returning the matching rows.
     */
    boolean existsByQrcodeAndLocation(String qrcode, String location);

    List<StockItem> findByQrcodeAndLocation(String qrcode, String location);

    List<StockItem> findByLocation(String location);

    /**
     * Strictly greater, so passing 0 returns only items with a positive quantity and leaves out
     * empty ones.
     */
    List<StockItem> findByQuantityGreaterThan(double quantity);

}
