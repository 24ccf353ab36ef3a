/*
 * Holds the lists that make up the offer: categories, ingredients, menu options, products, product
 * groups and recipe steps, each as a plain get/set pair over a package-visible field. Every field
 * and setter is marked @JsonIgnore, so Jackson leaves these properties out of JSON in both
 * directions, and the lists get filled only by code that calls the setters.
 */
package cz.jalsanex.spagetka.models.config;

import com.fasterxml.jackson.annotation.JsonIgnore;

import cz.jalsanex.spagetka.models.Category;
import cz.jalsanex.spagetka.models.Ingredient;
import cz.jalsanex.spagetka.models.MenuOption;
import cz.jalsanex.spagetka.models.Product;
import cz.jalsanex.spagetka.models.ProductsGroup;
import cz.jalsanex.spagetka.models.RecipeStep;

import java.util.List;

public class CurrentOffer {
    /**
     * Each field starts out null until its setter runs, because no field has an empty-list
     * default.
     */
    @JsonIgnore
    List<Category> categories;
    @JsonIgnore
    List<Ingredient> ingredients;
    @JsonIgnore
    List<MenuOption> menuOptions;
    @JsonIgnore
    List<Product> products;
    @JsonIgnore
    List<ProductsGroup> productsGroups;
    @JsonIgnore
    List<RecipeStep> recipeSteps;


    public List<Category> getCategories() {
        return categories;
    }

    public List<Ingredient> getIngredients() {
        return ingredients;
    }

    public List<MenuOption> getMenuOptions() {
        return menuOptions;
    }

    public List<Product> getProducts() {
        return products;
    }

    public List<ProductsGroup> getProductsGroups() {
        return productsGroups;
    }

    public List<RecipeStep> getRecipeSteps() {
        return recipeSteps;
    }

    /**
     * Setters keep the caller's list reference as is, and the getters return that same reference,
     * so a change made through either one shows up in the other.
     */
    @JsonIgnore
    public void setCategories(final List<Category> categories) {
        this.categories = categories;
    }

    @JsonIgnore
    public void setIngredients(final List<Ingredient> ingredients) {
        this.ingredients = ingredients;
    }

    @JsonIgnore
    public void setMenuOptions(final List<MenuOption> menuOptions) {
        this.menuOptions = menuOptions;
    }

    @JsonIgnore
    public void setProducts(final List<Product> products) {
        this.products = products;
    }

    @JsonIgnore
    public void setProductsGroups(final List<ProductsGroup> productsGroups) {
        this.productsGroups = productsGroups;
    }

    @JsonIgnore
    public void setRecipeSteps(final List<RecipeStep> recipeSteps) {
        this.recipeSteps = recipeSteps;
    }
}
