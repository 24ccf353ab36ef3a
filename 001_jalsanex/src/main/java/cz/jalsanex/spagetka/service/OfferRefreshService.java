/*
 * Loads the current offer from four services and checks it in a separate step. loadFreshOffer
 * makes no check of its own, so an offer is only validated when it is passed to assertUsable.
 */
package cz.jalsanex.spagetka.service;

import cz.jalsanex.spagetka.models.config.CurrentOffer;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Builds a fresh {@link CurrentOffer} from the local database (categories,
 * menu options, products and product groups).
 */
@Service
public class OfferRefreshService {

    @Autowired
    private CategoryService categoryService;

    @Autowired
    private MenuOptionService menuOptionService;

    @Autowired
    private ProductService productService;

    @Autowired
    private ProductsGroupService productsGroupService;

    /**
     * Each list is exactly what that service's findAll returns, with no filtering here.
     */
    public CurrentOffer loadFreshOffer() {
        CurrentOffer offer = new CurrentOffer();
        offer.setCategories(categoryService.findAll());
        offer.setMenuOptions(menuOptionService.findAll());
        offer.setProducts(productService.findAll());
        offer.setProductsGroups(productsGroupService.findAll());
        return offer;
    }

    /**
     * Throws when the loaded offer is missing or has no categories or no
     * products.
     */
    public void assertUsable(CurrentOffer offer) {
        if (offer == null) {
            throw new IllegalStateException("Offer reload produced no offer at all.");
        }
        // Null and empty lists both fail. Menu options and product groups are not checked, so an
        // offer lacking them still passes.
        if (offer.getCategories() == null || offer.getCategories().isEmpty()) {
            throw new IllegalStateException("Offer reload produced no categories — treating as a failed load.");
        }
        if (offer.getProducts() == null || offer.getProducts().isEmpty()) {
            throw new IllegalStateException("Offer reload produced no products — treating as a failed load.");
        }
    }
}
