package cz.jalsanex.spagetka.DTO.promos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;


/**
 * One promo in the partner server's reply to POST /promos. Only the url is used; other keys are
 * ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PromoResponse {

    private String url;

    public PromoResponse() {
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(final String url) {
        this.url = url;
    }
}
