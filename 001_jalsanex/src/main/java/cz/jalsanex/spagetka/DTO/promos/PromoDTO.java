package cz.jalsanex.spagetka.DTO.promos;

import java.util.Objects;

/**
 * A promo file identified by its url. Two promos are equal when their urls are equal. The id is
 * the file name, the text after the last slash of the url, which is how the screensaver names the
 * installed image or media.
 */
public class PromoDTO {

    private final String url;
    private final String id;

    public PromoDTO(final String url) {
        this.url = url;
        this.id = createId(url);
    }

    public String getUrl() {
        return url;
    }

    public String getId() {
        return id;
    }

    /**
     * "a/b/photo.jpg" gives "photo.jpg"; a url without a slash is returned unchanged and null
     * stays null.
     */
    private static String createId(String url) {
        if (url == null) {
            return null;
        }
        int lastSlash = url.lastIndexOf("/");
        return lastSlash == -1 ? url : url.substring(lastSlash + 1);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PromoDTO that)) {
            return false;
        }
        return Objects.equals(url, that.url);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(url);
    }

    @Override
    public String toString() {
        return "PromoDTO{id='" + id + "', url='" + url + "'}";
    }
}
