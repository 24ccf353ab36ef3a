package cz.jalsanex.spagetka.models;

import cz.jalsanex.spagetka.models.external.InfoExternal;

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

import java.util.Currency;
import java.util.Locale;

/**
 * One row per kiosk configuration. The generated id here is separate from kioskId.
 */
@Entity
@Table(name = "kioskInfo")
public class KioskInfo {

	/**
	 * Sequence-generated key, unrelated to the kioskId copied from the external data.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE)
	Integer id;

	@Column
	String kioskId;

	@Column
	String name;

	@Column
	Locale language;

	@Column
	Currency currency;

	@Column
	boolean currAtStart;

	/**
	 * All operations cascade, so persisting or removing this row does the same to its receipt
	 * info.
	 */
	@ManyToOne(cascade = CascadeType.ALL, fetch = FetchType.EAGER)
	@JoinColumn(name = "receipt_info_id")
	ReceiptInfo receiptInfo;

	/**
	 * Builds the entity from external info. For example, lang "cs-CZ" gives the Locale cs_CZ and
	 * ISO code "CZK" gives that Currency. An unknown currency code makes Currency.getInstance
	 * throw IllegalArgumentException. A null currency info throws NullPointerException.
	 */
	public KioskInfo(InfoExternal infoExternal) {
		this.kioskId = infoExternal.getId();
		this.name = infoExternal.getName();
		this.language = Locale.forLanguageTag(infoExternal.getLang());
		this.currency = Currency.getInstance(infoExternal.getCurrencyInfo().getIso());
		// Copied from the external currency info's markAtStart flag.
		this.currAtStart = infoExternal.getCurrencyInfo().isMarkAtStart();
		// A new ReceiptInfo is created on every call; the cascade persists it along with this row.
		this.receiptInfo = new ReceiptInfo(infoExternal.getReceiptInfo());
	}

	/**
	 * @return the id
	 */
	public Integer getId() {
		return id;
	}

	/**
	 * @return the kioskId
	 */
	public String getKioskId() {
		return kioskId;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the language
	 */
	public Locale getLanguage() {
		return language;
	}

	/**
	 * @return the currency
	 */
	public Currency getCurrency() {
		return currency;
	}

	/**
	 * @return the currAtStart
	 */
	public boolean isCurrAtStart() {
		return currAtStart;
	}

	/**
	 * @return the receiptInfo
	 */
	public ReceiptInfo getReceiptInfo() {
		return receiptInfo;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(final Integer id) {
		this.id = id;
	}

	/**
	 * @param kioskId the kioskId to set
	 */
	public void setKioskId(final String kioskId) {
		this.kioskId = kioskId;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(final String name) {
		this.name = name;
	}

	/**
	 * @param language the language to set
	 */
	public void setLanguage(final Locale language) {
		this.language = language;
	}

	/**
	 * @param currency the currency to set
	 */
	public void setCurrency(final Currency currency) {
		this.currency = currency;
	}

	/**
	 * @param currAtStart the currAtStart to set
	 */
	public void setCurrAtStart(final boolean currAtStart) {
		this.currAtStart = currAtStart;
	}

	/**
	 * @param receiptInfo the receiptInfo to set
	 */
	public void setReceiptInfo(final ReceiptInfo receiptInfo) {
		this.receiptInfo = receiptInfo;
	}

	public KioskInfo() {
		super();
	}

	public KioskInfo(final Integer id, final String kioskId, final String name, final Locale language,
			final Currency currency, final boolean currAtStart, final ReceiptInfo receiptInfo) {
		super();
		this.id = id;
		this.kioskId = kioskId;
		this.name = name;
		this.language = language;
		this.currency = currency;
		this.currAtStart = currAtStart;
		this.receiptInfo = receiptInfo;
	}
}
