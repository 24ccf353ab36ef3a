/*
 * Manages screensaver images and media as files in two configured folders: it lists and loads what
 * is there, downloads new items through PartnerServerRestClient, and deletes them by name. Each
 * item is keyed by the file-name part of its path or URL as produced by createId, so a downloaded
 * URL, its stored file and its wrapper share one id. The constructor empties both folders at
 * startup, while the loading factories and REST client arrive by setter injection after
 * construction.
 */
package cz.jalsanex.spagetka.service.screensaver.resourceService;

import cz.jalsanex.spagetka.PartnerServerRestClient;
import cz.jalsanex.spagetka.factory.ImageFactory;
import cz.jalsanex.spagetka.factory.ImageWrapperFactory;
import cz.jalsanex.spagetka.factory.MediaFactory;
import cz.jalsanex.spagetka.factory.MediaWrapperFactory;
import cz.jalsanex.spagetka.models.config.Config;
import cz.jalsanex.spagetka.models.wrapper.ImageWrapper;
import cz.jalsanex.spagetka.models.wrapper.MediaWrapper;
import cz.jalsanex.spagetka.utils.ConditionalOnHostname;
import cz.jalsanex.spagetka.utils.ExceptionHandler;
import cz.jalsanex.spagetka.utils.ResourceHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javafx.scene.image.Image;
import javafx.scene.media.Media;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@ConditionalOnHostname(anyOf = "kioskOrder*")
@Service
public class ScreensaverResourcesServiceFromResourcesFolder {

    private final static Logger log = LoggerFactory.getLogger(ScreensaverResourcesServiceFromResourcesFolder.class);
    private final String resourcesMediaFolder;
    private final String resourcesImageFolder;
    private PartnerServerRestClient partnerServerRestClient;
    private ImageWrapperFactory imageWrapperFactory;
    private MediaWrapperFactory mediaWrapperFactory;
    private ResourceHelper resourceHelper;
    private ImageFactory imageFactory;
    private MediaFactory mediaFactory;

    @Autowired
    public ScreensaverResourcesServiceFromResourcesFolder(Config config, ImageWrapperFactory imageWrapperFactory, MediaWrapperFactory mediaWrapperFactory, ResourceHelper resourceHelper) {
        // Both folders come from the screensaver config; the install and delete methods join each
        // with a slash and an item's file name.
        this.resourcesImageFolder = config.getCustomer().getScreensaverConfig().getRelativeImagePath();
        this.resourcesMediaFolder = config.getCustomer().getScreensaverConfig().getRelativeMediaPath();
        this.imageWrapperFactory = imageWrapperFactory;
        this.mediaWrapperFactory = mediaWrapperFactory;
        this.resourceHelper = resourceHelper;
        cleanResources();
    }


    /**
     * A path whose load fails, including an empty factory result whose get throws, is logged and
     * skipped, so the list can be shorter than the folder's contents.
     */
    public List<ImageWrapper> getImageList() {
        List<ImageWrapper> imageList = new ArrayList<>();
        List<String> availableImagePaths = resourceHelper.getAvailableImagePaths(resourcesImageFolder);
        if (!availableImagePaths.isEmpty()) {
            for (String imagePath : availableImagePaths) {
                try {
                    Image image = imageFactory.create(imagePath).get();
                    imageList.add(imageWrapperFactory.create(createId(imagePath), image));
                    log.info("Created new Image with path - {}", imagePath);

                } catch (Exception e) {
                    ExceptionHandler.logException(e);
                    log.error("Failed to load image from path: {}", imagePath, e);
                }
            }
        }
        return imageList;
    }

