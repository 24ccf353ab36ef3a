/*
 * Spring Data JPA access to MenuOption entities keyed by String.
 */
package cz.jalsanex.spagetka.repository;

import cz.jalsanex.spagetka.models.MenuOption;
import cz.jalsanex.spagetka.models.Product;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public interface MenuOptionRepository extends JpaRepository<MenuOption, String> {

    /**
     * Returns the options whose mainProduct is the given product.
     */
    List<MenuOption> findByMainProduct(Product mainProduct);

    /**
     * Bulk JPQL update that sets enabled to false on every menu option in one statement; entities
     * already loaded keep their old values until they are reloaded.
     */
    @Modifying
    @Transactional
    @Query("UPDATE MenuOption mo SET mo.enabled = false")
    void disableAll();

}
