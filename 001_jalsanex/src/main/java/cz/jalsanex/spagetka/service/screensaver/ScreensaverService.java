/*
 * Runs the kiosk screensaver: after a configured idle time it shows a full-screen pane and plays
 * either an image slideshow with cross-fades or a chain of media files, taking each item from
 * ScreensaverResourcesManager. registerScreensaverPane must be called first to bind the JavaFX
 * nodes and click handlers, and a caller then polls execute with the idle time in milliseconds.
 * The timeline, the media player, the two swapped image views and the two active flags are shared
 * state that stopAll and hideScreensaver reset together on a click or when resources need
 * refreshing.
 */
package cz.jalsanex.spagetka.service.screensaver;

import cz.jalsanex.spagetka.event.UpdateScreensaverResourceEvent;
import cz.jalsanex.spagetka.models.config.Config;
import cz.jalsanex.spagetka.models.gui.panes.ScreensaverPaneComponents;
import cz.jalsanex.spagetka.models.wrapper.ImageWrapper;
import cz.jalsanex.spagetka.models.wrapper.MediaWrapper;
import cz.jalsanex.spagetka.utils.ConditionalOnHostname;

import java.util.Optional;

import javafx.animation.FadeTransition;
import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.scene.control.Button;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.media.MediaPlayer;
import javafx.scene.media.MediaView;
import javafx.util.Duration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Service;

@ConditionalOnHostname(anyOf = "kioskOrder*")
@Service
public class ScreensaverService {

    private final static Logger log = LoggerFactory.getLogger(ScreensaverService.class);

    private final ScreensaverResourcesManager screensaverResourcesManager;
    /**
     * Null unless a slideshow of more than one image is running; stopAll stops and clears it.
     */
    private Timeline slideshowTimeline;
    private MediaPlayer mediaPlayer;
    private AnchorPane screensaverAnchorPane;
    /**
     * imageView1 holds the image on screen and imageView2 the one being faded in; the references
     * swap after each cross-fade.
     */
    private ImageView imageView1;
    private ImageView imageView2;
    private MediaView mediaView;
    private Button goToWelcomePageButton;
    private final boolean enableImageScreensaver;
    /**
     * Not final because the constructor turns it off when images are enabled too.
     */
    private boolean enableMediaScreensaver;
    private final long activationScreensaverTimeSeconds;
    private final long nextImageTimeSeconds;
    private final double fadeOutDurationSeconds;
    private final double fadeInDurationSeconds;
    /**
     * Guard flags that keep execute from restarting a mode on every poll; only stopAll clears
     * them.
     */
    private boolean isSlideshowActive = false;
    private boolean isMediaActive = false;
    @Autowired
    private ApplicationEventPublisher applicationEventPublisher;

    @Autowired
    public ScreensaverService(ScreensaverResourcesManager screensaverResourcesManager, Config config) {
        this.screensaverResourcesManager = screensaverResourcesManager;
        var customerConfig = config.getCustomer();
        var screensaverConfig = customerConfig.getScreensaverConfig();
        enableImageScreensaver = screensaverConfig.isEnableImageScreensaver();
        enableMediaScreensaver = screensaverConfig.isEnableMediaScreensaver();
        activationScreensaverTimeSeconds = screensaverConfig.getActivationScreensaverTimeSeconds();
        nextImageTimeSeconds = screensaverConfig.getNextImageTimeSeconds();
        fadeOutDurationSeconds = screensaverConfig.getFadeOutTimeSeconds();
        fadeInDurationSeconds = screensaverConfig.getFadeInTimeSeconds();

        if (enableImageScreensaver) {
            log.info("Screensaver is turned on to display images (configured via config.old.json).");
        } else {
            log.info("Screensaver is turned off to display images (configured via config.old.json).");
        }
        if (enableMediaScreensaver) {
            log.info("Screensaver is turned on to display medias (configured via config.old.json).");
        } else {
            log.info("Screensaver is turned off to display medias (configured via config.old.json).");
        }
        // Only one mode may run, so when both are configured images win and media stays disabled
        // for the life of the service.
        if (enableImageScreensaver && enableMediaScreensaver) {
            log.info("Screensaver is only turned on to display images and turn off to display media. \n" +
                    "A reason - enableImageScreensaver and enableMediaScreensaver are both setup as 'true'");
            enableMediaScreensaver = false;
        }
    }

