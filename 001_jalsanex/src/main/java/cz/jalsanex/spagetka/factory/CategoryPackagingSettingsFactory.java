/*
 * Spring component that turns one key of a CategoryDTO's packaging map into a
 * CategoryPackagingSettings. The result holds that key, the given category id and the map's value
 * for the key.
 */
package cz.jalsanex.spagetka.factory;

import cz.jalsanex.spagetka.DTO.CategoryDTO;
import cz.jalsanex.spagetka.models.CategoryPackagingSettings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class CategoryPackagingSettingsFactory {

    private static final Logger log = LoggerFactory.getLogger(CategoryPackagingSettingsFactory.class);


    public CategoryPackagingSettings create(String packagingKey, int categoryId, CategoryDTO dto){
        // If the key is not in the map, get returns null, and that null is what the settings
        // receive.
        return new CategoryPackagingSettings(packagingKey, categoryId, dto.getPackaging().get(packagingKey));
    }
}
