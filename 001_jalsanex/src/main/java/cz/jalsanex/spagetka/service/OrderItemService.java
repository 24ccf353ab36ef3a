/*
 * Spring service exposing only bulk save and list-all for order items, both passed straight to the
 * repository with no checks.
 */
package cz.jalsanex.spagetka.service;

import cz.jalsanex.spagetka.models.OrderItem;
import cz.jalsanex.spagetka.repository.OrderItemRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OrderItemService {

    @Autowired
    private OrderItemRepository orderItemRepository;

    public void saveAll(List<OrderItem> orderItems) {
        orderItemRepository.saveAll(orderItems);
    }

    public List<OrderItem> findAll() {
        return orderItemRepository.findAll();
    }
}
