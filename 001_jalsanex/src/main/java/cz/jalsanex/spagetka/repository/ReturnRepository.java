/*
 * JPA repository that gives inherited CRUD access to Return entities by String id.
 */
package cz.jalsanex.spagetka.repository;

import cz.jalsanex.spagetka.models.Return;

import org.springframework.data.jpa.repository.JpaRepository;

public interface ReturnRepository extends JpaRepository<Return, String> {
}
