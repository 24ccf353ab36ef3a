package cz.jalsanex.spagetka.DTO.promos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Objects;

/**
 * One promo in the partner server's reply to POST /promos. Only the url is used; other keys are
 * ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PromoResponse {

    private String url;

    public PromoResponse() {
    }

    public PromoResponse(final String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(final String url) {
        this.url = url;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PromoResponse that)) {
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
        return "PromoResponse{url='" + url + "'}";
    }
}
