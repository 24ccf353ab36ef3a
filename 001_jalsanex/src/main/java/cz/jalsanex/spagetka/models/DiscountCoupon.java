package cz.jalsanex.spagetka.models;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.util.Random;

/**
 * Entity keyed by a caller-assigned string id; nothing here generates it, so it must be set before
 * the coupon is persisted.
 */
@Entity
@Table(name = "DiscountCoupons")
public class DiscountCoupon {

	@Id
	private String id;

	@Column
	private String discountCode;

	@Column
	private String userName;

	@Column
	private double amount;

	@Column
	private boolean valid;

	@Column
	private LocalDateTime creationDateTime;

	@Column
	private LocalDateTime activationDateTime;

	/**
	 * Named getValid rather than isValid; callers and any bean-style lookup must use this name.
	 */
	public boolean getValid() {
		return this.valid;
	}

	/**
	 * Replaces any existing code with nine random decimal digits in three groups of three, e.g.
	 * 482-017-935, eleven characters in all. Uniqueness against other coupons is not checked here.
	 */
	public void generateDiscountCode() {
		this.discountCode = "";

		for (int i = 0; i < 9; i++) {
			Random rand = new SecureRandom();
			int upperbound = 10;
			int int_random = rand.nextInt(upperbound);

			this.discountCode = this.discountCode + String.valueOf(int_random);

			// A hyphen follows only the 3rd and 6th digits, so the code never ends with a hyphen.
			if (i == 2 || i == 5) {
				this.discountCode = this.discountCode + "-";
			}
		}
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @return the discountCode
	 */
	public String getDiscountCode() {
		return discountCode;
	}

	/**
	 * @return the userName
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * @return the amount
	 */
	public double getAmount() {
		return amount;
	}

	/**
	 * @return the creationDateTime
	 */
	public LocalDateTime getCreationDateTime() {
		return creationDateTime;
	}

	/**
	 * @return the activationDateTime
	 */
	public LocalDateTime getActivationDateTime() {
		return activationDateTime;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(final String id) {
		this.id = id;
	}

	/**
	 * @param discountCode the discountCode to set
	 */
	public void setDiscountCode(final String discountCode) {
		this.discountCode = discountCode;
	}

	/**
	 * @param userName the userName to set
	 */
	public void setUserName(final String userName) {
		this.userName = userName;
	}

	/**
	 * @param amount the amount to set
	 */
	public void setAmount(final double amount) {
		this.amount = amount;
	}

	/**
	 * @param valid the valid to set
	 */
	public void setValid(final boolean valid) {
		this.valid = valid;
	}

	/**
	 * @param creationDateTime the creationDateTime to set
	 */
	public void setCreationDateTime(final LocalDateTime creationDateTime) {
		this.creationDateTime = creationDateTime;
	}

	/**
	 * @param activationDateTime the activationDateTime to set
	 */
	public void setActivationDateTime(final LocalDateTime activationDateTime) {
		this.activationDateTime = activationDateTime;
	}

	public DiscountCoupon() {
		super();
	}

	public DiscountCoupon(final String id, final String discountCode, final String userName, final double amount,
			final boolean valid, final LocalDateTime creationDateTime, final LocalDateTime activationDateTime) {
		super();
		this.id = id;
		this.discountCode = discountCode;
		this.userName = userName;
		this.amount = amount;
		this.valid = valid;
		this.creationDateTime = creationDateTime;
		this.activationDateTime = activationDateTime;
	}
}
