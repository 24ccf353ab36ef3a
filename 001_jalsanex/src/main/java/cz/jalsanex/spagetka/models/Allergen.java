package cz.jalsanex.spagetka.models;

import cz.jalsanex.spagetka.DTO.AllergenDTO;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Allergen master data; products refer to allergens by their numeric code (the id).
 */
@Entity
@Table(name = "allergens")
@Getter
@Setter
@NoArgsConstructor
public class Allergen {

    @Id
    private Integer id;

    @Column
    private String name;

    public Allergen(final AllergenDTO dto) {
        this.id = dto.getId();
        this.name = dto.getName();
    }
}
