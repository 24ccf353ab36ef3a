/*
 * Persists one inventory-check line for a stock item: its quantity before and after counting,
 * their difference, a location, a QR code and the user who counted. Persistence goes through the
 * annotated getters and the setters. The new quantity is mirrored into a JavaFX property, so a
 * bound UI field and the stored column stay in step.
 */
package cz.jalsanex.spagetka.models;

import jakarta.persistence.Access;
import jakarta.persistence.AccessType;
import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;
import jakarta.persistence.Transient;

import java.time.LocalDateTime;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;

/**
 * Property access means the JPA provider maps and fills this entity through its getters and
 * setters, so setter logic also runs when rows are loaded.
 */
@Entity
@Access(AccessType.PROPERTY)
@Table(name = "InventoryCheckReports")
public class InventoryCheckReportItem {

	private String id;

	private LocalDateTime dateTime;

	private StockItem stockItem;

	private String qrCode;

	private Double originalQuantity;

	private Double newQuantity;

	@Transient
	private DoubleProperty newQuantityProperty = new SimpleDoubleProperty(0);

	private Double difference;

	private String location;

	private User user;

	/**
	 * The identifier is generated as a UUID string when the entity is persisted.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.UUID)
	public String getId() {
		return id;
	}

	@Column
	public LocalDateTime getDateTime() {
		return dateTime;
	}

	/**
	 * Merging a report item cascades the merge to its stock item, which is fetched eagerly with
	 * it.
	 */
	@ManyToOne(cascade = CascadeType.MERGE, fetch = FetchType.EAGER)
	public StockItem getStockItem() {
		return stockItem;
	}

	@Column
	public String getQrCode() {
		return qrCode;
	}

	@Column
	public Double getOriginalQuantity() {
		return originalQuantity;
	}

	@Column
	public Double getDifference() {
		return difference;
	}

	@Column
	public String getLocation() {
		return location;
	}

	/**
	 * Stored through the user_id foreign key column, with the same merge cascade and eager fetch
	 * as the stock item.
	 */
	@ManyToOne(cascade = CascadeType.MERGE, fetch = FetchType.EAGER)
	@JoinColumn(name = "user_id")
	public User getUser() {
		return user;
	}

	@Transient
	public DoubleProperty getNewQuantityProperty() {
		return newQuantityProperty;
	}

	/**
	 * While the property exists, its value wins over the plain field, so an edit made through a
	 * bound UI control is what gets persisted. The field is read only when the property was
	 * replaced by null.
	 */
	@Column
	public Double getNewQuantity() {
		if (newQuantityProperty != null) {
			return newQuantityProperty.get();
		}

		return newQuantity;
	}

	/**
	 * The provider calls this on load too, which pushes the stored value into the property. While
	 * the property exists, newQuantity must not be null, because set(double) unboxes it.
	 */
	public void setNewQuantity(Double newQuantity) {
		this.newQuantity = newQuantity;

		if (newQuantityProperty != null) {
			newQuantityProperty.set(newQuantity);
		}
	}

	public InventoryCheckReportItem() {
		super();
	}

	public InventoryCheckReportItem(final String id, final LocalDateTime dateTime, final StockItem stockItem,
			final String qrCode, final Double originalQuantity, final Double newQuantity,
			final DoubleProperty newQuantityProperty, final Double difference, final String location, final User user) {
		super();
		this.id = id;
		this.dateTime = dateTime;
		this.stockItem = stockItem;
		this.qrCode = qrCode;
		this.originalQuantity = originalQuantity;
		this.newQuantity = newQuantity;
		this.newQuantityProperty = newQuantityProperty;
		this.difference = difference;
		this.location = location;
		this.user = user;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(final String id) {
		this.id = id;
	}

	/**
	 * @param dateTime the dateTime to set
	 */
	public void setDateTime(final LocalDateTime dateTime) {
		this.dateTime = dateTime;
	}

	/**
	 * @param stockItem the stockItem to set
	 */
	public void setStockItem(final StockItem stockItem) {
		this.stockItem = stockItem;
	}

	/**
	 * @param qrCode the qrCode to set
	 */
	public void setQrCode(final String qrCode) {
		this.qrCode = qrCode;
	}

	/**
	 * @param originalQuantity the originalQuantity to set
	 */
	public void setOriginalQuantity(final Double originalQuantity) {
		this.originalQuantity = originalQuantity;
	}

	/**
	 * @param newQuantityProperty the newQuantityProperty to set
	 */
	public void setNewQuantityProperty(final DoubleProperty newQuantityProperty) {
		// Replacing the property does not copy the newQuantity field into it, and passing null
		// makes getNewQuantity fall back to that field.
		this.newQuantityProperty = newQuantityProperty;
	}

	/**
	 * @param difference the difference to set
	 */
	public void setDifference(final Double difference) {
		this.difference = difference;
	}

	/**
	 * @param location the location to set
	 */
	public void setLocation(final String location) {
		this.location = location;
	}

	/**
	 * @param user the user to set
	 */
	public void setUser(final User user) {
		this.user = user;
	}
}
