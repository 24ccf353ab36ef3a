/*
 * Passes ProductsGroup reads and writes straight to ProductsGroupRepository, and builds new groups
 * from ProductsGroupDTO through ProductsGroupFactory; Spring field-injects both. Only findById and
 * deleteById add behaviour: the first throws NoSuchElementException for an unknown ID, the second
 * throws EntityNotFoundException.
 */
package cz.jalsanex.spagetka.service;

import cz.jalsanex.spagetka.DTO.ProductsGroupDTO;
import cz.jalsanex.spagetka.factory.ProductsGroupFactory;
import cz.jalsanex.spagetka.models.ProductsGroup;
import cz.jalsanex.spagetka.repository.ProductsGroupRepository;

import jakarta.persistence.EntityNotFoundException;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ProductsGroupService {

    @Autowired
    private ProductsGroupRepository productsGroupRepository;
    @Autowired
    private ProductsGroupFactory productsGroupFactory;

    public void saveAll(List<ProductsGroup> productsGroups) {
        productsGroupRepository.saveAll(productsGroups);
    }

    public List<ProductsGroup> findAll() {
        return productsGroupRepository.findAll();
    }

    public boolean existsById(String id) {
        // Presence is judged from the Optional that findById returns.
        return productsGroupRepository.findById(id).isPresent();
    }

    public ProductsGroup findById(String id) {
        return productsGroupRepository.findById(id).get();
    }

    public void save(ProductsGroup productsGroup) {
        productsGroupRepository.save(productsGroup);
    }

    public void deleteById(String id) {
        if (productsGroupRepository.findById(id).isPresent()) {
            productsGroupRepository.deleteById(id);
        } else {
            throw new EntityNotFoundException(
                    "[AdditionalProductsGroupService] - Group with ID: " + id + "was not found. (E-154)");
        }
    }

    /**
     * Returns whatever the factory builds; this method does not save the result itself, so call
     * save to persist it.
     */
    public ProductsGroup create(ProductsGroupDTO dto) {
        return productsGroupFactory.create(dto);
    }

}
