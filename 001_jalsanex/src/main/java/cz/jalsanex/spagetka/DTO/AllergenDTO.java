package cz.jalsanex.spagetka.DTO;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import cz.jalsanex.spagetka.models.Allergen;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.FieldDefaults;

/**
 * Allergen as sent by the partner server (GET /allergens). Unknown JSON keys are ignored.
 */
@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
@FieldDefaults(level = AccessLevel.PRIVATE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class AllergenDTO {
    Integer id;
    String name;

    public AllergenDTO(Allergen allergen) {
        this.id = allergen.getId();
        this.name = allergen.getName();
    }
}
