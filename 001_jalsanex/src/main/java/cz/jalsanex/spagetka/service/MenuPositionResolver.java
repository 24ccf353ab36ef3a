/*
 * Holds zero-based display positions of products, variants and free variants, keyed by id, loaded
 * from ordering lists and then queried one id at a time. loadOrdering fills three maps shared with
 * the resolve methods, which return -1 for any id not loaded.
 */
package cz.jalsanex.spagetka.service;

import cz.jalsanex.spagetka.DTO.OrderingDTO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class MenuPositionResolver {

    private Map<String, Integer> productPositions = new HashMap<>();
    private Map<String, Integer> variantPositions = new HashMap<>();
    private Map<String, Integer> freeVariantPositions = new HashMap<>();

    public void loadOrdering(List<OrderingDTO> orderingDTOs) {
        for (OrderingDTO orderingDTO : orderingDTOs) {
            // Entries with any other item name are skipped, and a null item name throws
            // NullPointerException from the string switch. The maps are never cleared, so ids from
            // earlier loads stay.
            switch (orderingDTO.getItem()) {
                case "products":
                    fillMap(orderingDTO.getIds(), productPositions);
                    break;
                case "variants":
                    fillMap(orderingDTO.getIds(), variantPositions);
                    break;
                case "freevariants":
                    fillMap(orderingDTO.getIds(), freeVariantPositions);
                    break;
            }
        }
    }

    public int resolveProductPosition(String productId) {
        return productPositions.getOrDefault(productId, -1);
    }

    public int resolveProductVariantPosition(String productVariantId) {
        return variantPositions.getOrDefault(productVariantId, -1);
    }


    public int resolveProductFreeVariantPosition(String productFreeVariantId) {
        return freeVariantPositions.getOrDefault(productFreeVariantId, -1);
    }

    /**
     * A position is the index in the list: [a, b, a] maps b to 1 and a to 2, because the later
     * duplicate overwrites.
     */
    private void fillMap(List<String> elements, Map<String, Integer> productIdsAndPositionsMap) {
        int position = 0;
        for (String element : elements) {
            productIdsAndPositionsMap.put(element, position);
            position++;
        }
    }
}
