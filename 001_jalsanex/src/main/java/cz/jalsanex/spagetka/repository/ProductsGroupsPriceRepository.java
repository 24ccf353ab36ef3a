/*
 * Spring Data JPA repository that gives inherited CRUD access to ProductGroupsPrice entities keyed
 * by String id.
 */
package cz.jalsanex.spagetka.repository;

import cz.jalsanex.spagetka.models.ProductGroupsPrice;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface ProductsGroupsPriceRepository extends JpaRepository<ProductGroupsPrice, String> {

}
