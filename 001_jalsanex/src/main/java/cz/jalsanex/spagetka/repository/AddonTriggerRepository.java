/*
 * Spring Data JPA repository giving CRUD, paging and sorting for AddonTrigger entities keyed by
 * Integer ids.
 */
package cz.jalsanex.spagetka.repository;

import cz.jalsanex.spagetka.models.AddonTrigger;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface AddonTriggerRepository extends JpaRepository<AddonTrigger, Integer> {
}
