/*
 * Spring Data JPA repository for User entities keyed by Integer, with lookups limited to active
 * users and a bulk deactivation.
 */
package cz.jalsanex.spagetka.repository;

import cz.jalsanex.spagetka.models.User;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface UserRepository extends JpaRepository<User, Integer> {

    /**
     * A derived single-entity query returns null when no active user matches, and fails if more
     * than one matches.
     */
    User findByUsernameAndPasswordAndIsActiveTrue(String username, String password);

    User findByPasswordAndIsActiveTrue(String password);

    User findByRfidAndIsActiveTrue(String rfid);

    /**
     * Runs as one bulk JPQL update, so User entities already loaded in the persistence context are
     * not refreshed by it.
     */
    @Modifying
    @Query("UPDATE User u SET u.isActive = false WHERE u.id NOT IN :activeUserIds")
    void deactivateUsersNotInList(@Param("activeUserIds") List<Integer> activeUserIds);

}
