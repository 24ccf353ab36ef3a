/*
 * Pairs a product with a PRODUCT_STATUS value in a plain holder that is not persisted; the
 * no-argument constructor leaves both fields null until the setters fill them.
 */
package cz.jalsanex.spagetka.models;

import cz.jalsanex.spagetka.models.enums.PRODUCT_STATUS;

public class ProductStatusItem {
    private PRODUCT_STATUS status;
    private Product product;

    public ProductStatusItem() {
    }

    public ProductStatusItem(PRODUCT_STATUS status, Product product) {
        this.status = status;
        this.product = product;
    }

    public PRODUCT_STATUS getStatus() {
        return status;
    }

    public Product getProduct() {
        return product;
    }

    public void setStatus(PRODUCT_STATUS status) {
        this.status = status;
    }

    public void setProduct(Product product) {
        this.product = product;
    }
}
