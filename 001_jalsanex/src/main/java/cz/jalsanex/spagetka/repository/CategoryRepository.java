/*
 * Spring Data JPA repository for Category entities keyed by Integer.
 */
package cz.jalsanex.spagetka.repository;

import cz.jalsanex.spagetka.models.Category;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface CategoryRepository extends JpaRepository<Category, Integer> {

    /**
     * Derived query returning every category whose cookPosition equals the argument, or an empty
     * list when none match.
     */
    List<Category> findByCookPosition(int cookPosition);

}
