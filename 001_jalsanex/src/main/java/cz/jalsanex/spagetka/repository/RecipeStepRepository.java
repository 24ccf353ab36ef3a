/*
 * JPA repository that gives inherited CRUD access to RecipeStep entities by String id.
 */
package cz.jalsanex.spagetka.repository;

import cz.jalsanex.spagetka.models.RecipeStep;

import org.springframework.data.jpa.repository.JpaRepository;

public interface RecipeStepRepository extends JpaRepository<RecipeStep, String> {

}
