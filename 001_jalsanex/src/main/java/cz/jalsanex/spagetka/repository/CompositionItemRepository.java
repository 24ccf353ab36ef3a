/*
 * Spring Data JPA repository giving CRUD, paging and sorting for CompositionItem entities keyed by
 * String ids.
 */
package cz.jalsanex.spagetka.repository;

import cz.jalsanex.spagetka.models.CompositionItem;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface CompositionItemRepository extends JpaRepository<CompositionItem, String> {
}
