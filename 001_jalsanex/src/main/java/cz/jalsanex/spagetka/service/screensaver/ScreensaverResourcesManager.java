/*
 * Keeps the screensaver's image and media lists, hands items out in round-robin order, and applies
 * promo changes to the lists. An init NewPromoEvent reloads both lists from the resources service
 * at once. Other promo events are queued and applied only when the next
 * UpdateScreensaverResourceEvent arrives. Within that batch, each event's installs run before its
 * deletes, in arrival order. needsToUpdateResources links the two listeners. mediaListSize caches
 * the media list size, while image rotation reads the image list's size directly.
 */
package cz.jalsanex.spagetka.service.screensaver;

import cz.jalsanex.spagetka.DTO.promos.PromoDTO;
import cz.jalsanex.spagetka.event.NewPromoEvent;
import cz.jalsanex.spagetka.event.UpdateScreensaverResourceEvent;
import cz.jalsanex.spagetka.models.wrapper.ImageWrapper;
import cz.jalsanex.spagetka.models.wrapper.MediaWrapper;
import cz.jalsanex.spagetka.service.screensaver.resourceService.ScreensaverResourcesServiceFromResourcesFolder;
import cz.jalsanex.spagetka.utils.ConditionalOnHostname;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Service;

@ConditionalOnHostname(anyOf = "kioskOrder*")
@Service
public class ScreensaverResourcesManager {

    private static final Logger log = LoggerFactory.getLogger(ScreensaverResourcesManager.class);
    private final ScreensaverResourcesServiceFromResourcesFolder screensaverResourcesService;
    /**
     * Reassigned by initLists and by image deletion, so the list object itself changes, not only
     * its contents.
     */
    private List<ImageWrapper> imageList = Collections.synchronizedList(new ArrayList<>());
    /**
     * Set only in initLists. Image rotation and lookup read imageList.size() instead.
     */
    private int imageListSize;
    private List<MediaWrapper> mediaList = Collections.synchronizedList(new ArrayList<>());
    /**
     * Cached size used by nextMedia and getMedia, refreshed after every media install and
     * successful delete.
     */
    private int mediaListSize;
    /**
     * Atomic counters give each concurrent caller its own position in the rotation.
     */
    private final AtomicInteger currentIndexImage = new AtomicInteger(0);
    private final AtomicInteger currentIndexMedia = new AtomicInteger(0);
    /**
     * Set by each deferred promo event and cleared by updateResources.
     */
    private boolean needsToUpdateResources;
    private List<PromoDTO> promoDTOList = new ArrayList<>();
    /**
     * Synchronized because events may be added while updateResources drains the queue.
     */
    private final List<NewPromoEvent> pendingPromoEvents = Collections.synchronizedList(new ArrayList<>());


    @Autowired
    public ScreensaverResourcesManager(ScreensaverResourcesServiceFromResourcesFolder screensaverResourcesService) {
        this.screensaverResourcesService = screensaverResourcesService;
        this.needsToUpdateResources = false;
    }

    @EventListener
    public void handlePromoList(NewPromoEvent event) {
        log.info("[HANDLE NEW PROMO EVENT] - setting up promos. Event isInitResources is {}", event.isInitResources());

        // Init events replace both lists immediately and are never queued.
        if (event.isInitResources()) {
            initLists();
        } else {
            // Deferred until the next UpdateScreensaverResourceEvent
            needsToUpdateResources = true;
            // Events are queued, so each one's lists are applied in order by the next update.
            pendingPromoEvents.add(event);
        }
    }

    private void initLists() {
        this.imageList = screensaverResourcesService.getImageList();
        this.imageListSize = imageList.size();
        this.mediaList = screensaverResourcesService.getMediaList();
        this.mediaListSize = mediaList.size();
    }


    @EventListener
    public void updateResources(UpdateScreensaverResourceEvent event) {
        log.info("[UPDATING SCREENSAVER RESOURCES] - checks does resources is needed to be updated - {}", needsToUpdateResources);
        if (!needsToUpdateResources) {
            return;
        }
        log.info("[UPDATING SCREENSAVER RESOURCES] - need to be updated. Started");
        needsToUpdateResources = false;
        try {
            List<NewPromoEvent> events;
            // Copy and clear happen under the list's own lock, so a concurrently added event lands
            // either in this batch or in a later one, never between copy and clear.
            synchronized (pendingPromoEvents) {
                events = new ArrayList<>(pendingPromoEvents);
                pendingPromoEvents.clear();
            }
            // With events E1 then E2, all of E1's installs and deletes run before any of E2's.
            for (NewPromoEvent promoEvent : events) {
                installResources(promoEvent.getInstallList());
                deleteResources(promoEvent.getDeleteList());
            }

            log.info("[UPDATING SCREENSAVER RESOURCES] - a screensaver resources and list are updated");
        } catch (Exception e) {
            log.error("Exception - {}", e.getMessage());
        } finally {
            needsToUpdateResources = false;
        }
    }

