/*
 * Spring Data JPA repository that gives inherited CRUD access to ReceiptItem entities keyed by
 * String id.
 */
package cz.jalsanex.spagetka.repository;

import cz.jalsanex.spagetka.models.ReceiptItem;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface ReceiptItemRepository extends JpaRepository<ReceiptItem, String> {

}
