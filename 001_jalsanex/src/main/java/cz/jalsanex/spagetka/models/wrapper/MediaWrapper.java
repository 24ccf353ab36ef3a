/*
 * Pairs a JavaFX Media with a String id, both exposed through getters that Lombok generates.
 */
package cz.jalsanex.spagetka.models.wrapper;

import javafx.scene.media.Media;
import lombok.Getter;

@Getter
public class MediaWrapper {
    private String id;
    private Media media;

    public MediaWrapper(String id, Media media) {
        this.id = id;
        this.media = media;
    }
}
