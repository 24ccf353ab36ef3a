/*
 * Spring component that builds a ProductsGroup from its DTO. It resolves the DTO's product ids
 * through ProductService and pairs the resulting products with the group's id and title.
 */
package cz.jalsanex.spagetka.factory;

import cz.jalsanex.spagetka.DTO.ProductsGroupDTO;
import cz.jalsanex.spagetka.models.Product;
import cz.jalsanex.spagetka.models.ProductsGroup;
import cz.jalsanex.spagetka.service.ProductService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ProductsGroupFactory {

    private ProductService productService;


    public ProductsGroup create(ProductsGroupDTO dto){
        // Any exception that getProductsOrThrow raises is not caught here, so no group is built in
        // that case.
        List<Product> products = productService.getProductsOrThrow(dto.getProductIds());
        return new ProductsGroup(dto.getId(), dto.getTitle(), products);
    }

    /**
     * ProductService arrives by setter injection and must be set before create is called.
     */
    @Autowired
    public void setProductService(ProductService productService) {
        this.productService = productService;
    }
}
