package cz.jalsanex.spagetka.DTO;

import com.fasterxml.jackson.annotation.JsonProperty;

import cz.jalsanex.spagetka.models.Category;
import cz.jalsanex.spagetka.models.CategoryPackagingSettings;

import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.FieldDefaults;

/**
 * Data Transfer Object for Category entity.
 *
 * This class represents the category information for API communication.
 */
@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
@FieldDefaults(level = AccessLevel.PRIVATE)
public class CategoryDTO {
    int id;
    String name;
    String  imageFilePath;
    String imageBytesBase64;
    @JsonProperty("cook_position")
    int cookPosition;
    Map<String, Integer> packaging = new HashMap<>();

    /**
     * Creates DTO from Category entity.
     *
     * @param category Category to convert
     */
    public CategoryDTO(Category category){
        this.id = category.getId();
        this.name = category.getName();
        this.imageFilePath = category.getImageFilePath();
        // Null image bytes stay null. Only bytes that are present get Base64-encoded, so the image
        // can travel inside JSON as text.
        if (category.getImageBytes() == null)
            this.imageBytesBase64 = null;
        else
            // Encode image bytes to base64 string
            this.imageBytesBase64 = Base64.getEncoder().encodeToString(category.getImageBytes());
        this.cookPosition = category.getCookPosition();

        // The map is keyed by packaging product id, so a later setting with the same product id
        // overwrites the earlier quantity. A category without packaging sends an empty map.
        for (CategoryPackagingSettings packagingSettings : category.getPackaging())
            this.packaging.put(packagingSettings.getPackagingSettingsId().getPackagingProductId(), packagingSettings.getQuantity());
    }

}
