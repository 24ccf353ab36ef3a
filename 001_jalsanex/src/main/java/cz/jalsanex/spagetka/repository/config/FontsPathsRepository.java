/*
 * Spring Data JPA repository that gives inherited CRUD access to FontPath entities keyed by
 * Integer.
 */
package cz.jalsanex.spagetka.repository.config;

import cz.jalsanex.spagetka.models.config.FontPath;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface FontsPathsRepository extends JpaRepository<FontPath, Integer> {

}
