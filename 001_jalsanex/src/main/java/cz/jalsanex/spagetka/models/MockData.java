/*
 * Holds sample data bound from JSON with Jackson. Categories, products, ingredients and users are
 * bound straight into model lists, while orders, order items, product groups, menu options, recipe
 * steps, stock items and stock movements are bound as DTO lists under the keys in the annotations.
 * The converting getters walk a DTO list and build one model object per entry, in list order.
 * Product groups go through ProductsGroupService instead, so that service must be supplied before
 * getProductGroups runs on a non-empty list.
 */
package cz.jalsanex.spagetka.models;

import com.fasterxml.jackson.annotation.JsonProperty;

import cz.jalsanex.spagetka.DTO.MenuOptionDTO;
import cz.jalsanex.spagetka.DTO.OrderDTO;
import cz.jalsanex.spagetka.DTO.OrderItemDTO;
import cz.jalsanex.spagetka.DTO.ProductsGroupDTO;
import cz.jalsanex.spagetka.DTO.RecipeStepDTO;
import cz.jalsanex.spagetka.DTO.StockItemDTO;
import cz.jalsanex.spagetka.DTO.StockMovementLogItemDTO;
import cz.jalsanex.spagetka.service.ProductsGroupService;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class MockData {

    @JsonProperty
    public List<Category> categories = new ArrayList<Category>();

    @JsonProperty
    public List<Product> products = new ArrayList<Product>();

    /**
     * The JSON key "orderItems" differs from the field name, so renaming the field is safe but
     * changing the annotation value changes the expected input format.
     */
    @JsonProperty("orderItems")
    public List<OrderItemDTO> orderItemsDTOS = new ArrayList<OrderItemDTO>();

    @JsonProperty
    public List<Ingredient> ingredients = new ArrayList<Ingredient>();

    @JsonProperty("orders")
    public List<OrderDTO> orderDTOS = new ArrayList<OrderDTO>();

    @JsonProperty("productsGroups")
    public List<ProductsGroupDTO> productsGroupDTOS = new ArrayList<ProductsGroupDTO>();

    @JsonProperty("menuOptions")
    public List<MenuOptionDTO> menuOptionDTOS = new ArrayList<MenuOptionDTO>();

    @JsonProperty("recipeSteps")
    public List<RecipeStepDTO> recipeStepDTOS = new ArrayList<RecipeStepDTO>();

    @JsonProperty("stockItems")
    public List<StockItemDTO> stockItemDTOS = new ArrayList<StockItemDTO>();

    @JsonProperty("users")
    public List<User> users = new ArrayList<User>();

    @JsonProperty("stockItemsMovements")
    public List<StockMovementLogItemDTO> stockItemsMovementsDTOS = new ArrayList<StockMovementLogItemDTO>();

    /**
     * Only getProductGroups uses this. It can be supplied by the full constructor or
     * setProductsGroupService as well as by injection.
     */
    @Autowired
    private ProductsGroupService productsGroupService;

    /**
     * Builds a new list on every call, one Order per DTO in the same order, so two DTOs give a
     * two-element list. If orderDTOS was set to null, the loop throws NullPointerException.
     */
    public List<Order> getOrders() {
        ArrayList<Order> ret = new ArrayList<Order>();

        for (OrderDTO dto : orderDTOS) {
            Order order = new Order(dto);
            ret.add(order);

        }

        return ret;
    }


    /**
     * Each call invokes productsGroupService.create once per DTO again. An empty DTO list returns
     * an empty list without touching the service.
     */
    public List<ProductsGroup> getProductGroups() {
        ArrayList<ProductsGroup> ret = new ArrayList<ProductsGroup>();

        for (ProductsGroupDTO dto : productsGroupDTOS) {
            // Throws NullPointerException here if no service was set and the list has at least one
            // entry.
            ProductsGroup productsGroup = productsGroupService.create(dto);

            ret.add(productsGroup);

        }

        return ret;
    }


    /**
     * Same pattern as getOrders: a fresh list, one MenuOption per DTO, input order kept.
     */
    public List<MenuOption> getMenuOptions() {
        ArrayList<MenuOption> ret = new ArrayList<MenuOption>();

        for (MenuOptionDTO dto : menuOptionDTOS) {
            MenuOption menuOption = new MenuOption(dto);
            ret.add(menuOption);
        }

        return ret;
    }

    /**
     * A fresh list of RecipeStep objects, one per DTO in input order.
     */
    public List<RecipeStep> getRecipeSteps() {
        ArrayList<RecipeStep> ret = new ArrayList<RecipeStep>();

        for(RecipeStepDTO dto : recipeStepDTOS){
            RecipeStep recipeStep = new RecipeStep(dto);
            ret.add(recipeStep);
        }

        return ret;
    }

    /**
     * Converts each stock item DTO into a StockItem, keeping order.
     */
    public List<StockItem> getStockItems() {
        ArrayList<StockItem> ret = new ArrayList<StockItem>();

        for(StockItemDTO dto : stockItemDTOS){
            StockItem stockItem = new StockItem(dto);
            ret.add(stockItem);
        }

        return ret;
    }

    /**
     * Reads the list bound under the "orderItems" key and builds one OrderItem per entry.
     */
    public List<OrderItem> getOrderItems() {
        ArrayList<OrderItem> ret = new ArrayList<OrderItem>();

        for(OrderItemDTO dto : orderItemsDTOS){
            OrderItem orderItem = new OrderItem(dto);
            ret.add(orderItem);
        }

        return ret;
    }

    /**
     * Reads the list bound under "stockItemsMovements" and builds one StockMovementLogItem per
     * entry.
     */
    public List<StockMovementLogItem> getStockMovements() {
        ArrayList<StockMovementLogItem> ret = new ArrayList<StockMovementLogItem>();

        for(StockMovementLogItemDTO dto : stockItemsMovementsDTOS){
            StockMovementLogItem stockMovement = new StockMovementLogItem(dto);
            ret.add(stockMovement);
        }

        return ret;
    }

    /**
     * The setters carry the same JSON keys as their fields, so Jackson binds each key to a single
     * property. A setter given null replaces the default empty list, and the matching converting
     * getter would then fail.
     */
    @JsonProperty
    public void setCategories(final List<Category> categories) {
        this.categories = categories;
    }

    @JsonProperty
    public void setProducts(final List<Product> products) {
        this.products = products;
    }

    @JsonProperty("orderItems")
    public void setOrderItemsDTOS(final List<OrderItemDTO> orderItemsDTOS) {
        this.orderItemsDTOS = orderItemsDTOS;
    }

    @JsonProperty
    public void setIngredients(final List<Ingredient> ingredients) {
        this.ingredients = ingredients;
    }

    @JsonProperty("orders")
    public void setOrderDTOS(final List<OrderDTO> orderDTOS) {
        this.orderDTOS = orderDTOS;
    }

    @JsonProperty("productsGroups")
    public void setProductsGroupDTOS(final List<ProductsGroupDTO> productsGroupDTOS) {
        this.productsGroupDTOS = productsGroupDTOS;
    }

    @JsonProperty("menuOptions")
    public void setMenuOptionDTOS(final List<MenuOptionDTO> menuOptionDTOS) {
        this.menuOptionDTOS = menuOptionDTOS;
    }

    @JsonProperty("recipeSteps")
    public void setRecipeStepDTOS(final List<RecipeStepDTO> recipeStepDTOS) {
        this.recipeStepDTOS = recipeStepDTOS;
    }

    @JsonProperty("stockItems")
    public void setStockItemDTOS(final List<StockItemDTO> stockItemDTOS) {
        this.stockItemDTOS = stockItemDTOS;
    }

    @JsonProperty("users")
    public void setUsers(final List<User> users) {
        this.users = users;
    }

    @JsonProperty("stockItemsMovements")
    public void setStockItemsMovementsDTOS(final List<StockMovementLogItemDTO> stockItemsMovementsDTOS) {
        this.stockItemsMovementsDTOS = stockItemsMovementsDTOS;
    }


    /**
     * Stores every list argument as given, without copying. Passing null for the service makes
     * getProductGroups fail on non-empty data.
     */
    public MockData(final List<Category> categories, final List<Product> products, final List<OrderItemDTO> orderItemsDTOS, final List<Ingredient> ingredients, final List<OrderDTO> orderDTOS, final List<ProductsGroupDTO> productsGroupDTOS, final List<MenuOptionDTO> menuOptionDTOS, final List<RecipeStepDTO> recipeStepDTOS, final List<StockItemDTO> stockItemDTOS, final List<User> users, final List<StockMovementLogItemDTO> stockItemsMovementsDTOS, final ProductsGroupService productsGroupService) {
        this.categories = categories;
        this.products = products;
        this.orderItemsDTOS = orderItemsDTOS;
        this.ingredients = ingredients;
        this.orderDTOS = orderDTOS;
        this.productsGroupDTOS = productsGroupDTOS;
        this.menuOptionDTOS = menuOptionDTOS;
        this.recipeStepDTOS = recipeStepDTOS;
        this.stockItemDTOS = stockItemDTOS;
        this.users = users;
        this.stockItemsMovementsDTOS = stockItemsMovementsDTOS;
        this.productsGroupService = productsGroupService;
    }

    /**
     * Leaves every list as an empty ArrayList and the service unset, ready for Jackson to fill
     * through the setters.
     */
    public MockData() {
    }

    public void setProductsGroupService(final ProductsGroupService productsGroupService) {
        this.productsGroupService = productsGroupService;
    }

    /**
     * Returns the stored list itself, so changes made by callers show up in this object.
     */
    public List<Category> getCategories(){
        return categories;
    }

    public  List<Product> getProducts(){
        return  products;
    }

    /**
     * Like getCategories and getProducts, no conversion is done, because ingredients are bound
     * directly as model objects.
     */
    public  List<Ingredient> getIngredients(){
        return  ingredients;
    }
}
