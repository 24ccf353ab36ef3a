/*
 * Maps a row of the category_colors table that pairs a category id with a colour string. The same
 * class also serves as a JSON shape through the Jackson annotations on categoryId and color, and
 * ColorsConfig uses it as the element type of its categories list.
 */
package cz.jalsanex.spagetka.models.config;

import com.fasterxml.jackson.annotation.JsonProperty;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

@Entity
@Table(name = "category_colors")
public class CategoryColor {
    /**
     * No generation strategy is declared, so the id is whatever value the entity carries when it
     * is persisted.
     */
    @Id
    private Integer id;

    @Column(name = "category_id")
    @JsonProperty
    private Integer categoryId;

    @Column(name = "color")
    @JsonProperty
    private String color;

    /**
     * Builds an entity with only a colour: categoryId is set to -1 instead of a real category, and
     * id stays null.
     */
    public CategoryColor(String color) {
        this.categoryId = -1;
        this.color = color;
    }

    /**
     * Both JPA and Jackson use this no-argument constructor to create instances before they fill
     * the fields.
     */
    public CategoryColor(){}

    public Integer getId() {
        return id;
    }

    public Integer getCategoryId() {
        return categoryId;
    }

    public String getColor() {
        return color;
    }

    public void setId(final Integer id) {
        this.id = id;
    }

    @JsonProperty
    public void setCategoryId(final Integer categoryId) {
        this.categoryId = categoryId;
    }

    @JsonProperty
    public void setColor(final String color) {
        this.color = color;
    }
}