    /**
     * Must run before execute, which reads the pane's visibility. Views of the enabled mode are
     * cleared and stretched to a fixed 1080 by 1720 without keeping aspect ratio, the pane starts
     * hidden, and a click on the pane or its button stops playback and hides it.
     */
    public void registerScreensaverPane(ScreensaverPaneComponents components) {
        screensaverAnchorPane = components.getAnchorPane();
        imageView1 = components.getImageView1();
        imageView2 = components.getImageView2();
        mediaView = components.getMediaView();
        goToWelcomePageButton = components.getGoToWelcomePageButton();

        if (enableImageScreensaver) {
            imageView1.setPreserveRatio(false);
            imageView1.setFitWidth(1080.0);
            imageView1.setFitHeight(1720.0);
            imageView1.setImage(null);

            imageView2.setPreserveRatio(false);
            imageView2.setFitWidth(1080.0);
            imageView2.setFitHeight(1720.0);
            imageView2.setImage(null);
        }
        if (enableMediaScreensaver) {
            mediaView.setFitWidth(1080.0);
            mediaView.setFitHeight(1720.0);
            mediaView.setMediaPlayer(null);
        }
        hideScreensaver();

        Runnable stopAction = () -> {
            stopAll();
            hideScreensaver();
        };

        screensaverAnchorPane.setOnMouseClicked(event -> stopAction.run());
        goToWelcomePageButton.setOnMouseClicked(event -> stopAction.run());
    }

    /**
     * timeSinceLastPress is in milliseconds and the activation time in seconds, so a 60 second
     * setting triggers once idle time reaches 60000. While the pane is visible polls do nothing,
     * so a running screensaver continues until a click hides it.
     */
    public void execute(long timeSinceLastPress) {
        boolean needsToUpdateResources = screensaverResourcesManager.isNeedsToUpdateResources();

        if (!screensaverAnchorPane.isVisible() && (timeSinceLastPress >= activationScreensaverTimeSeconds * 1000L)) {
            if (!needsToUpdateResources) {
                if (enableImageScreensaver && !isSlideshowActive) {
                    playSlideshow();
                }
                if (enableMediaScreensaver && !isMediaActive) {
                    playVideo();
                }
            } else {
                // Instead of starting playback, any running screensaver is torn down and an update
                // event is published; this repeats on every qualifying poll until the manager
                // stops reporting pending updates.
                log.info("[EXECUTING SCREENSAVER ACTION] - does not execute - resources are updating");
                stopAll();
                hideScreensaver();
                applicationEventPublisher.publishEvent(new UpdateScreensaverResourceEvent(this));
            }
        }
    }

    /**
     * Detaches the player from the view as well as disposing it, and clears both flags so a later
     * execute can start again.
     */
    private void stopAll() {
        if (slideshowTimeline != null) {
            slideshowTimeline.stop();
            slideshowTimeline = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.dispose();
            mediaView.setMediaPlayer(null);
            mediaPlayer = null;
        }

        isSlideshowActive = false;
        isMediaActive = false;
    }

    /**
     * Makes the pane catch clicks again; only the views of the enabled mode are shown.
     */
    private void showScreensaver() {
        screensaverAnchorPane.setVisible(true);
        screensaverAnchorPane.setMouseTransparent(false);

        if (enableImageScreensaver) {
            imageView1.setVisible(true);
            imageView2.setVisible(true);
        }

        if (enableMediaScreensaver) {
            mediaView.setVisible(true);
        }
        goToWelcomePageButton.setVisible(true);
    }

