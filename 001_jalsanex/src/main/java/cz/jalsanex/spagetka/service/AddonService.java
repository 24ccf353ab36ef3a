/*
 * Decides which addon categories to offer for an order item and orders them and their products for
 * display. Triggers are looked up by the product category id of the item's main product. Only an
 * enabled trigger yields categories, and only those that are enabled and still have available
 * products. It also resolves an image path for an addon category, from its own product category or
 * from the category most of its products belong to, and passes the plain bulk load and save calls
 * through to the two repositories.
 */
package cz.jalsanex.spagetka.service;

import cz.jalsanex.spagetka.models.AddonCategory;
import cz.jalsanex.spagetka.models.AddonCategoryProduct;
import cz.jalsanex.spagetka.models.AddonTrigger;
import cz.jalsanex.spagetka.models.Category;
import cz.jalsanex.spagetka.models.OrderItem;
import cz.jalsanex.spagetka.repository.AddonCategoryRepository;
import cz.jalsanex.spagetka.repository.AddonTriggerRepository;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AddonService
{
   @Autowired
   private AddonCategoryRepository addonCategoryRepository;

   @Autowired
   private AddonTriggerRepository addonTriggerRepository;

   @Autowired
   private CategoryService categoryService;

   public List<AddonCategory> findAllCategories()
   {
      return addonCategoryRepository.findAll();
   }

   public List<AddonTrigger> findAllTriggers()
   {
      return addonTriggerRepository.findAll();
   }

   public void saveAllCategories(List<AddonCategory> addonCategories)
   {
      addonCategoryRepository.saveAll(addonCategories);
   }

   public void saveAllTriggers(List<AddonTrigger> addonTriggers)
   {
      addonTriggerRepository.saveAll(addonTriggers);
   }

   public boolean shouldOfferAddons(OrderItem orderItem)
   {
      // Builds the full filtered, sorted list only to test whether it is empty.
      return !findAddonCategoriesFor(orderItem).isEmpty();
   }

   public List<AddonCategory> findAddonCategoriesFor(OrderItem orderItem)
   {
      // Addon items, menu items, null items and items without a main product never get addon
      // offers.
      if (orderItem == null
              || orderItem.isAddon()
              || orderItem.isMenu()
              || orderItem.getMainProduct() == null)
      {
         return List.of();
      }

      return findAddonCategoriesForProductCategory(orderItem.getMainProduct().getCategory());
   }

   public List<AddonCategory> findAddonCategoriesForProductCategory(int productCategoryId)
   {
      // The trigger's primary key is the product category id itself. A missing trigger is handled
      // the same way as a disabled one.
      AddonTrigger trigger = addonTriggerRepository.findById(productCategoryId).orElse(null);
      if (trigger != null && trigger.isEnabled())
      {
         // Sorted by itemOrder and then by name: for example Sides(0), Drinks(1) and Sauces(1)
         // come out as Sides, Drinks, Sauces.
         return trigger.getAddonCategories().stream()
                 .filter(AddonCategory::isEnabled)
                 .filter(category -> !category.getAvailableProducts().isEmpty())
                 .sorted(Comparator.comparingInt(AddonCategory::getItemOrder)
                         .thenComparing(AddonCategory::getName))
                 .toList();
      }

      return List.of();
   }

   public String getImageFilePath(AddonCategory addonCategory)
   {
      // An explicit product category id wins. Otherwise the category most represented among the
      // available products is used.
      Integer categoryId = addonCategory.getProductCategoryId() != null
              ? addonCategory.getProductCategoryId()
              : mostCommonProductCategory(addonCategory);

      // A null id, such as one from an addon category with no products, gives a null category and
      // so a null path.
      Category category = categoryService.findByIdOrNull(categoryId);
      return category != null ? category.getImageFilePath() : null;
   }

   private Integer mostCommonProductCategory(AddonCategory addonCategory)
   {
      // Counts the products in each product category and keeps the largest count: with categories
      // [3, 5, 3] the result is 3. Ties resolve by the map's iteration order, and an empty product
      // list gives null.
      return addonCategory.getAvailableProducts().stream()
              .map(addonProduct -> addonProduct.getProduct().getCategory())
              .collect(
                      Collectors.groupingBy(category -> category, Collectors.counting()))
              .entrySet().stream()
              .max(Map.Entry.comparingByValue())
              .map(Map.Entry::getKey)
              .orElse(null);
   }

   public List<AddonCategoryProduct> getSortedProducts(AddonCategory addonCategory)
   {
      // Sorts by each product's itemOrder, breaking ties by product name.
      return addonCategory.getAvailableProducts().stream()
              .sorted(Comparator
                      .comparingInt((AddonCategoryProduct addonProduct) -> addonProduct.getProduct().getItemOrder())
                      .thenComparing(addonProduct -> addonProduct.getProduct().getName()))
              .toList();
   }
}
