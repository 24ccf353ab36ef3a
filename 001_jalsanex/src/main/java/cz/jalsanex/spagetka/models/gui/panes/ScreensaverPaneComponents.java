/*
 * Holds the JavaFX nodes of a screensaver pane (an anchor pane, two image views, a media view and
 * a button) so they travel as one object. Values are set once through the Lombok-generated builder
 * and read through the getters. There are no setters, so the held references cannot be swapped
 * after construction.
 */
package cz.jalsanex.spagetka.models.gui.panes;

import javafx.scene.control.Button;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.media.MediaView;
import lombok.Builder;

public class ScreensaverPaneComponents {
    
    private AnchorPane anchorPane;
    private ImageView imageView1;
    private ImageView imageView2;
    private MediaView mediaView;
    private Button goToWelcomePageButton;


    /**
     * The constructor is package-private, so code in other packages creates instances through the
     * builder() method that Lombok generates from it.
     */
    @Builder
    ScreensaverPaneComponents(AnchorPane anchorPane, ImageView imageView1,
                              ImageView imageView2, MediaView mediaView, Button goToWelcomePageButton) {
        this.anchorPane = anchorPane;
        this.imageView1 = imageView1;
        this.imageView2 = imageView2;
        this.mediaView = mediaView;
        this.goToWelcomePageButton = goToWelcomePageButton;
    }

    public AnchorPane getAnchorPane() {
        return anchorPane;
    }
    public ImageView getImageView1() {
        return imageView1;
    }
    public ImageView getImageView2() {
        return imageView2;
    }
    public MediaView getMediaView() {
        return mediaView;
    }

    public Button getGoToWelcomePageButton() {
        return goToWelcomePageButton;
    }
}