    /**
     * Hides every view regardless of mode and makes the pane mouse-transparent so clicks reach the
     * UI beneath it.
     */
    private void hideScreensaver() {
        screensaverAnchorPane.setVisible(false);
        screensaverAnchorPane.setMouseTransparent(true);
        imageView1.setVisible(false);
        imageView2.setVisible(false);
        mediaView.setVisible(false);
        goToWelcomePageButton.setVisible(false);
    }

    private void playSlideshow() {
        // The flag is set before the empty check, so with no image it stays set while the pane
        // stays hidden, and execute does not retry until stopAll runs.
        isSlideshowActive = true;

        Optional<ImageWrapper> initialImage = screensaverResourcesManager.nextImage();
        if (initialImage.isEmpty()) {
            return;
        }
        imageView1.setImage(initialImage.get().getImage());
        imageView1.setOpacity(1.0);
        imageView2.setOpacity(0.0);

        showScreensaver();

        // A single image stays on screen with no timeline, as there is nothing to rotate.
        if (screensaverResourcesManager.getImageListSize() > 1) {
            slideshowTimeline = new Timeline(
                    new KeyFrame(Duration.seconds(nextImageTimeSeconds), event -> {
                        // Every nextImageTimeSeconds the next image goes into the back view; an
                        // empty result stops the timeline and leaves the current image shown.
                        Optional<ImageWrapper> nextImageOptional = screensaverResourcesManager.nextImage();
                        if (nextImageOptional.isEmpty()) {
                            slideshowTimeline.stop();
                            return;
                        }
                        Image nextImage = nextImageOptional.get().getImage();
                        imageView2.setImage(nextImage);

                        FadeTransition fadeOut = new FadeTransition(Duration.seconds(fadeOutDurationSeconds), imageView1);
                        fadeOut.setFromValue(1.0);
                        fadeOut.setToValue(0.0);

                        FadeTransition fadeIn = new FadeTransition(Duration.seconds(fadeInDurationSeconds), imageView2);
                        fadeIn.setFromValue(0.0);
                        fadeIn.setToValue(1.0);

                        // Both fades start together, so with a 1 s fade-out and 2 s fade-in the
                        // old image is gone after 1 s while the new one is still brightening.
                        fadeOut.play();
                        fadeIn.play();
                        // swap the views so the visible one is always imageView1
                        fadeIn.setOnFinished(finished -> {
                            ImageView temp = imageView1;
                            imageView1 = imageView2;
                            imageView2 = temp;
                        });
                    })
            );
            slideshowTimeline.setCycleCount(Timeline.INDEFINITE);
            slideshowTimeline.play();
        }
    }


    /**
     * As with the slideshow, the flag is set before the empty check; the pane is shown only once a
     * first item exists, and play's end-of-media callback keeps the chain going.
     */
    private void playVideo() {
        isMediaActive = true;
        Optional<MediaWrapper> mediaOptional = screensaverResourcesManager.nextMedia();

        if (mediaOptional.isEmpty()) {
            return;
        }

        showScreensaver();
        play(mediaOptional.get());
    }

    /**
     * Called when an item ends; if the manager has nothing more the chain stops and the finished
     * player stays attached to the view.
     */
    private void playNext() {
        Optional<MediaWrapper> mediaOptional = screensaverResourcesManager.nextMedia();

        if (mediaOptional.isEmpty()) {
            return;
        }

        mediaOptional.ifPresent(this::play);
    }

    /**
     * The previous player is disposed before the new one is created, so one player at a time holds
     * media.
     */
    private void play(MediaWrapper media) {
        disposeCurrentPlayer();
        MediaPlayer newPlayer = new MediaPlayer(media.getMedia());
        this.mediaPlayer = newPlayer;
        mediaView.setMediaPlayer(newPlayer);
        newPlayer.setOnEndOfMedia(this::playNext);
        newPlayer.play();
    }

    /**
     * Unlike stopAll, this leaves the view pointing at the old player; play replaces it straight
     * away.
     */
    private void disposeCurrentPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.dispose();
            mediaPlayer = null;
        }
    }
}
