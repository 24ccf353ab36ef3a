/*
 * Tracks whether the partner server and the wider internet are reachable and turns that state into
 * a warning icon. A check runs once at startup and then every ten seconds, trying the partner
 * server first and falling back to an HTTP HEAD probe of a configured URL. The results land in two
 * flags that other threads read through the getters, and after each scheduled check an event is
 * published so listeners can refresh.
 */
package cz.jalsanex.spagetka.service.internet;

import cz.jalsanex.spagetka.PartnerServerRestClient;
import cz.jalsanex.spagetka.event.DummyEvent;
import cz.jalsanex.spagetka.factory.ImageFactory;
import cz.jalsanex.spagetka.utils.ExceptionHandler;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Optional;

import javafx.scene.image.Image;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class InternetConnectivityService {

    private static final Logger log = LoggerFactory.getLogger(InternetConnectivityService.class);

    /**
     * Written by the scheduled check and read by other threads, so volatile makes each new value
     * visible without locking.
     */
    private volatile boolean internetAvailable;
    private volatile boolean partnerWebAvailable;

    private final PartnerServerRestClient partnerServerRestClient;

    private Image noPwImage;
    private Image internetImage;
    private Image noInternetImage;

    @Autowired
    private ApplicationEventPublisher publisher;

    private ImageFactory imageFactory;

    /**
     * Contacted only when the partner server check fails.
     */
    @Value("${spagetka.internet.probeUrl}")
    private String internetProbeUrl;

    public InternetConnectivityService(PartnerServerRestClient partnerServerRestClient) {
        this.partnerServerRestClient = partnerServerRestClient;
    }

    /**
     * Runs after injection, including setImageFactory, so the factory is ready for loadImages; the
     * first check sets the flags before any scheduled run.
     */
    @PostConstruct
    private void init() {
        checkInternet();
        loadImages();
    }

    /**
     * Fires every 10,000 ms measured start to start; the DummyEvent goes out only after
     * checkInternet has updated both flags, so listeners see fresh values.
     */
    @Scheduled(fixedRate = 10_000)
    @Async
    public void scheduledCheckInternet() {
        log.debug("[SCHEDULED CHECK INTERNET] - executes checking internet");
        checkInternet();
        publisher.publishEvent(new DummyEvent(this));
        log.debug("[SCHEDULED CHECK INTERNET] - finished checking internet");
    }

    /**
     * Partner reachable gives both flags true; partner down but probe reachable gives internet
     * true and partner false; neither gives both false. The helpers also write the flags, and this
     * method then sets the same values again.
     */
    public void checkInternet() {

        if (checkPartnerWebReachable()) {
            log.debug("[CHECK INTERNET] - Partner Web is available");
            internetAvailable = true;
            partnerWebAvailable = true;
        } else if (checkInternetAvailable()) {
            log.debug("[CHECK INTERNET] - Partner Web is not available available");
            log.debug("[CHECK INTERNET] - Internet is  available available");
            internetAvailable = true;
            partnerWebAvailable = false;
        } else {
            log.debug("[CHECK INTERNET] - No Internet");
            internetAvailable = false;
            partnerWebAvailable = false;
        }
    }

    /**
     * No internet takes precedence, so with both down the no-internet image is returned; with both
     * up, or when the chosen image failed to load, the result is empty.
     */
    public Optional<Image> getImage() {
        if (!isInternetAvailable()) {
            return Optional.ofNullable(noInternetImage);
        }

        if (!isPartnerWebAvailable()) {
            return Optional.ofNullable(noPwImage);
        }

        return Optional.empty();
    }


    private boolean checkInternetAvailable() {
        internetAvailable = checkWebsiteReachable(internetProbeUrl);
        return internetAvailable;
    }


    /**
     * A failed partner check leaves internetAvailable untouched here; checkInternet settles it
     * through the probe afterwards.
     */
    public boolean checkPartnerWebReachable() {
        boolean reachable = partnerServerRestClient.isPartnerWebAvailable();
        if (reachable) {
            internetAvailable = true;
        }
        partnerWebAvailable = reachable;
        return reachable;
    }


    /**
     * HEAD avoids downloading a body, and connect and read each time out after 3 s. Example: 204
     * or 301 counts as reachable, 404 or 500 does not. Any IOException, including a malformed URL
     * or a timeout, yields false, and finally disconnects the connection.
     */
    public boolean checkWebsiteReachable(String urlLink) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(urlLink);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("HEAD");
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);

            int responseCode = connection.getResponseCode();
            return (200 <= responseCode && responseCode <= 399); // success and redirect codes count as reachable
        } catch (IOException e) {
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Fills only the two warning images; internetImage stays null unless set through its setter.
     */
    private void loadImages() {
        noPwImage = loadImage("/resources/images/internet/no-pw_80.png");
        noInternetImage = loadImage("/resources/images/internet/no-internet_80.png");
    }

    /**
     * Any exception from the factory or from get() is logged and becomes null, so a missing file
     * leaves getImage returning empty instead of breaking startup.
     */
    private Image loadImage(String path) {
        try {
            Image image = imageFactory.create(path).get();
            log.debug("[CREATING AN IMAGE] - Created new Image with path - {}", image.getUrl());
            return  image;
        } catch (Exception e) {
            ExceptionHandler.logException(e);
            log.error("[CREATING AN IMAGE] - Failed to load image from path: {}", path, e);
            return null;
        }
    }

    @Autowired
    public void setImageFactory(ImageFactory imageFactory) {
        this.imageFactory = imageFactory;
    }

    public boolean isInternetAvailable() {
        return internetAvailable;
    }

    public boolean isPartnerWebAvailable() {
        return partnerWebAvailable;
    }

    public PartnerServerRestClient getPartnerServerRestClient() {
        return partnerServerRestClient;
    }

    public Image getNoPwImage() {
        return noPwImage;
    }

    public Image getInternetImage() {
        return internetImage;
    }

    public Image getNoInternetImage() {
        return noInternetImage;
    }

    public ApplicationEventPublisher getPublisher() {
        return publisher;
    }

    public ImageFactory getImageFactory() {
        return imageFactory;
    }

    public void setInternetAvailable(final boolean internetAvailable) {
        this.internetAvailable = internetAvailable;
    }

    public void setPartnerWebAvailable(final boolean partnerWebAvailable) {
        this.partnerWebAvailable = partnerWebAvailable;
    }

    public void setNoPwImage(final Image noPwImage) {
        this.noPwImage = noPwImage;
    }

    public void setInternetImage(final Image internetImage) {
        this.internetImage = internetImage;
    }

    public void setNoInternetImage(final Image noInternetImage) {
        this.noInternetImage = noInternetImage;
    }

    public void setPublisher(final ApplicationEventPublisher publisher) {
        this.publisher = publisher;
    }
}