    /**
     * Unlike getImageList, failures show up as an empty Optional rather than an exception, and the
     * wrapper is built directly instead of through the factory.
     */
    public List<MediaWrapper> getMediaList() {
        List<String> availableMediaPaths = resourceHelper.getAvailableMediaPaths(resourcesMediaFolder);
        List<MediaWrapper> mediaList = new ArrayList<>();
        for (String mediaPath : availableMediaPaths) {
            Optional<Media> mediaOptional = mediaFactory.create(mediaPath);
            if (mediaOptional.isPresent()) {
                log.info("Created new Media with path - {}", mediaPath);
                MediaWrapper mediaWrapper = new MediaWrapper(createId(mediaPath), mediaOptional.get());
                mediaList.add(mediaWrapper);
            } else {
                log.error("Appeared an issue in getting mp4 by path - {}", mediaPath);
            }
        }
        return mediaList;
    }

    /**
     * Downloads into the image folder with its first character dropped, so a folder /img is passed
     * as img, then loads the file back from folder plus the URL's file name; get throws if that
     * load yields nothing.
     */
    public ImageWrapper installImage(String url) {
        partnerServerRestClient.downloadResource(url, resourcesImageFolder.substring(1));
        StringBuilder imagePath = new StringBuilder();
        imagePath.append(resourcesImageFolder).append("/").append(createId(url));
        Image image = imageFactory.create(imagePath.toString()).get();
        log.info("[INSTALL IMAGES] - Created new Image with path - {}", imagePath);
        return new ImageWrapper(createId(url), image);
    }

    /**
     * Same steps as installImage, using the media folder and media factory.
     */
    public MediaWrapper installMedia(String url) {
        partnerServerRestClient.downloadResource(url, resourcesMediaFolder.substring(1));
        StringBuilder mediaPath = new StringBuilder();
        mediaPath.append(resourcesMediaFolder).append("/").append(createId(url));
        Media media = mediaFactory.create(mediaPath.toString()).get();
        log.info("Created new Image with path - {}", mediaPath);
        return new MediaWrapper(createId(url), media);
    }

    /**
     * Accepts a URL or a full path, since only the part after the last slash is used; returns what
     * ResourceHelper.deleteFile reports.
     */
    public boolean deleteImageFromResources(String url) {
        log.info("[Deleting an image from resources] - url - {}", url);
        StringBuilder imagePath = new StringBuilder();
        imagePath.append(resourcesImageFolder).append("/").append(createId(url));
        return resourceHelper.deleteFile(imagePath.toString());
    }

    public boolean deleteMediaFromResources(String url) {
        StringBuilder mediaPath = new StringBuilder();
        mediaPath.append(resourcesMediaFolder).append("/").append(createId(url));
        return resourceHelper.deleteFile(mediaPath.toString());
    }

    /**
     * Returns the text after the last slash, so media/clip.mp4 gives clip.mp4; a string with no
     * slash comes back unchanged, and one ending in a slash gives an empty id.
     */
    public String createId(String path) {
        int lastSlash = path.lastIndexOf("/");
        if (lastSlash == -1) {
            return path;
        }

        return path.substring(lastSlash + 1);
    }

    /**
     * Runs from the constructor and uses only resourceHelper, the one collaborator set by then;
     * each listed path is reduced to its file name and deleted from its folder.
     */
    private void cleanResources() {
        List<String> availableImagePaths = resourceHelper.getAvailableImagePaths(resourcesImageFolder);
        for (String imagePath : availableImagePaths) {
            deleteImageFromResources(imagePath);
        }

        List<String> availableMediaPaths = resourceHelper.getAvailableMediaPaths(resourcesMediaFolder);
        for (String mediaPath : availableMediaPaths) {
            deleteMediaFromResources(mediaPath);
        }
    }

    /**
     * Setter-injected collaborators are still null while the constructor runs, so cleanResources
     * must not use them.
     */
    @Autowired
    public void setPartnerServerRestClient(PartnerServerRestClient partnerServerRestClient) {
        this.partnerServerRestClient = partnerServerRestClient;
    }

    @Autowired
    public void setImageFactory(ImageFactory imageFactory) {
        this.imageFactory = imageFactory;
    }

    @Autowired
    public void setMediaFactory(MediaFactory mediaFactory) {
        this.mediaFactory = mediaFactory;
    }
}
