/*
 * Spring component that loads test data: each load method reads its own JSON resource from the
 * classpath through ResourceHelper and maps it with Jackson onto a MockData object. The four
 * loaders differ only in the resource path (customer, cashier, cook and order status). The data
 * services are injected as fields alongside, and ResourceHelper arrives through setter injection.
 */
package cz.jalsanex.spagetka.utils;

import com.fasterxml.jackson.databind.ObjectMapper;

import cz.jalsanex.spagetka.models.MockData;
import cz.jalsanex.spagetka.service.CategoryService;
import cz.jalsanex.spagetka.service.IngredientService;
import cz.jalsanex.spagetka.service.MenuOptionService;
import cz.jalsanex.spagetka.service.OrderItemService;
import cz.jalsanex.spagetka.service.OrderService;
import cz.jalsanex.spagetka.service.ProductService;
import cz.jalsanex.spagetka.service.ProductsGroupService;
import cz.jalsanex.spagetka.service.RecipeStepService;
import cz.jalsanex.spagetka.service.StockItemService;
import cz.jalsanex.spagetka.service.StockMovementLogItemsService;
import cz.jalsanex.spagetka.service.UserService;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class MockDataHandler {
    /**
     * Services are injected straight into the fields, so they are only filled when Spring creates
     * the bean, not when the class is built with new.
     */
    @Autowired
    public CategoryService categoryService;
    @Autowired
    public ProductService productService;
    @Autowired
    public OrderItemService orderItemService;
    @Autowired
    public OrderService orderService;
    @Autowired
    public MenuOptionService menuOptionService;
    @Autowired
    public RecipeStepService recipeStepService;
    @Autowired
    public StockItemService stockItemService;
    @Autowired
    public IngredientService ingredientService;
    @Autowired
    private UserService userService;
    @Autowired
    public ProductsGroupService productsGroupService;
    @Autowired
    private StockMovementLogItemsService stockMovementLogItemsService;
    /**
     * Filled in by setResourceHelper; until Spring calls it, every load method fails with a
     * NullPointerException.
     */
    private ResourceHelper resourceHelper;

    /**
     * Each call makes a new ObjectMapper. readValue throws IOException on malformed JSON or on
     * content that cannot be mapped onto MockData, and by default Jackson closes the reader after
     * parsing. The reader uses the platform default charset.
     */
    public MockData loadCustomerMockData() throws IOException {
        InputStream resourceStream = resourceHelper.getResourceAsStream("/resources/mockDataCustomer.json");
        ObjectMapper mapper = new ObjectMapper();
        return mapper.readValue(new InputStreamReader(resourceStream), MockData.class);
    }
    /**
     * Same as the customer loader, reading the cashier data file.
     */
    public MockData loadCashierMockData() throws IOException {
        InputStream resourceStream = resourceHelper.getResourceAsStream("/resources/mockDataCashier.json");
        ObjectMapper mapper = new ObjectMapper();
        return mapper.readValue(new InputStreamReader(resourceStream), MockData.class);
    }
    /**
     * Same as the customer loader, reading the cook data file.
     */
    public MockData loadCookMockData() throws IOException {
        InputStream resourceStream = resourceHelper.getResourceAsStream("/resources/mockDataCook.json");
        ObjectMapper mapper = new ObjectMapper();
        return mapper.readValue(new InputStreamReader(resourceStream), MockData.class);
    }
    /**
     * Same as the customer loader, reading the order-status data file.
     */
    public MockData loadOrderStatusMockData() throws IOException {
        InputStream resourceStream = resourceHelper.getResourceAsStream("/resources/mockDataOrderStatus.json");
        ObjectMapper mapper = new ObjectMapper();
        return mapper.readValue(new InputStreamReader(resourceStream), MockData.class);
    }

    public void setupCustomerMockData() {

    }

    public void setupCashierMockData() {
    }

    public void setupCookMockData() {
    }

    public void setupOrderStatusMockData() {
    }

    public void addMockOrderForCook() {

    }

    public void addMockOrderForCashier() {

    }

    public void addUserToDB() {
    }

    /**
     * Setter injection; the load methods depend on it having run.
     */
    @Autowired
    public void setResourceHelper(ResourceHelper resourceHelper) {
        this.resourceHelper = resourceHelper;
    }

}
