/*
 * Spring component that pairs a string id with a JavaFX Media in a new MediaWrapper, without
 * checking either value.
 */
package cz.jalsanex.spagetka.factory;

import cz.jalsanex.spagetka.models.wrapper.MediaWrapper;

import javafx.scene.media.Media;

import org.springframework.stereotype.Component;

/**
 * Factory for MediaWrapper class.
 */
@Component
public class MediaWrapperFactory {


    public MediaWrapper create(String id, Media video){
        return new MediaWrapper(id, video);
    }
}
