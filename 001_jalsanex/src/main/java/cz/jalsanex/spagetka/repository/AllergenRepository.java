/*
 * Spring Data JPA repository giving CRUD, paging and sorting for Allergen entities keyed by
 * Integer ids.
 */
package cz.jalsanex.spagetka.repository;

import cz.jalsanex.spagetka.models.Allergen;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface AllergenRepository extends JpaRepository<Allergen, Integer> {
}
