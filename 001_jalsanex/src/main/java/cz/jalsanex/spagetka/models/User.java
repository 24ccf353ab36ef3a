package cz.jalsanex.spagetka.models;

import cz.jalsanex.spagetka.models.enums.KIOSK_ROLE;
import cz.jalsanex.spagetka.models.external.UserExternal;

import jakarta.persistence.CollectionTable;
import jakarta.persistence.Column;
import jakarta.persistence.ElementCollection;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.FetchType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.Table;

import lombok.Getter;
import lombok.Setter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Kiosk user (staff member). The table is "users" because USER is reserved in HSQLDB. The id comes
 * from the partner server and is not generated.
 */
@Entity
@Table(name = "users")
@Getter
@Setter
public class User {

    @Id
    private Integer id;

    @Column
    private String username;

    /**
     * The PIN code, matched as entered at login.
     */
    @Column
    private String password;

    @Column
    private String rfid;

    @Column
    private String firstName;

    @Column
    private String lastName;

    /**
     * The attribute is named isActive, so JPQL uses u.isActive and derived finders end in
     * IsActiveTrue. Lombok generates isActive() and setActive(boolean).
     */
    @Column(name = "is_active")
    private boolean isActive;

    @ElementCollection(fetch = FetchType.EAGER)
    @CollectionTable(name = "user_kiosk_roles", joinColumns = @JoinColumn(name = "user_id", referencedColumnName = "id"))
    @Enumerated(EnumType.STRING)
    @Column(name = "kiosk_role")
    private List<KIOSK_ROLE> kioskRoles = new ArrayList<>();

    public User() {
    }

    /**
     * The external id must be a whole number. The partner sends no user name, so the full name is
     * used. The PIN becomes the password, unknown role codes are dropped, and the user starts
     * inactive; UserFactory activates it.
     */
    public User(UserExternal userExternal) {
        this.id = userExternal.getId() != null ? Integer.valueOf(userExternal.getId().trim()) : null;
        this.username = (Objects.toString(userExternal.getFirstName(), "") + " "
                + Objects.toString(userExternal.getLastName(), "")).trim();
        this.password = userExternal.getPincode();
        this.rfid = userExternal.getRfid();
        this.firstName = userExternal.getFirstName();
        this.lastName = userExternal.getLastName();
        if (userExternal.getKioskRoles() != null) {
            this.kioskRoles = userExternal.getKioskRoles().stream()
                    .filter(Objects::nonNull)
                    .map(KIOSK_ROLE::fromCode)
                    .filter(Objects::nonNull)
                    .distinct()
                    .collect(ArrayList::new, ArrayList::add, ArrayList::addAll);
        }
    }
}
