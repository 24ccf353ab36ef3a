/*
 * Spring Data JPA access to DiscountCoupon entities keyed by String, with lookups by coupon code.
 */
package cz.jalsanex.spagetka.repository;

import cz.jalsanex.spagetka.models.DiscountCoupon;

import org.springframework.data.jpa.repository.JpaRepository;

public interface DiscountCouponRepository extends JpaRepository<DiscountCoupon, String> {

    /**
     * Returns null when no coupon has the given code.
     */
    DiscountCoupon findByDiscountCode(String discountCode);
    boolean existsByDiscountCode(String discountCode);

}
