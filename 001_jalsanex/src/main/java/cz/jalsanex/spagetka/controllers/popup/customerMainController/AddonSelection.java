package cz.jalsanex.spagetka.controllers.popup.customerMainController;

import cz.jalsanex.spagetka.models.AddonCategoryProduct;
import cz.jalsanex.spagetka.models.ProductVariant;

/**
 * Vysledek vyberu v {@link AddonPopup}: vybrany doplnek, pripadne s variantou — varianta je
 * {@code null}, kdyz produkt nema volitelne varianty.
 */
public record AddonSelection(AddonCategoryProduct addonProduct, ProductVariant variant) {
}
