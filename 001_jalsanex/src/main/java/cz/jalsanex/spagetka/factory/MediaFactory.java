/*
 * Spring component that creates JavaFX Media objects and returns them as Optionals.
 * createFromResources turns a resource path into a URL through ResourceHelper and passes its
 * external form to create. create builds the Media, logs any exception instead of throwing, and
 * returns an empty Optional on failure.
 */
package cz.jalsanex.spagetka.factory;

import cz.jalsanex.spagetka.utils.ExceptionHandler;
import cz.jalsanex.spagetka.utils.ResourceHelper;

import java.net.URL;
import java.util.Optional;

import javafx.scene.media.Media;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class MediaFactory {
    private static final Logger log = LoggerFactory.getLogger(MediaFactory.class);

    private final ResourceHelper resourceHelper;

    public MediaFactory(ResourceHelper resourceHelper) {
        this.resourceHelper = resourceHelper;
    }

    public Optional<Media> createFromResources(String path){
        if (path == null) {
            log.error("Media path is null. Returns Optional.empty()");
            return Optional.empty();
        }

        URL url = resourceHelper.getResourceUrl(path);

        // A resource that cannot be resolved gives an empty Optional without a log line, unlike a
        // null path.
        if (url == null) {
            return Optional.empty();
        }

        // JavaFX Media takes a URI string, so the URL's external form is passed on rather than the
        // raw resource path.
        return create(url.toExternalForm());
    }

    public Optional<Media> create(String path) {
        if (path == null) {
            log.error("Media path is null. Returns Optional.empty()");
            return Optional.empty();
        }

        // Any exception from building the Media, including one from an override of createMedia, is
        // logged and turned into an empty Optional.
        try {
            return Optional.of(createMedia(path));
        } catch (Exception e) {
            ExceptionHandler.logException(e);
            return Optional.empty();
        }
    }

    /**
     * Protected, so a subclass can change how the Media is built; create still catches whatever it
     * throws.
     */
    protected Media createMedia(String path) {
        return new Media(path);
    }
}
