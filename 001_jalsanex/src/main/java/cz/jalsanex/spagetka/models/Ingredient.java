package cz.jalsanex.spagetka.models;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

/**
 * Entity keyed by a caller-assigned string id; no value is generated on persist.
 */
@Entity
@Table(name = "Ingredients")
public class Ingredient {

	@Id
	private String id;

	@Column
	private String name;

	@Column
	private String unit;

	@Column
	private String alternativeUnit;

	/**
	 * Boxed so the column can be null when there is no alternative unit; unboxing a null ratio
	 * throws NullPointerException.
	 */
	@Column
	private Double alternativeUnitRatio;

	@Column
	private String coffeePodIntensity;

	/**
	 * Boxed Boolean, so it has three states: true, false and null. Callers must check for null
	 * before using it as a condition.
	 */
	@Column
	private Boolean criticalComponent;

	/**
	 * Also nullable, like criticalComponent; a null here is not treated as false anywhere in this
	 * class.
	 */
	@Column
	private Boolean cookSee;

	public Ingredient() {
		super();
	}

	/**
	 * Stores every value as given, with no checks or defaults for the nullable fields.
	 */
	public Ingredient(final String id, final String name, final String unit, final String alternativeUnit,
			final Double alternativeUnitRatio, final String coffeePodIntensity, final Boolean criticalComponent,
			final Boolean cookSee) {
		super();
		this.id = id;
		this.name = name;
		this.unit = unit;
		this.alternativeUnit = alternativeUnit;
		this.alternativeUnitRatio = alternativeUnitRatio;
		this.coffeePodIntensity = coffeePodIntensity;
		this.criticalComponent = criticalComponent;
		this.cookSee = cookSee;
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the unit
	 */
	public String getUnit() {
		return unit;
	}

	/**
	 * @return the alternativeUnit
	 */
	public String getAlternativeUnit() {
		return alternativeUnit;
	}

	/**
	 * @return the alternativeUnitRatio
	 */
	public Double getAlternativeUnitRatio() {
		return alternativeUnitRatio;
	}

	/**
	 * @return the coffeePodIntensity
	 */
	public String getCoffeePodIntensity() {
		return coffeePodIntensity;
	}

	/**
	 * @return the criticalComponent
	 */
	public Boolean getCriticalComponent() {
		return criticalComponent;
	}

	/**
	 * @return the cookSee
	 */
	public Boolean getCookSee() {
		return cookSee;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(final String id) {
		this.id = id;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(final String name) {
		this.name = name;
	}

	/**
	 * @param unit the unit to set
	 */
	public void setUnit(final String unit) {
		this.unit = unit;
	}

	/**
	 * @param alternativeUnit the alternativeUnit to set
	 */
	public void setAlternativeUnit(final String alternativeUnit) {
		this.alternativeUnit = alternativeUnit;
	}

	/**
	 * @param alternativeUnitRatio the alternativeUnitRatio to set
	 */
	public void setAlternativeUnitRatio(final Double alternativeUnitRatio) {
		this.alternativeUnitRatio = alternativeUnitRatio;
	}

	/**
	 * @param coffeePodIntensity the coffeePodIntensity to set
	 */
	public void setCoffeePodIntensity(final String coffeePodIntensity) {
		this.coffeePodIntensity = coffeePodIntensity;
	}

	/**
	 * @param criticalComponent the criticalComponent to set
	 */
	public void setCriticalComponent(final Boolean criticalComponent) {
		this.criticalComponent = criticalComponent;
	}

	/**
	 * @param cookSee the cookSee to set
	 */
	public void setCookSee(final Boolean cookSee) {
		this.cookSee = cookSee;
	}
}