    public Optional<MediaWrapper> nextMedia() {

        if (this.mediaListSize == 0) {
            return Optional.empty();
        }

        // getAndUpdate returns the old index and stores the next one, wrapping to 0. With 3 items,
        // calls return 0, 1, 2, 0.
        int nextIndex = currentIndexMedia.getAndUpdate(i -> (i + 1) % mediaListSize);

        return getMedia(nextIndex);
    }

    public Optional<ImageWrapper> nextImage() {

        // Uses the live size, so a list emptied by deletion yields empty.
        if (getImageListSize() == 0) {
            return Optional.empty();
        }

        // If deletion shrank the list, a stored index past the end makes getImage return empty
        // once. For example, stored index 2 with size 1 returns 2, stores 0, and the next call
        // gets item 0.
        int nextIndex = currentIndexImage.getAndUpdate(i -> (i + 1) % getImageListSize());

        return getImage(nextIndex);
    }

    public int getImageListSize() {
        return imageList.size();
    }

    private Optional<ImageWrapper> getImage(int index) {
        // The bounds check covers an index left over from before the list shrank. A null element
        // also becomes empty.
        if (index >= 0 && index < getImageListSize()) {
            return Optional.ofNullable(imageList.get(index));
        }
        return Optional.empty();
    }

    private Optional<MediaWrapper> getMedia(int index) {

        // Logs and returns empty for an index beyond a shrunk list, or for a negative one.
        if (index < 0 || index >= mediaListSize) {
            log.error("Index is out of size of media list or less then 0");
            return Optional.empty();
        }
        return Optional.of(mediaList.get(index));
    }

    private void installResources(List<PromoDTO> promosToInstall) {
        for (PromoDTO promo : promosToInstall) {
            String url = promo.getUrl();

            // The type comes from the URL suffix. URLs matching neither suffix are skipped.
            if (isMedia(url)) {
                processMediaInstall(url);
            } else if (isImage(url)) {
                processImageInstall(url);
            }
        }
    }

    private void deleteResources(List<PromoDTO> promosToDelete) {
        for (PromoDTO promo : promosToDelete) {
            String url = promo.getUrl();

            // Same suffix routing as install. Removal from the list then matches by promo id.
            if (isMedia(url)) {
                processMediaDelete(promo);
            } else if (isImage(url)) {
                processImageDelete(promo);

            }
        }

    }


    /**
     * The suffix check is case-sensitive, so ".MP4" is not media.
     */
    private boolean isMedia(String url) {
        return url.endsWith(".mp4");
    }

    private boolean isImage(String url) {
        return url.endsWith(".png") || url.endsWith(".jpg") || url.endsWith(".gif");
    }

    /**
     * Appends to the live list and refreshes the cached size so nextMedia includes the new item.
     */
    private void processMediaInstall(String url) {
        MediaWrapper media = screensaverResourcesService.installMedia(url);
        mediaList.add(media);
        mediaListSize = mediaList.size();
        log.info("Installed media resource: {}", url);
    }

    /**
     * No cached size is updated, since image rotation reads the list size directly.
     */
    private void processImageInstall(String url) {
        ImageWrapper image = screensaverResourcesService.installImage(url);
        imageList.add(image);
        log.info("Installed image resource: {}", url);
    }

    /**
     * The list is filtered only if the service reports the file deleted. Entries are matched by
     * id, not URL, and a new list replaces the old one.
     */
    private void processMediaDelete(PromoDTO promo) {
        boolean deleted = screensaverResourcesService.deleteMediaFromResources(promo.getUrl());
        if (deleted) {
            mediaList = mediaList.stream().filter(m -> !m.getId().equals(promo.getId())).collect(Collectors.toList());
            mediaListSize = mediaList.size();
            log.info("Deleted media resource: {}", promo.getUrl());
        } else {
            log.warn("Failed to delete media resource: {}", promo.getUrl());
        }
    }

    /**
     * Same rule as media deletion. No cached size needs refreshing.
     */
    private void processImageDelete(PromoDTO promo) {
        boolean deleted = screensaverResourcesService.deleteImageFromResources(promo.getUrl());
        if (deleted) {
            imageList = imageList.stream().filter(i -> !i.getId().equals(promo.getId())).collect(Collectors.toList());
            log.info("Deleted image resource: {}", promo.getUrl());
        } else {
            log.warn("Failed to delete image resource: {}", promo.getUrl());
        }
    }

    public int getMediaListSize() {
        return mediaListSize;
    }

    /**
     * True from a deferred promo event until the next update runs.
     */
    public boolean isNeedsToUpdateResources() {
        return needsToUpdateResources;
    }
}
