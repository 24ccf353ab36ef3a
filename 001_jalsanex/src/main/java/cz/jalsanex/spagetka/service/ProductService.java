/*
 * Queries, saves, creates and deletes Product entities using ProductRepository and ProductFactory.
 * Every list-returning lookup passes through sortByPositionInMenu, which sorts the repository's
 * list in place with ProductPositionInMenuComparator. getProductsOrThrow builds on findByIdIn to
 * reject requests that name unknown IDs. The repository is field-injected, while the factory
 * arrives through the setter at the end, so the create methods rely on Spring having called that
 * setter.
 */
package cz.jalsanex.spagetka.service;

import cz.jalsanex.spagetka.DTO.ProductDTO;
import cz.jalsanex.spagetka.factory.ProductFactory;
import cz.jalsanex.spagetka.models.Product;
import cz.jalsanex.spagetka.models.ProductVariant;
import cz.jalsanex.spagetka.repository.ProductRepository;

import java.security.InvalidParameterException;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ProductService {

    private static final Logger log = LoggerFactory.getLogger(ProductService.class);
    @Autowired
    private ProductRepository productRepository;
    /**
     * Set only by setProductFactory; it stays null when the class is built outside Spring, and
     * every create method dereferences it.
     */
    private ProductFactory productFactory;

    public List<Product> findEnabledByCategory(int category) {
        List<Product> enables = productRepository.findByEnabledAndCategory(true, category);
        return sortByPositionInMenu(enables) ;
    }

    /**
     * Saves products one at a time. A product whose ID is not yet stored is only reported on
     * standard output and is still passed to save.
     */
    public void saveAll(List<Product> products) {
        for (Product product : products) {
            System.out.println("Saving product: " + product.getId() + " - " + product.getName());

            if (!productRepository.existsById(product.getId())) {
                System.out.println("Product with ID " + product.getId() + " does not exist in DB!");
            }

            productRepository.save(product); // Hibernate detekuje změny
        }
    }

    /**
     * The factory builds a new Product from the given one, and the variant is attached to that new
     * instance, not to the argument.
     */
    public Product createProductFromProductAndVariant(Product product, ProductVariant variant) {

        Product p = productFactory.create(product);
            p.addVariant(variant);

        return p;
    }

    /**
     * The only difference from createProductFromExternalDTO is the flag passed to the factory:
     * false here, true there.
     */
    public Product createProductFromDTO(ProductDTO dto) {
        return productFactory.create(dto,false);
    }

    public Product createProductFromExternalDTO(ProductDTO dto) {
        return productFactory.create(dto,true);
    }

    public Product createProductFromExternalProductVariant(ProductVariant productVariant, Product originalProduct) {
        return productFactory.create(productVariant, originalProduct, true);
    }

    public Product findById(String id) {
        // Optional.get throws NoSuchElementException when no product has this ID.
        return productRepository.findById(id).get();
    }

    public List<Product> findByIdIn(List<String> ids) {
        List<Product> products = productRepository.findByIdIn(ids );
        return sortByPositionInMenu(products);
    }

    public List<Product> findAll() {

        List<Product> products = productRepository.findAll();
        return sortByPositionInMenu(products);
    }

    /**
     * Compares the number of products found with the number of distinct requested IDs, so a
     * repeated ID does not count as missing. Example: IDs [a, a, b] with only a stored gives 1
     * found against 2 distinct, and missingIds becomes [b].
     */
    public List<Product> getProductsOrThrow(List<String> productIds) {
        List<Product> products = findByIdIn(productIds);
        // Throw an error if some IDs are invalid or missing
        if (products.size() != productIds.stream().distinct().count()) {
            Set<String> foundIds = products.stream()
                    .map(Product::getId)
                    .collect(Collectors.toSet());
            List<String> missingIds = productIds.stream()
                    .filter(id -> !foundIds.contains(id))
                    .toList();

            log.error("Products not found: {}", missingIds);
            throw new InvalidParameterException("Products not found for IDs: "
                    + missingIds);
        }

        return products;
    }

    public void save(Product product) {
        productRepository.save(product);
    }

    public boolean existsById(String id) {
        return productRepository.existsById(id);
    }

    public void deleteById(String id) {
        productRepository.deleteById(id);
    }

    /**
     * Clears the ingredient list of every product, then writes all of them back in one saveAll
     * call.
     */
    public void removeAllCompositionItemsFromProducts() {
        // Get all products
        List<Product> allProducts = productRepository.findAll();

        // For each product, set the on's ingredients to null

        for (Product product : allProducts) {
            product.setIngredients(null);

        }

        // Save all products
        productRepository.saveAll(allProducts);
    }

    /**
     * Sorts the given list in place and returns that same list, so the caller's list is reordered
     * and must be mutable.
     */
    public List<Product> sortByPositionInMenu(List<Product> products) {
        products.sort(new ProductPositionInMenuComparator());

        return products;
    }

    /**
     * Orders by positionInMenu ascending, except that -1 sorts after every other value and two -1
     * entries compare equal. Example: positions [3, -1, 1] sort to [1, 3, -1].
     */
    public static class ProductPositionInMenuComparator implements Comparator<Product> {

        public ProductPositionInMenuComparator() {
        }

        @Override
        public int compare(Product o1, Product o2) {
            int p1 = o1.getPositionInMenu();
            int p2 = o2.getPositionInMenu();
            if ((p1 == -1) && (p2 == -1)) {
                return 0;
            }

            if (p1 == -1) {
                return 1;
            }
            if (p2 == -1) {
                return -1;
            }
            return Integer.compare(p1, p2);

        }
    }

    @Autowired
    public void setProductFactory(ProductFactory productFactory) {
        this.productFactory = productFactory;
    }

}
