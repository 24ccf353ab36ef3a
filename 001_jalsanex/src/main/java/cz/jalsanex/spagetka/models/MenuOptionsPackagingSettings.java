/*
 * Stores how many units of one packaging product a menu option uses, keyed by the option id
 * together with the packaging product id.
 */
package cz.jalsanex.spagetka.models;

import jakarta.persistence.Column;
import jakarta.persistence.EmbeddedId;
import jakarta.persistence.Entity;
import jakarta.persistence.Table;

@Entity
@Table(name = "menuOptionsPackagingSettings")
public class MenuOptionsPackagingSettings {
	@EmbeddedId
	private MenuOptionsPackagingSettingsId packagingSettingsId;

	/**
	 * The database column defaults to 0, and the primitive field also starts at 0 in Java.
	 */
	@Column(columnDefinition = "int default 0")
	private int quantity;

	/**
	 * The argument order differs from the key class: the packaging product id comes first here,
	 * while MenuOptionsPackagingSettingsId takes the option id first.
	 */
	public MenuOptionsPackagingSettings(String packagingProductId, String id, int quantity) {
		this.packagingSettingsId = new MenuOptionsPackagingSettingsId(id, packagingProductId);
		this.quantity = quantity;
	}

	public MenuOptionsPackagingSettings() {
		super();
	}

	public MenuOptionsPackagingSettings(final MenuOptionsPackagingSettingsId packagingSettingsId, final int quantity) {
		super();
		this.packagingSettingsId = packagingSettingsId;
		this.quantity = quantity;
	}

	/**
	 * @return the packagingSettingsId
	 */
	public MenuOptionsPackagingSettingsId getPackagingSettingsId() {
		return packagingSettingsId;
	}

	/**
	 * @return the quantity
	 */
	public int getQuantity() {
		return quantity;
	}

	/**
	 * @param packagingSettingsId the packagingSettingsId to set
	 */
	public void setPackagingSettingsId(final MenuOptionsPackagingSettingsId packagingSettingsId) {
		this.packagingSettingsId = packagingSettingsId;
	}

	/**
	 * @param quantity the quantity to set
	 */
	public void setQuantity(final int quantity) {
		this.quantity = quantity;
	}
}
