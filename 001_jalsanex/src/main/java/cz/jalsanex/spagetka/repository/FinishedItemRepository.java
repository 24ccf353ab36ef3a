/*
 * Spring Data JPA repository giving CRUD, paging and sorting for FinishedItem entities keyed by
 * String ids.
 */
package cz.jalsanex.spagetka.repository;

import cz.jalsanex.spagetka.models.FinishedItem;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface FinishedItemRepository extends JpaRepository<FinishedItem, String> {
}
