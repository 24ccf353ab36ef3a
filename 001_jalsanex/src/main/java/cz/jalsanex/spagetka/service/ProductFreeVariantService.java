/*
 * Wraps ProductFreeVariantRepository to save, list, look up and delete free variants, and builds
 * new ones from partner DTOs through ProductFreeVariantFactory. Lookups and deletes by id throw
 * EntityNotFoundException with code E-154 when the id is absent, instead of returning null or
 * doing nothing.
 */
package cz.jalsanex.spagetka.service;

import cz.jalsanex.spagetka.DTO.ProductFreeVariantDTO;
import cz.jalsanex.spagetka.factory.ProductFreeVariantFactory;
import cz.jalsanex.spagetka.models.ProductFreeVariant;
import cz.jalsanex.spagetka.repository.ProductFreeVariantRepository;

import jakarta.persistence.EntityNotFoundException;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Service for handling product free variants.
 */
@Service
public class ProductFreeVariantService {

    @Autowired
    private ProductFreeVariantRepository productFreeVariantRepository;

    private ProductFreeVariantFactory productFreeVariantFactory;

    public void saveAll(List<ProductFreeVariant> productFreeVariants) {
        productFreeVariantRepository.saveAll(productFreeVariants);
    }

    public List<ProductFreeVariant> findAll() {
        return productFreeVariantRepository.findAll();
    }

    public ProductFreeVariant findById(String id) {
        // The repository is queried twice: once for the presence check and once to read the value.
        if (productFreeVariantRepository.findById(id).isPresent()) {
            return productFreeVariantRepository.findById(id).get();
        } else {
            throw new EntityNotFoundException("[ProductFreeVariantService] - ProductFreeVariant with ID: " + id + " was not found. (E-154)");
        }
    }

    public List<ProductFreeVariant> findByIdIn(List<String> ids) {
        return productFreeVariantRepository.findByIdIn(ids);
    }

    public ProductFreeVariant createFromExternalDTO(ProductFreeVariantDTO dto) {

        return productFreeVariantFactory.create(dto, true);
    }

    public void save(ProductFreeVariant productFreeVariant) {
        productFreeVariantRepository.save(productFreeVariant);
    }

    public void deleteById(String id) {
        // Checking first turns a missing id into EntityNotFoundException instead of passing it on
        // to deleteById.
        if (productFreeVariantRepository.findById(id).isPresent()) {
            productFreeVariantRepository.deleteById(id);
        } else {
            throw new EntityNotFoundException("[ProductFreeVariantService] - ProductFreeVariant with ID: " + id + " was not found. (E-154)");
        }
    }

    @Autowired
    public void setProductFreeVariantFactory(ProductFreeVariantFactory productFreeVariantFactory) {
        this.productFreeVariantFactory = productFreeVariantFactory;
    }

}
