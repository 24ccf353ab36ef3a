/*
 * Spring Data JPA repository that gives inherited CRUD access to CategoryColor entities keyed by
 * Integer.
 */
package cz.jalsanex.spagetka.repository.config;

import cz.jalsanex.spagetka.models.config.CategoryColor;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface CategoryColorRepository extends JpaRepository<CategoryColor, Integer> {

}
