/*
 * Pulls menu, user, allergen and kiosk data from the partner server through
 * PartnerServerRestClient, turns each DTO list into entities and stores them through the matching
 * services, then downloads the images the data refers to. syncAllDataForBaseLoading runs the steps
 * in a fixed order. First prepareDB clears composition items, makes sure the spaghetti and fusilli
 * ingredients exist and disables every menu option. Then categories, ingredients, products,
 * product groups, menu options, kiosk info, users and allergens are fetched and saved. Each
 * product passes through processProduct, which adds a pasta composition item, splits a coffee into
 * one product per variant and appends a zero-price "none" choice to ice cream free-variant
 * categories. Images can be fetched from the DTOs the sync just returned or from entities already
 * in the database, and syncImagesToOrder copies the local image folder to the order kiosks.
 */
package cz.jalsanex.spagetka.service;

import cz.jalsanex.spagetka.DTO.CategoryDTO;
import cz.jalsanex.spagetka.DTO.MenuOptionDTO;
import cz.jalsanex.spagetka.DTO.ProductDTO;
import cz.jalsanex.spagetka.PartnerServerRestClient;
import cz.jalsanex.spagetka.factory.UserFactory;
import cz.jalsanex.spagetka.models.Allergen;
import cz.jalsanex.spagetka.models.Category;
import cz.jalsanex.spagetka.models.CompositionItem;
import cz.jalsanex.spagetka.models.Ingredient;
import cz.jalsanex.spagetka.models.KioskInfo;
import cz.jalsanex.spagetka.models.MenuOption;
import cz.jalsanex.spagetka.models.Product;
import cz.jalsanex.spagetka.models.ProductFreeVariant;
import cz.jalsanex.spagetka.models.ProductFreeVariantCategory;
import cz.jalsanex.spagetka.models.ProductVariant;
import cz.jalsanex.spagetka.models.ProductsGroup;
import cz.jalsanex.spagetka.models.User;
import cz.jalsanex.spagetka.models.config.Config;
import cz.jalsanex.spagetka.models.external.UserExternal;
import cz.jalsanex.spagetka.utils.ExceptionHandler;
import cz.jalsanex.spagetka.utils.ResourceHelper;
import cz.jalsanex.spagetka.utils.ValidationUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class PartnerDataSyncService {

    private static final Logger log = LoggerFactory.getLogger(PartnerDataSyncService.class);

    private final PartnerServerRestClient partnerServerRestClient;

    private final CategoryService categoryService;

    private final IngredientService ingredientService;

    private final ProductService productService;

    private final ProductsGroupService productsGroupService;

    private final MenuOptionService menuOptionService;

    private final KioskInfoService kioskInfoService;

    private final UserService userService;

    private final AllergenService allergenService;

    /**
     * Receives the ordering carried by the first fetched product DTO in syncProducts.
     */
    private final MenuPositionResolver menuPositionResolver;

    private final UserFactory userFactory;

    /**
     * Supplies the pasta, coffee and ice cream category ids, the pasta ingredient ids and portion
     * multipliers, and the default free-variant price used while processing products.
     */
    private final Config config;

    private final ProductVariantService productVariantService;

    private final CompositionItemService compositionItemService;

    private final ResourceHelper resourceHelper;

    /**
     * All collaborators come in through this single constructor and are kept in final fields;
     * apart from the logger the class holds no other state between calls.
     */
    public PartnerDataSyncService(
            PartnerServerRestClient partnerServerRestClient,
            CategoryService categoryService,
            IngredientService ingredientService,
            ProductService productService,
            ProductsGroupService productsGroupService,
            MenuOptionService menuOptionService,
            KioskInfoService kioskInfoService,
            UserService userService,
            AllergenService allergenService,
            MenuPositionResolver menuPositionResolver,
            UserFactory userFactory,
            Config config,
            ProductVariantService productVariantService, CompositionItemService compositionItemService, ResourceHelper resourceHelper) {
        this.partnerServerRestClient = partnerServerRestClient;
        this.categoryService = categoryService;
        this.ingredientService = ingredientService;
        this.productService = productService;
        this.productsGroupService = productsGroupService;
        this.menuOptionService = menuOptionService;
        this.kioskInfoService = kioskInfoService;
        this.userService = userService;
        this.allergenService = allergenService;
        this.menuPositionResolver = menuPositionResolver;
        this.userFactory = userFactory;
        this.config = config;
        this.productVariantService = productVariantService;
        this.compositionItemService = compositionItemService;
        this.resourceHelper = resourceHelper;
    }

    // orchestrates all synchronization steps
    public void syncAllDataForBaseLoading() {
        log.info("Starting full partner data synchronization");
        // prepareDB has to run before syncProducts, because it creates the spaghetti and fusilli
        // ingredients that processPastaIngredients looks up by id, and it clears the old
        // composition items before new ones are attached.
        prepareDB();
        //lists are for resource download
        List<CategoryDTO> categoriesDTO = syncCategories();
        syncIngredients();
        List<ProductDTO> productsDTO = syncProducts();
        syncProductGroups();
        List<MenuOptionDTO> menuOptionsDTO = syncMenuOptions();
        syncKioskInfo();
        syncUsers();
        syncAllergens();
        // Images are fetched last, from the DTO lists kept by the three sync calls; a failed
        // download is only logged, so the run still reaches the final log line.
        downloadResourcesUsingDTOs(categoriesDTO, productsDTO, menuOptionsDTO);
        log.info("Partner data synchronization finished successfully");
    }

    public void prepareDB() {
        log.info("Preparing database for partner data sync");

        log.warn("Removing all composition items from products");
        // Links from products and then from product variants to their composition items are
        // cleared before deleteAll, so no product or variant is left holding an item that has been
        // deleted.
        productService.removeAllCompositionItemsFromProducts();

        log.warn("Removing all composition items from product variants");
        productVariantService.removeAllCompositionItemsFromProductVariants();

        log.warn("Deleting all composition items");
        compositionItemService.deleteAll();



        // Each pasta ingredient is created only when its configured id is missing, so calling
        // prepareDB on every sync does not duplicate it.
        createPastaIngredients();

        log.warn("Disabling all menu options");
        // Every menu option is disabled here; syncMenuOptions later saves only the options the
        // partner returns, so an option the partner no longer sends is not saved again and keeps
        // the state set here.
        menuOptionService.disableAllMenuOptions();


        log.info("Database preparation completed");
    }


    private void createPastaIngredients() {
        String spaghettiId = config.getCommon().getSpaghettiIngredientId();
        String fusilliId = config.getCommon().getFusilliIngredientId();

        // The two checks are independent, so when only spaghetti already exists, just fusilli is
        // created.
        if (!ingredientService.existsById(spaghettiId)) {
            log.info("Creating missing spaghetti ingredient (id={})", spaghettiId);
            Ingredient spaghettiIngredient = ingredientService.createPastaIngredient(spaghettiId, "Špagety");
            ingredientService.save(spaghettiIngredient);
        } else {
            log.debug("Spaghetti ingredient already exists (id={})", spaghettiId);
        }

        if (!ingredientService.existsById(fusilliId)) {
            log.info("Creating missing fusilli ingredient (id={})", fusilliId);
            Ingredient fusilliIngredient = ingredientService.createPastaIngredient(fusilliId, "Fusilli");
            ingredientService.save(fusilliIngredient);
        } else {
            log.debug("Fusilli ingredient already exists (id={})", fusilliId);
        }
    }

    public List<CategoryDTO> syncCategories() {
        log.info("Synchronizing categories from partner server");

        List<CategoryDTO> categoriesDTO = partnerServerRestClient.getCategories();
        List<Category> categories = categoriesDTO
                .stream()
                .map(c -> categoryService.createFromDTO(c, true))
                .toList();
        // The DTO list is returned rather than the entities because it carries the image paths
        // that downloadCategoryDTOResources uses later.
        categoryService.saveAll(categories);

        log.info("Categories synchronized successfully (count={})", categories.size());
        return categoriesDTO;
    }

    public void syncIngredients() {
        log.info("Synchronizing ingredients from partner server");

        List<Ingredient> ingredients = partnerServerRestClient.getIngredients()
                .stream()
                .map(ingredientService::createFromDto)
                .toList();
        ingredientService.saveAll(ingredients);

        log.info("Ingredients synchronized successfully (count={})", ingredients.size());
    }

    public List<ProductDTO> syncProducts() {
        log.info("Synchronizing products from partner server");

        List<ProductDTO> productsDTO = partnerServerRestClient.getProducts();
        log.info("Fetched {} products from partner server", productsDTO.size());

        if (!productsDTO.isEmpty()) {
            // The ordering is read only from the first DTO and is applied to every product; when
            // the response is empty, loadOrdering is skipped.
            menuPositionResolver.loadOrdering(productsDTO.get(0).getOrdering());
            log.info("Product ordering maps updated");
        }

        List<Product> products = productsDTO
                .stream()
                .map(productService::createProductFromExternalDTO)
                .toList();

        // toList() returns an unmodifiable list, so processCoffeeVariants gets a mutable copy in
        // which it can add, replace and reorder products.
        List<Product> filteredProducts = new ArrayList<>(products);

        // The loop walks the original list, not the copy, so changes to the copy do not disturb
        // iteration, and products created from coffee variants are not passed through
        // processProduct themselves.
        for (Product product : products) {
            processProduct(product, filteredProducts);
        }

        // Only the processed copy is saved, and its size can exceed the fetched count. For
        // example, one coffee with two variants whose names match no product yields three saved
        // products: the two new ones plus the disabled parent.
        productService.saveAll(filteredProducts);
        log.info("Products synchronized successfully (count={})", filteredProducts.size());
        return productsDTO;
    }

    public void syncProductGroups() {
        log.info("Synchronizing product groups");

        List<ProductsGroup> productGroups = partnerServerRestClient.getProductsGroups()
                .stream()
                .map(productsGroupService::create)
                .toList();

        productsGroupService.saveAll(productGroups);

        log.info("Product groups synchronized successfully (count={})", productGroups.size());
    }

    public List<MenuOptionDTO> syncMenuOptions() {
        log.info("Synchronizing menu options");

        List<MenuOptionDTO> menuOptionsDTO = partnerServerRestClient.getMenuOptions();
        List<MenuOption> menuOptions = menuOptionsDTO
                .stream()
                .map(m -> new MenuOption(m, true))
                .toList();

        menuOptionService.saveAll(menuOptions);

        log.info("Menu options synchronized successfully (count={})", menuOptions.size());
        return menuOptionsDTO;
    }

    public KioskInfo syncKioskInfo() {
        log.info("Synchronizing kiosk information");

        // The KioskInfo is built straight from the partner response and the saved instance is
        // returned to the caller.
        KioskInfo kioskInfo = new KioskInfo(partnerServerRestClient.getInfo());
        kioskInfoService.save(kioskInfo);

        log.info("Kiosk information synchronized successfully");
        return kioskInfo;
    }

    /*
        Only users with kiosk access are kept; the local admin user (id 10) is always kept active.
    */
    public void syncUsers() {
        log.info("Synchronizing users");

        List<UserExternal> usersExternal = partnerServerRestClient.getUsers();

        // Users without kiosk access are dropped before conversion, so they never reach saveAll.
        ArrayList<User> kioskUsers = usersExternal
                .stream()
                .filter(UserExternal::isAccessKiosk)
                .map(userFactory::create)
                .collect(Collectors.toCollection(ArrayList::new));

        // When no user with id 10 exists, the list is used as it is and no admin entry is added.
        User adminUser = userService.findById(10);
        if (adminUser != null) {
            adminUser.setActive(true);
            kioskUsers.add(adminUser);
            log.info("Admin user ensured active during sync");
        }

        // Deactivation receives the full list, admin included, and runs before the new and updated
        // users are saved.
        userService.deactivateUsersNotInList(kioskUsers);
        userService.saveAll(kioskUsers);

        log.info("Users synchronized successfully (count={})", kioskUsers.size());
    }

    public void syncAllergens() {
        log.info("Synchronizing allergens");

        List<Allergen> allergens = partnerServerRestClient.getAllergens()
                .stream()
                .map(Allergen::new)
                .toList();

        allergenService.saveAll(allergens);

        log.info("Allergens synchronized successfully (count={})", allergens.size());
    }

    /**
     * Each list must be non-null, because size() is called on all three for the log line before
     * any download starts.
     */
    public void downloadResourcesUsingDTOs(List<CategoryDTO> categoriesDTO, List<ProductDTO> productsDTO, List<MenuOptionDTO> menuOptionsDTO) {


        log.info("Starting resource download: categories={}, products={}, menuOptions={}",
                categoriesDTO.size(),
                productsDTO.size(),
                menuOptionsDTO.size());

        downloadCategoryDTOResources(categoriesDTO);
        downloadProductDTOResources(productsDTO);
        downloadMenuOptionDTOResources(menuOptionsDTO);

        log.info("Resource download completed");
    }

    /**
     * Rebuilds the same downloads from stored entities, using the remote image paths they keep, so
     * images can be fetched again without contacting the partner for the data lists.
     */
    public void downloadResourcesUsingDbEntities() {
        List<Category> categories = categoryService.findAll();
        List<Product> products = productService.findAll();
        List<MenuOption> menuOptions = menuOptionService.findAll();

        log.info("Starting resource download: categories={}, products={}, menuOptions={}",
                categories.size(),
                products.size(),
                menuOptions.size());

        downloadCategoryResources(categories);
        downloadProductResources(products);
        downloadMenuOptionResources(menuOptions);

        log.info("Resource download completed");
    }


    public void downloadCategoryDTOResources(List<CategoryDTO> categoriesDTO) {
        categoriesDTO.forEach(dto -> download("Category", dto.getImageFilePath()));
    }

    public void downloadCategoryResources(List<Category> categories) {
        categories.forEach(x -> download("Category", x.getRemoteImagePath()));
    }

    public void downloadProductDTOResources(List<ProductDTO> productsDTO) {
        productsDTO.forEach(this::downloadProductDTOResources);
    }

    public void downloadProductResources(List<Product> products) {
        products.forEach(this::downloadProductResources);
    }

    public void downloadMenuOptionDTOResources(List<MenuOptionDTO> menuOptionsDTO) {
        menuOptionsDTO.forEach(dto -> download("MenuOption", dto.getImageFilePath()));
    }

    public void downloadMenuOptionResources(List<MenuOption> menuOptions) {
        menuOptions.forEach(x -> download("MenuOption", x.getRemoteImagePath()));
    }


    /**
     * Copies the local images directory (where downloadResource writes the images) to both order
     * kiosks, matching files by name only.
     */
    public void syncImagesToOrder() {
        log.info("Synchronizing images to Order1");
        // Both calls use the same source and target folders and differ only in the kiosk host.
        resourceHelper.syncImagesByNameOnly(
                resourceHelper.getBaseLocation() + "resources/images",
                "/home/user/spagetka/resources/images",
                "kioskOrder1.local"
        );

        log.info("Synchronizing images to Order2");
        resourceHelper.syncImagesByNameOnly(
                resourceHelper.getBaseLocation() + "resources/images",
                "/home/user/spagetka/resources/images",
                "kioskOrder2.local"
        );

        log.info("Image synchronization to orders completed");
    }



    /* ======================== helping methods ================================ */

    private void downloadProductDTOResources(ProductDTO dto) {
        // Download product

        download("Product", dto.getImageFilePath());

        //Download ProductVariants from product
        dto.getVariants().forEach(variant ->
                download("Variant", variant.getImageFilePath())
        );

        //Download ProductFreeVariant from ProductCategoryVariant from product
        dto.getCategoriesVariants().forEach(category ->
                category.getFreeVariants().forEach(variant ->
                        download("FreeVariant", variant.getImageFilePath())
                )
        );
    }

    /**
     * Unlike the DTO version above, this one skips free variants whose remote path is null;
     * product and variant paths are passed on even when null.
     */
    private void downloadProductResources(Product product){
        // Download product

        download("Product", product.getRemoteImagePath());

        //Download ProductVariants from product
        product.getProductVariants().forEach(variant ->
                download("Variant", variant.getRemoteImagePath())
        );

        //Download ProductFreeVariant from ProductCategoryVariant from product
        product.getProductFreeVariantCategories().forEach(category ->
                category.getFreeVariants()
                        .stream()
                        .filter(v -> v.getRemoteImagePath() != null)
                        .forEach(variant ->
                                download("FreeVariant", variant.getRemoteImagePath())
                        )
        );
    }


    /**
     * Any exception from a single download is logged and swallowed, so a missing image neither
     * stops the loop over the remaining paths nor aborts the sync.
     */
    private void download(String type, String path) {
        try {
            log.info("Downloading {} image from path={}", type, path);
            partnerServerRestClient.downloadResource(path);
        } catch (Exception e) {
            log.error("Failed to download {} image from path={}", type, path, e);
            ExceptionHandler.logException(e);
        }
    }

    private void calculateProductAvailability(Product product){
        boolean available = true;
        // critical components do not currently affect availability
        for (CompositionItem compositionItem : product.getIngredients()){
            if (compositionItem.getIngredient() != null && compositionItem.getIngredient().getCriticalComponent()){
            }
        }
        product.setAvailable(available);
    }

    // adds the spaghetti / fusilli ingredient with its portion multiplier to a pasta product
    private void processPastaIngredients(Product product) {

        // processProduct calls this only when isPasta holds, so one branch always sets the
        // ingredient and quantity; if both pasta category ids were equal, the spaghetti branch
        // would win.
        CompositionItem compositionItem = new CompositionItem();
        if (product.getCategory() == config.getCommon().getSpaghettiCategoryId()) {
            compositionItem.setIngredient(ingredientService.findById(config.getCommon().getSpaghettiIngredientId()));
            compositionItem.setQuantity(config.getCommon().getSpaghettiPortionMultiplier());

        } else if (product.getCategory() == config.getCommon().getFusilliCategoryId()) {
            compositionItem.setIngredient(ingredientService.findById(config.getCommon().getFusilliIngredientId()));
            compositionItem.setQuantity(config.getCommon().getFusilliPortionMultiplier());
        }

        // The item is appended to the product's existing composition list, so
        // product.getIngredients() must return a modifiable list.
        product.getIngredients().add(compositionItem);
    }

    /**
     * For each variant, a variant built from the parent coffee is attached to a product named
     * after that variant, either a new product or a replacement for an existing one with that
     * name. For example, an espresso with variants "Small" and "Large" gives products "Small" and
     * "Large", each holding an espresso variant. A later coffee with a "Small" variant then merges
     * its own variant into that "Small" product.
     */
    private void processCoffeeVariants(Product product, List<Product> filteredProducts) {
        List<ProductVariant> variants = product.getProductVariants();
        for (ProductVariant variant : variants) {
            log.debug("Handling coffee variant name={}", variant.getName());

            ProductVariant variantFromProduct = productVariantService.createFromProduct(product);
            // Matching is by exact name, and only the first match is used when several products
            // share the name.
            List<Product> existingProductList = filteredProducts.stream().filter(p -> p.getName().equals(variant.getName())).collect(Collectors.toList());

            if (existingProductList.isEmpty()) {
                log.info("Creating new product from coffee variant {}", variant.getName());
                Product productFromVariant = productService.createProductFromExternalProductVariant(variant, product);
                productFromVariant.addVariant(variantFromProduct);
                calculateProductAvailability(productFromVariant);
                filteredProducts.add(productFromVariant);
            } else {
                log.info("Merging coffee variant {} into existing product", variant.getName());
                Product existingProduct = existingProductList.get(0);
                Product newProduct = productService.createProductFromProductAndVariant(existingProduct, variantFromProduct);
                // List.remove matches by equals, and the merged product is appended at the end, so
                // the order of the list changes.
                filteredProducts.remove(existingProduct);
                filteredProducts.add(newProduct);
            }
        }
        // The parent is removed and appended again after the loop, so it is still saved, but it
        // ends up last and is disabled together with all its variants.
        filteredProducts.remove(product);
        product.setEnabled(false);
        for(ProductVariant vari : product.getProductVariants()){
            vari.setEnabled(false);
        }
        //this should result in a parent singular coffee item NOT being on the menu while assuring all its product variants are
        filteredProducts.add(product);
    }

    /**
     * Categories whose free-variant list is null or empty are left unchanged: they get neither
     * default prices nor a "none" option.
     */
    private void processIceCreamVariants(Product product) {
        log.debug("Processing ice cream variants for product {}", product.getName());
        // ProductFreeVariantCategory is list of category per product
        for (ProductFreeVariantCategory variantCategory : product.getProductFreeVariantCategories()) {

            // list in ProductFreeVariantCategory is list of variants in category

            if (ValidationUtils.isListNotNullOrEmpty(variantCategory.getFreeVariants())) {
                for (ProductFreeVariant variant : variantCategory.getFreeVariants()) {
                    // Only null prices are replaced with the configured default; prices that are
                    // already set are kept.
                    if (variant.getPrice() == null) {
                        log.warn("FreeVariant {} has null price, applying default", variant.getName());
                        variant.setPrice(config.getCommon().getFreeVariantPrice());
                    }
                }

                // the "none" option is added to a copy of the variant list

                ProductFreeVariant emptyVariant = new ProductFreeVariant();
                // The id is the category id with "0" in front, so category "7" gives "07" and each
                // category gets its own "none" option.
                emptyVariant.setId("0" + variantCategory.getId());
                emptyVariant.setName("Žádné");
                emptyVariant.setImageFilePath("/resources/images/red_cross.png");

                // The zero price makes the "none" choice free, and the empty byte array keeps its
                // image bytes non-null.
                emptyVariant.setPrice(0d);
                emptyVariant.setEnabled(true);
                emptyVariant.setImageBytes(new byte[0]);
                // The option goes into a new ArrayList copy that then replaces the category's
                // list, which works whether or not the original list accepts additions.
                ArrayList<ProductFreeVariant> newVariantList = new ArrayList<>(variantCategory.getFreeVariants());
                log.info("Adding empty variant option to category {}", variantCategory.getName());
                newVariantList.add(emptyVariant);
                variantCategory.setFreeVariants(newVariantList);
            }
        }
    }

    /**
     * Availability is set first. The three checks are separate ifs rather than else-ifs, so a
     * product whose category matched more than one configured id would get each treatment, with
     * pasta first, then coffee, then ice cream.
     */
    private void processProduct(Product product, List<Product> filteredProducts) {
        log.info("Processing product {} with id: {}", product.getName(), product.getId());


        calculateProductAvailability(product);

        if (isPasta(product)) {
            log.info("Applying pasta ingredient logic to product {}", product.getName());
            processPastaIngredients(product);
        }

        if (isCoffee(product)) {
            log.info("Expanding coffee variants for product {}", product.getName());
            processCoffeeVariants(product, filteredProducts);
        }

        if (isIceCream(product)) {
            log.info("Processing ice cream variants for product {}", product.getName());
            processIceCreamVariants(product);
        }
    }

    private boolean isPasta(Product product) {
        return product.getCategory() == config.getCommon().getSpaghettiCategoryId()
                || product.getCategory() == config.getCommon().getFusilliCategoryId();
    }

    private boolean isCoffee(Product product) {
        // A coffee product with a null or empty variant list is not expanded and is saved as
        // fetched.
        return product.getCategory() == config.getCommon().getCoffeeCategoryId()
                && product.getProductVariants() != null
                && !product.getProductVariants().isEmpty();
    }

    private boolean isIceCream(Product product) {
        // An ice cream product without free-variant categories is saved without the "none" option
        // or default prices.
        return product.getCategory() == config.getCommon().getIceCreamCategoryId()
                && product.getProductFreeVariantCategories() != null
                && !product.getProductFreeVariantCategories().isEmpty();
    }

}
