/*
 * Spring Data JPA repository for ProductFreeVariant entities keyed by String.
 */
package cz.jalsanex.spagetka.repository;

import cz.jalsanex.spagetka.models.ProductFreeVariant;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface ProductFreeVariantRepository extends JpaRepository<ProductFreeVariant, String> {
    /**
     * Returns the variants whose ids are in the list; ids without a matching row are simply absent
     * from the result.
     */
    List<ProductFreeVariant> findByIdIn(List<String> ids);

}
