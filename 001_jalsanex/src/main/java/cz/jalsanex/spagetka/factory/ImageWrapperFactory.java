/*
 * Spring component that pairs a string id with a JavaFX Image in a new ImageWrapper, without
 * checking either value.
 */
package cz.jalsanex.spagetka.factory;

import cz.jalsanex.spagetka.models.wrapper.ImageWrapper;

import javafx.scene.image.Image;

import org.springframework.stereotype.Component;

/**
 * Factory for ImageWrapper class.
 */
@Component
public class ImageWrapperFactory {


    public ImageWrapper create(String id, Image image){
        return new ImageWrapper(id, image);
    }
}
