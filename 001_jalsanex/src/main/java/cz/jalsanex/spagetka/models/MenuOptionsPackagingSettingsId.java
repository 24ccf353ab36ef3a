/*
 * Composite key embedded in packaging settings rows, combining a menu option id with a packaging
 * product id. Because a row is identified by the pair, each packaging product can appear at most
 * once per option.
 */
package cz.jalsanex.spagetka.models;

import jakarta.persistence.Embeddable;

@Embeddable
public class MenuOptionsPackagingSettingsId {

	private String menuOptionId;

	private String packagingProductId;

	/**
	 * @return the menuOptionId
	 */
	public String getMenuOptionId() {
		return menuOptionId;
	}

	/**
	 * @return the packagingProductId
	 */
	public String getPackagingProductId() {
		return packagingProductId;
	}

	/**
	 * @param menuOptionId the menuOptionId to set
	 */
	public void setMenuOptionId(final String menuOptionId) {
		this.menuOptionId = menuOptionId;
	}

	/**
	 * @param packagingProductId the packagingProductId to set
	 */
	public void setPackagingProductId(final String packagingProductId) {
		this.packagingProductId = packagingProductId;
	}

	public MenuOptionsPackagingSettingsId() {
		super();
	}

	/**
	 * Takes the menu option id first, then the packaging product id.
	 */
	public MenuOptionsPackagingSettingsId(final String menuOptionId, final String packagingProductId) {
		super();
		this.menuOptionId = menuOptionId;
		this.packagingProductId = packagingProductId;
	}
}
