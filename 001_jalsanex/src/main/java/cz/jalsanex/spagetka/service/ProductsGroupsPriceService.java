/*
 * Handles ProductGroupsPrice entities through ProductsGroupsPriceRepository: bulk and single
 * saves, listing, presence checks and lookups by ID. findById throws NoSuchElementException via
 * Optional.get when the ID is unknown, and deleteById checks the ID first, throwing
 * EntityNotFoundException instead of deleting.
 */
package cz.jalsanex.spagetka.service;

import cz.jalsanex.spagetka.models.ProductGroupsPrice;
import cz.jalsanex.spagetka.repository.ProductsGroupsPriceRepository;

import jakarta.persistence.EntityNotFoundException;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ProductsGroupsPriceService {

    @Autowired
    private ProductsGroupsPriceRepository productsGroupsPriceRepository;

    public void saveAll(List<ProductGroupsPrice> productGroupsPrices) {
        productsGroupsPriceRepository.saveAll(productGroupsPrices);
    }

    public List<ProductGroupsPrice> findAll() {
        return productsGroupsPriceRepository.findAll();
    }

    public boolean existsById(String id) {
        return productsGroupsPriceRepository.findById(id).isPresent();
    }

    public ProductGroupsPrice findById(String id) {
        return productsGroupsPriceRepository.findById(id).get();
    }

    public void save(ProductGroupsPrice productGroupsPrice) {
        productsGroupsPriceRepository.save(productGroupsPrice);
    }

    /**
     * Deletes only after findById confirms the entry exists; otherwise the exception message
     * carries the missing ID.
     */
    public void deleteById(String id) {
        if (productsGroupsPriceRepository.findById(id).isPresent()) {
            productsGroupsPriceRepository.deleteById(id);
        } else {
            throw new EntityNotFoundException(
                    "[ProductsGroupsPriceService] - Group with ID: " + id + "was not found. (E-154)");
        }
    }

}
