/*
 * Spring Data JPA repository for Ingredient entities keyed by String ids.
 */
package cz.jalsanex.spagetka.repository;

import cz.jalsanex.spagetka.models.Ingredient;

import org.springframework.data.jpa.repository.JpaRepository;

public interface IngredientRepository extends JpaRepository<Ingredient, String> {
}
