/*
 * Stores ProductVariant entities through ProductVariantRepository, and builds variants from a
 * Product through ProductVariantFactory, which Spring supplies via the setter at the end. Lookups
 * by ID use the repository's Optional: existById tests presence, findById throws when the ID is
 * absent, and deleteById refuses IDs that are not stored.
 */
package cz.jalsanex.spagetka.service;

import cz.jalsanex.spagetka.factory.ProductVariantFactory;
import cz.jalsanex.spagetka.models.Product;
import cz.jalsanex.spagetka.models.ProductVariant;
import cz.jalsanex.spagetka.repository.ProductVariantRepository;

import jakarta.persistence.EntityNotFoundException;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ProductVariantService {

    @Autowired
    private ProductVariantRepository productVariantRepository;
    /**
     * Injected by setProductVariantFactory; createFromProduct needs it to be set.
     */
    private ProductVariantFactory productVariantFactory;

    public void saveAll(List<ProductVariant> productVariants) {
        productVariantRepository.saveAll(productVariants);
    }

    public List<ProductVariant> findAll() {
        return productVariantRepository.findAll();
    }

    public boolean existById(String id) {
        return productVariantRepository.findById(id).isPresent();
    }

    public ProductVariant findById(String id) {
        // Optional.get throws NoSuchElementException for an unknown ID, so call existById first
        // when absence is expected.
        return productVariantRepository.findById(id).get();
    }

    public List<ProductVariant> findByProductId(String productId) {
        // Finds variants through the repository's products association, matching the given product
        // ID.
        return productVariantRepository.findByProductsId(productId);
    }

    public void save(ProductVariant productVariant) {
        productVariantRepository.save(productVariant);
    }

    /**
     * Checks that the variant exists before deleting it, so an unknown ID raises
     * EntityNotFoundException with the ID in its message.
     */
    public void deleteById(String id) {
        if (productVariantRepository.findById(id).isPresent()) {
            productVariantRepository.deleteById(id);
        } else {
            throw new EntityNotFoundException(
                    "[ProductVariantService] - Product Variant with ID: " + id + "was not found. (E-154)");
        }
    }

    /**
     * Nulls the ingredients of every stored variant and saves them all in one batch.
     */
    public void removeAllCompositionItemsFromProductVariants() {
        // Get all products
        List<ProductVariant> allProductVariants = productVariantRepository.findAll();

        // For each product, set the on's ingredients to null

        for (ProductVariant product : allProductVariants) {
            product.setIngredients(null);

        }

        // Save all products
        productVariantRepository.saveAll(allProductVariants);
    }

    public ProductVariant createFromProduct(Product product) {
        return productVariantFactory.create(product);
    }

    @Autowired
    public void setProductVariantFactory(ProductVariantFactory productVariantFactory) {
        this.productVariantFactory = productVariantFactory;
    }

}
