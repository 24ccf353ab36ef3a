/*
 * Loads screensaver images and videos once, from folders named in configuration, and hands them
 * out in a repeating round-robin cycle. The constructor reads the folder paths, and init runs
 * after injection to fill both lists and cache their sizes. nextImage and nextMedia each advance
 * their own atomic counter, which wraps modulo the cached size. Any file that fails to load is
 * logged and skipped, so the lists hold only items that loaded. An empty or unreadable folder
 * makes the matching next method return Optional.empty.
 */
package cz.jalsanex.spagetka.service.screensaver;

import cz.jalsanex.spagetka.models.config.Config;
import cz.jalsanex.spagetka.utils.ExceptionHandler;
import cz.jalsanex.spagetka.utils.ResourceHelper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;

import javafx.scene.image.Image;
import javafx.scene.media.Media;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ScreensaverResourcesService {
    private static final Logger log = LoggerFactory.getLogger(ScreensaverResourcesService.class);
    private final String resourcesMediaFolder;
    private final String resourcesImageFolder;

    private List<Image> imageList = new ArrayList<>();
    /**
     * Cached at init and used as the modulus for cycling; the shown code never changes the list
     * after init.
     */
    private int imageListSize;

    private List<Media> mediaList = new ArrayList<>();
    private int mediaListSize;

    /**
     * Image and media cycles use separate counters so they advance independently of each other.
     */
    private final AtomicInteger currentIndexImage = new AtomicInteger(0);
    private final AtomicInteger currentIndexMedia = new AtomicInteger(0);

    @Autowired
    public ScreensaverResourcesService(Config config) {
        this.resourcesImageFolder = config.getCustomer().getScreensaverConfig().getRelativeImagePath();
        this.resourcesMediaFolder = config.getCustomer().getScreensaverConfig().getRelativeMediaPath();
    }

    /**
     * Runs after the constructor, so the folder fields are already set when the lists are loaded.
     */
    @PostConstruct
    private void init() {
        imageList = loadImageList();
        imageListSize = imageList.size();

        mediaList = loadMediaList();
        mediaListSize = mediaList.size();
    }

    /*
    Cycled loading of media
    for integer incrementing and forcing thread safety used getAndUpdate
     */
    public Optional<Media> nextMedia() {
        // This guard prevents a modulo by zero, since (i + 1) % 0 would throw ArithmeticException.
        if (mediaListSize == 0) return Optional.empty();
        // getAndUpdate returns the old index and stores the next one atomically, so with 3 items
        // successive calls yield 0, 1, 2, 0 even across threads.
        int nextIndex = currentIndexMedia.getAndUpdate(i -> (i + 1) % mediaListSize);
        return getMedia(nextIndex);
    }

    public Optional<Image> nextImage() {
        if (imageListSize == 0) return Optional.empty();
        int nextIndex = currentIndexImage.getAndUpdate(i -> (i + 1) % imageListSize);
        return getImage(nextIndex);
    }

    /**
     * Indexes from nextImage are always in range; the bounds check only matters for other callers.
     */
    private Optional<Image> getImage(int index) {
        if (index < 0 || index >= imageListSize)
            return Optional.empty();
        return Optional.ofNullable(imageList.get(index));
    }

    private Optional<Media> getMedia(int index) {
        if (index < 0 || index >= mediaListSize) {
            log.error("Index is out of size of media list or less then 0");
            return Optional.empty();
        }
        return Optional.of(mediaList.get(index));
    }

    private List<Image> loadImageList() {
        List<Image> imageList = new ArrayList<>();
        List<String> availableImagePaths = ResourceHelper.getAvailableImagePaths(resourcesImageFolder);
        if(!availableImagePaths.isEmpty()){
            for (String imagePath : availableImagePaths) {
                // try-with-resources closes the stream whether or not the image was created.
                try (InputStream imageStream = ResourceHelper.getImageAsStream(imagePath)) {
                    imageList.add(new Image(imageStream));
                    log.info("Created new Image with path - {}", imagePath);
                } catch (Exception e) {
                    ExceptionHandler.logException(e);
                    log.error("Failed to load image from path: {}", imagePath, e);
                }
            }
        }
        return imageList;
    }

    private List<Media> loadMediaList() {
        List<String> availableImagePaths = ResourceHelper.getAvailableMediaPaths(resourcesMediaFolder);
        List<Media> mediaList = new ArrayList<>();
        for(String mediaPath : availableImagePaths){
            // A path with no Media is logged and left out, so list positions shift down past it.
            Optional<Media> mediaOptional = ResourceHelper.getMedia(mediaPath);
            if(mediaOptional.isPresent()){
                log.info("Created new Media with path - {}", mediaPath);
                mediaList.add(mediaOptional.get());
            } else {
                log.error("Appeared an issue in getting mp4 by path - {}", mediaPath);
            }
        }
        return mediaList;
    }

    /**
     * Returns the count cached at init, which is 0 before init or when nothing loaded.
     */
    public int getImageListSize() {
        return imageListSize;
    }

    public int getMediaListSize() {
        return mediaListSize;
    }

}
