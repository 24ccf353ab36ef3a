/*
 * Persists a menu option: a main product, priced additional product groups, a price, display
 * texts, image paths, an enabled flag and packaging quantities. Building from a DTO looks up
 * Spring services through the static application context, so that path works only while the
 * context is running. External input is handled differently: its price entries are taken without
 * checks, and its image path is rewritten to a local resources folder. The list of additional
 * groups is derived from the price entries instead of being stored.
 */
package cz.jalsanex.spagetka.models;

import cz.jalsanex.spagetka.DTO.MenuOptionDTO;
import cz.jalsanex.spagetka.DTO.ProductGroupsPriceDTO;
import cz.jalsanex.spagetka.service.ProductService;
import cz.jalsanex.spagetka.service.ProductsGroupService;
import cz.jalsanex.spagetka.utils.ApplicationContextUtils;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.JoinTable;
import jakarta.persistence.ManyToMany;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToMany;
import jakarta.persistence.Table;
import jakarta.persistence.Transient;

import java.util.ArrayList;
import java.util.List;

@Entity
@Table(name = "menuOptions")
public class MenuOption {
	@Id
	private String id;

	/**
	 * The mainProductId foreign key column refers to the product's id; it stays null when the DTO
	 * names a product that does not exist.
	 */
	@ManyToOne
	@JoinColumn(name = "mainProductId", referencedColumnName = "id")
	private Product mainProduct;

	/**
	 * Not persisted. getAdditionalProductsGroups ignores this field and derives groups from
	 * additionalProductsPrices, so a value given through the setter or constructor is never
	 * returned.
	 */
	@Transient
	private List<ProductsGroup> additionalProductsGroups = new ArrayList<>();

	/**
	 * The join table links this option's id to the ids of its price entries; merges cascade to the
	 * entries, which load together with the option.
	 */
	@ManyToMany(cascade = CascadeType.MERGE, fetch = FetchType.EAGER)
	@JoinTable(name = "menu_additional_products_groups_prices", joinColumns = @JoinColumn(name = "menuId", referencedColumnName = "id"), inverseJoinColumns = @JoinColumn(name = "addProductGroupId", referencedColumnName = "id"))
	private List<ProductGroupsPrice> additionalProductsPrices = new ArrayList<>();
	@Column
	private Double price;

	@Column
	private String name;

	@Column
	private String description;

	@Column
	private String imageFilePath;

	@Column
	private String remoteImagePath;

	@Column
	private boolean enabled;

	/**
	 * Packaging rows are owned by this option: they are saved and removed with it, and an entry
	 * dropped from the list is deleted.
	 */
	@OneToMany(fetch = FetchType.EAGER, cascade = CascadeType.ALL, orphanRemoval = true)
	private List<MenuOptionsPackagingSettings> packaging = new ArrayList<>();

	/**
	 * Treats the DTO as local input, so price entries that cannot be matched are skipped.
	 */
	public MenuOption(MenuOptionDTO dto) {
		createFromDTO(dto, false);
	}

	public MenuOption(MenuOptionDTO dto, boolean fromExternal) {
		createFromDTO(dto, fromExternal);
	}

	/**
	 * The id is set first because the packaging ids built at the end reuse it.
	 */
	private void createFromDTO(MenuOptionDTO dto, boolean fromExternal) {
		this.id = dto.getId();
		// add main product
		ProductService productService = ApplicationContextUtils.getApplicationContext().getBean(ProductService.class);
		// A product is attached only if it exists; otherwise mainProduct stays null.
		if (productService.existsById(dto.getMainProductId())) {
			this.mainProduct = productService.findById(dto.getMainProductId());
		}

		// add additional products groups and prices
		ProductsGroupService additionalProductsGroupService = ApplicationContextUtils.getApplicationContext()
				.getBean(ProductsGroupService.class);
		// External input keeps every price entry. Local input keeps only entries with a non-null
		// id that the products-group service knows, and prints a warning for each of the rest.
		if (fromExternal) {
			for (ProductGroupsPriceDTO priceDto : dto.getAdditionalProductsPrices()) {
				additionalProductsPrices.add(new ProductGroupsPrice(priceDto));
			}
		} else {
			for (ProductGroupsPriceDTO priceDto : dto.getAdditionalProductsPrices()) {
				if (priceDto.getId() != null && additionalProductsGroupService.existsById(priceDto.getId())) {
					additionalProductsPrices.add(new ProductGroupsPrice(priceDto));
				} else {
					System.out.println("WARNING: ProductGroupPrice with ID " + priceDto.getId() + " not found");
				}
			}
		}

		// set price
		this.price = dto.getPrice();

		this.name = dto.getName();
		this.description = dto.getDescription();

		if (fromExternal) {
			// Keeps only the file name after the last slash and puts it under /resources/images/,
			// so a path ending in /img/pasta.png becomes /resources/images/pasta.png. With no
			// slash, lastIndexOf gives -1 and the whole path is used.
			int index = dto.getImageFilePath().lastIndexOf("/");
			String fileName = dto.getImageFilePath().substring(index + 1);
			this.imageFilePath = "/resources/images/" + fileName;
		} else {
			this.imageFilePath = dto.getImageFilePath();
		}

		// In both cases the DTO path is kept unchanged as the remote path.
		this.remoteImagePath = dto.getImageFilePath();
		// A null flag from the DTO counts as disabled.
		this.enabled = dto.getAllowedAtKiosk() != null ? dto.getAllowedAtKiosk() : false;

		// Each entry of the packaging map becomes a row keyed by this option's id and the
		// packaging product id from the map key, holding the mapped quantity.
		for (String key : dto.getPackaging().keySet()) {
			this.packaging.add(new MenuOptionsPackagingSettings(key, id, dto.getPackaging().get(key)));
		}
	}

