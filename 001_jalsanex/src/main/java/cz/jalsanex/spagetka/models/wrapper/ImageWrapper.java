/*
 * Pairs a JavaFX Image with a String id, both exposed through getters that Lombok generates.
 */
package cz.jalsanex.spagetka.models.wrapper;

import javafx.scene.image.Image;
import lombok.Getter;

@Getter
public class ImageWrapper {
    private String id;
    private Image image;

    /**
     * Prints only the id and leaves the image out of the text.
     */
    @Override
    public String toString() {
        return "ImageWrapper{" +
                "id='" + id + '\'' +
                '}';
    }

    public ImageWrapper(String id, Image image) {
        this.id = id;
        this.image = image;
    }
}
