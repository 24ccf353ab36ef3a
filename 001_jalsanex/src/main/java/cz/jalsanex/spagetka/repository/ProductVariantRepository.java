/*
 * Spring Data JPA repository for ProductVariant entities keyed by String.
 */
package cz.jalsanex.spagetka.repository;

import cz.jalsanex.spagetka.models.ProductVariant;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface ProductVariantRepository extends JpaRepository<ProductVariant, String> {
    /**
     * Derived query that walks the products association and returns the variants linked to a
     * product with the given id.
     */
    List<ProductVariant> findByProductsId(String productId);

}
