/*
 * Spring component that builds a ProductFreeVariant from its DTO. It copies the id, name and
 * price, sets the local and remote image paths and decodes the optional Base64 image. It also
 * fills in the enabled state, the order and the menu position. ResourceHelper and
 * MenuPositionResolver come through setters; the resolver is used on every call, the helper only
 * when fromExternal is true.
 */
package cz.jalsanex.spagetka.factory;

import cz.jalsanex.spagetka.DTO.ProductFreeVariantDTO;
import cz.jalsanex.spagetka.models.ProductFreeVariant;
import cz.jalsanex.spagetka.service.MenuPositionResolver;
import cz.jalsanex.spagetka.utils.ResourceHelper;
import cz.jalsanex.spagetka.utils.ValidationUtils;

import javax.xml.bind.DatatypeConverter;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ProductFreeVariantFactory {

    private ResourceHelper resourceHelper;
    private MenuPositionResolver menuPositionResolver;

    public ProductFreeVariant create(ProductFreeVariantDTO dto, boolean fromExternal){
        ProductFreeVariant freeVariant = new ProductFreeVariant();
        freeVariant.setId(dto.getId());
        freeVariant.setName(dto.getName());
        freeVariant.setPrice(dto.getPrice());

        if (fromExternal) {
            // With fromExternal, ResourceHelper turns the DTO path into a local path; otherwise
            // the DTO path is used as is.
            freeVariant.setImageFilePath(resourceHelper.convertImagePathFromExternal(dto.getImageFilePath()));
        } else {
            freeVariant.setImageFilePath(dto.getImageFilePath());
        }

        // The raw DTO path is always kept as the remote path, in both branches.
        freeVariant.setRemoteImagePath(dto.getImageFilePath());

        // A null or empty Base64 string gives an empty array rather than null.
        if (ValidationUtils.isStringNotNullOrEmpty(dto.getImageBytesBase64())) {
            freeVariant.setImageBytes(DatatypeConverter.parseBase64Binary(dto.getImageBytesBase64()));
        } else {
            freeVariant.setImageBytes(new byte[]{});
        }

        // Only Boolean.TRUE enables the variant; a null or false allowedAtKiosk leaves it
        // disabled.
        freeVariant.setEnabled(Boolean.TRUE.equals(dto.getAllowedAtKiosk()));
        // A missing order falls back to 999, as in the other factories.
        freeVariant.setItemOrder(dto.getOrder() != null ? dto.getOrder() : 999);
        // Position is looked up as a free variant, by the DTO id.
        freeVariant.setPositionInMenu(menuPositionResolver.resolveProductFreeVariantPosition(dto.getId()));
        return freeVariant;
    }

    @Autowired
    public void setResourceHelper(ResourceHelper resourceHelper) {
        this.resourceHelper = resourceHelper;
    }

    @Autowired
    public void setMenuPositionResolver(MenuPositionResolver menuPositionResolver) {
        this.menuPositionResolver = menuPositionResolver;
    }
}