	/**
	 * Builds a fresh list with one group for each price entry, in the same order; the list
	 * returned by toList cannot be modified.
	 */
	public List<ProductsGroup> getAdditionalProductsGroups() {
		return additionalProductsPrices.stream().map(ProductGroupsPrice::getProductsGroup).toList();
	}

	public MenuOption() {
		super();
	}

	public MenuOption(final String id, final Product mainProduct, final List<ProductsGroup> additionalProductsGroups,
			final List<ProductGroupsPrice> additionalProductsPrices, final Double price, final String name,
			final String description, final String imageFilePath, final String remoteImagePath, final boolean enabled,
			final List<MenuOptionsPackagingSettings> packaging) {
		super();
		this.id = id;
		this.mainProduct = mainProduct;
		this.additionalProductsGroups = additionalProductsGroups;
		this.additionalProductsPrices = additionalProductsPrices;
		this.price = price;
		this.name = name;
		this.description = description;
		this.imageFilePath = imageFilePath;
		this.remoteImagePath = remoteImagePath;
		this.enabled = enabled;
		this.packaging = packaging;
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @return the mainProduct
	 */
	public Product getMainProduct() {
		return mainProduct;
	}

	/**
	 * @return the additionalProductsPrices
	 */
	public List<ProductGroupsPrice> getAdditionalProductsPrices() {
		return additionalProductsPrices;
	}

	/**
	 * @return the price
	 */
	public Double getPrice() {
		return price;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @return the imageFilePath
	 */
	public String getImageFilePath() {
		return imageFilePath;
	}

	/**
	 * @return the remoteImagePath
	 */
	public String getRemoteImagePath() {
		return remoteImagePath;
	}

	/**
	 * @return the enabled
	 */
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * @return the packaging
	 */
	public List<MenuOptionsPackagingSettings> getPackaging() {
		return packaging;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(final String id) {
		this.id = id;
	}

	/**
	 * @param mainProduct the mainProduct to set
	 */
	public void setMainProduct(final Product mainProduct) {
		this.mainProduct = mainProduct;
	}

	/**
	 * @param additionalProductsGroups the additionalProductsGroups to set
	 */
	public void setAdditionalProductsGroups(final List<ProductsGroup> additionalProductsGroups) {
		this.additionalProductsGroups = additionalProductsGroups;
	}

	/**
	 * @param additionalProductsPrices the additionalProductsPrices to set
	 */
	public void setAdditionalProductsPrices(final List<ProductGroupsPrice> additionalProductsPrices) {
		this.additionalProductsPrices = additionalProductsPrices;
	}

	/**
	 * @param price the price to set
	 */
	public void setPrice(final Double price) {
		this.price = price;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(final String name) {
		this.name = name;
	}

	/**
	 * @param description the description to set
	 */
	public void setDescription(final String description) {
		this.description = description;
	}

	/**
	 * @param imageFilePath the imageFilePath to set
	 */
	public void setImageFilePath(final String imageFilePath) {
		this.imageFilePath = imageFilePath;
	}

	/**
	 * @param remoteImagePath the remoteImagePath to set
	 */
	public void setRemoteImagePath(final String remoteImagePath) {
		this.remoteImagePath = remoteImagePath;
	}

	/**
	 * @param enabled the enabled to set
	 */
	public void setEnabled(final boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * @param packaging the packaging to set
	 */
	public void setPackaging(final List<MenuOptionsPackagingSettings> packaging) {
		this.packaging = packaging;
	}
}
