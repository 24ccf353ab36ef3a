/*
 * Spring Data JPA repository giving CRUD, paging and sorting for AddonCategory entities keyed by
 * String ids.
 */
package cz.jalsanex.spagetka.repository;

import cz.jalsanex.spagetka.models.AddonCategory;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface AddonCategoryRepository extends JpaRepository<AddonCategory, String> {
}
