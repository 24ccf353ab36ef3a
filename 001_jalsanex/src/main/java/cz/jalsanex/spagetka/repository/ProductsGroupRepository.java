/*
 * Spring Data JPA repository giving CRUD, paging and sorting for ProductsGroup entities keyed by
 * String ids.
 */
package cz.jalsanex.spagetka.repository;

import cz.jalsanex.spagetka.models.ProductsGroup;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface ProductsGroupRepository extends JpaRepository<ProductsGroup, String> {
}
