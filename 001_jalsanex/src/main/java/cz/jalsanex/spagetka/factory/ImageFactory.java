/*
 * Spring component that loads a JavaFX Image through ResourceHelper and returns it in an Optional.
 * ResourceHelper also gets a broken-image path as a fallback. A finally block closes the stream
 * whether or not building the Image succeeds.
 */
package cz.jalsanex.spagetka.factory;

import cz.jalsanex.spagetka.utils.ResourceHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;

import javafx.scene.image.Image;

import org.springframework.stereotype.Component;

@Component
public class ImageFactory {

    private final String BROKEN_IMAGE_PATH = "/resources/images/broken-image.png";

    private final ResourceHelper resourceHelper;

    public ImageFactory(ResourceHelper resourceHelper) {
        this.resourceHelper = resourceHelper;
    }

    public Optional<Image> create(String path) {
        // The second argument is the fallback path handed to ResourceHelper along with the
        // requested path.
        InputStream is = resourceHelper.getImageAsStream(path, BROKEN_IMAGE_PATH);

        // This is the only path that returns an empty Optional: ResourceHelper gave no stream at
        // all.
        if (is == null) {
            return  Optional.empty();
        }

        Optional<Image> result;
        try {
            result = Optional.of(new Image(is));
        } finally {
            closeQuietly(is);
        }
        return result;
    }

    private static void closeQuietly(InputStream is) {
        try {
            is.close();
        } catch (IOException ignored) {
            // the image has already been read from the stream
        }
    }
}
