/*
 * Spring Data JPA repository for OrderItem entities keyed by String.
 */
package cz.jalsanex.spagetka.repository;

import cz.jalsanex.spagetka.models.OrderItem;

import org.springframework.data.jpa.repository.JpaRepository;

public interface OrderItemRepository extends JpaRepository<OrderItem, String> {


}
