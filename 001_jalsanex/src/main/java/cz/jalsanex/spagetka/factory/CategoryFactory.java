/*
 * Spring component that builds a Category model from a CategoryDTO. It copies the plain fields and
 * decodes the optional Base64 image. It then adds one packaging setting per key of the DTO's
 * packaging map, created by CategoryPackagingSettingsFactory.
 */
package cz.jalsanex.spagetka.factory;

import cz.jalsanex.spagetka.DTO.CategoryDTO;
import cz.jalsanex.spagetka.models.Category;
import cz.jalsanex.spagetka.utils.ResourceHelper;
import cz.jalsanex.spagetka.utils.ValidationUtils;

import jakarta.xml.bind.DatatypeConverter;

import org.springframework.stereotype.Component;

@Component
public class CategoryFactory {

    private final ResourceHelper resourceHelper;
    private final CategoryPackagingSettingsFactory categoryPackagingSettingsFactory;


    public CategoryFactory(ResourceHelper resourceHelper, CategoryPackagingSettingsFactory categoryPackagingSettingsFactory) {
        this.resourceHelper = resourceHelper;
        this.categoryPackagingSettingsFactory = categoryPackagingSettingsFactory;
    }

    public Category create(CategoryDTO dto) {
        return create(dto, false);
    }

    public Category create(CategoryDTO dto, boolean fromExternal) {
        Category category = new Category();
        category.setId(dto.getId());
        category.setName(dto.getName());
        // With fromExternal, ResourceHelper turns the DTO path into a local path; otherwise the
        // DTO path is used as is.
        category.setImageFilePath(fromExternal ? resourceHelper.convertImagePathFromExternal(dto.getImageFilePath()) : dto.getImageFilePath());
        // The raw DTO path is always kept here as the remote path, whatever fromExternal is.
        category.setRemoteImagePath(dto.getImageFilePath());

        // A null or empty Base64 string gives an empty array, so the image bytes are never null.
        category.setImageBytes(ValidationUtils.isStringNotNullOrEmpty(dto.getImageBytesBase64()) ?
                DatatypeConverter.parseBase64Binary(dto.getImageBytesBase64()) : new byte[]{});
        category.setCookPosition(dto.getCookPosition());

        // The id is set before this loop, so each packaging entry gets the category's real id; an
        // empty packaging map adds no entries.
        for (String key : dto.getPackaging().keySet()){
            category.getPackaging().add(categoryPackagingSettingsFactory.create(key, category.getId(), dto));
        }
        return category;
    }
}
