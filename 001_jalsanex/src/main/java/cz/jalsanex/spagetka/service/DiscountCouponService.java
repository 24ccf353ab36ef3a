/*
 * Thin Spring service that passes coupon lookups, existence checks and saves by discount code
 * straight to the repository, adding no validation or error handling of its own.
 */
package cz.jalsanex.spagetka.service;

import cz.jalsanex.spagetka.models.DiscountCoupon;
import cz.jalsanex.spagetka.repository.DiscountCouponRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DiscountCouponService {


    @Autowired
    private DiscountCouponRepository discountCouponRepository;

    /**
     * Returns whatever the repository returns; no not-found exception is raised here.
     */
    public DiscountCoupon findByDiscountCode(String discountCode) {
        return discountCouponRepository.findByDiscountCode(discountCode);
    }

    public boolean existsByDiscountCode(String discountCode) {
        return discountCouponRepository.existsByDiscountCode(discountCode);
    }

    public void save(DiscountCoupon discountCoupon) {
        discountCouponRepository.save(discountCoupon);
    }
}
