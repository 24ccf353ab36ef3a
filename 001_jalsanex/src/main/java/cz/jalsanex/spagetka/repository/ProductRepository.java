/*
 * Spring Data JPA access to Product entities keyed by String, with filters on category and the
 * enabled flag.
 */
package cz.jalsanex.spagetka.repository;

import cz.jalsanex.spagetka.models.Product;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.transaction.annotation.Transactional;

public interface ProductRepository extends JpaRepository<Product, String> {
    List<Product> findByCategory(int category);

    List<Product> findByIdIn(List<String> ids);

    List<Product> findByEnabled(boolean enabled);

    List<Product> findByEnabledAndCategory(boolean enabled, int category);

    /**
     * Bulk update that clears ingredients on every product in one statement; it joins an active
     * transaction or starts its own when none is active.
     */
    @Transactional
    @Modifying
    @Query("UPDATE Product p SET p.ingredients = NULL")
    void removeAllCompositionItemsFromProducts();

}
