/*
 * Maps a font name to its font file, stored as a JPA entity in fonts_paths and also read from and
 * written to the JSON config by Jackson; FontSetting entries choose a font by matching this
 * fontName.
 */
package cz.jalsanex.spagetka.models.config;

import com.fasterxml.jackson.annotation.JsonProperty;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

/**
 * Where a font family is found: relativePath is a classpath resource such as
 * "/resources/fonts/Roboto-Regular.ttf". Shared by all machines.
 */
@Entity
@Table(name = "fonts_paths")
public class FontPath {

    /**
     * The key has no generator, so it must be set through setId before the entity is saved.
     */
    @Id
    private Integer id;

    @Column(name = "font_name")
    @JsonProperty
    private String fontName;

    @Column(name = "relative_path")
    @JsonProperty
    private String relativePath;

    /**
     * JPA and Jackson both need this no-argument constructor to create the object before filling
     * its fields.
     */
    public FontPath() {}

    public Integer getId() {
        return id;
    }

    public String getFontName() {
        return fontName;
    }

    public String getRelativePath() {
        return relativePath;
    }

    public void setId(final Integer id) {
        this.id = id;
    }

    @JsonProperty
    public void setFontName(final String fontName) {
        this.fontName = fontName;
    }

    @JsonProperty
    public void setRelativePath(final String relativePath) {
        this.relativePath = relativePath;
    }
}
