/*
 * Builds a JSON-ready view of a MenuOption. The main product becomes its id, and each additional
 * product price entry is converted through ProductGroupsPriceDTO. Packaging settings collapse into
 * a map from packaging product id to quantity. The field initializers give empty collections when
 * the no-args constructor is used.
 */
package cz.jalsanex.spagetka.DTO;

import cz.jalsanex.spagetka.models.MenuOption;
import cz.jalsanex.spagetka.models.MenuOptionsPackagingSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.FieldDefaults;

/**
 * Data Transfer Object for MenuOption entity.
 *
 * This class represents the menu option information for API communication.
 */
@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
@FieldDefaults(level = AccessLevel.PRIVATE)
public class MenuOptionDTO {
    String id;
    String mainProductId;
    List<ProductGroupsPriceDTO> additionalProductsPrices = new ArrayList<>();
    Double price;
    String name;
    String description;
    String imageFilePath;
    Boolean allowedAtKiosk;
    Map<String, Integer> packaging = new HashMap<>();

    /**
     * Creates DTO from MenuOption entity.
     *
     * @param menuOption MenuOption to convert
     */
    public MenuOptionDTO(MenuOption menuOption){
        this.id = menuOption.getId();
        // Reads the id straight off the main product, so a MenuOption without one throws
        // NullPointerException here.
        this.mainProductId = menuOption.getMainProduct().getId();
        // Stream.toList returns an unmodifiable list that replaces the ArrayList initializer, so
        // this list cannot be added to afterwards.
        this.additionalProductsPrices = menuOption.getAdditionalProductsPrices().stream().map(ProductGroupsPriceDTO::new).toList();
        this.price = menuOption.getPrice();
        this.name = menuOption.getName();
        this.description = menuOption.getDescription();
        this.imageFilePath = menuOption.getImageFilePath();
        // Taken from isEnabled; the field and getter names differ.
        this.allowedAtKiosk = menuOption.isEnabled();

        // A repeated packaging product id overwrites the earlier entry, so the last in iteration
        // order wins; no settings leave the map empty.
        for (MenuOptionsPackagingSettings packagingSettings : menuOption.getPackaging())
            this.packaging.put(packagingSettings.getPackagingSettingsId().getPackagingProductId(), packagingSettings.getQuantity());
    }

}
