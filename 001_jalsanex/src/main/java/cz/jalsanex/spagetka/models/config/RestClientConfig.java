/*
 * Holds the REST endpoint settings read from JSON: the base URL, the API path and the API key in
 * the encrypted form stored in the file.
 */
package cz.jalsanex.spagetka.models.config;

import com.fasterxml.jackson.annotation.JsonProperty;

public class RestClientConfig {

    @JsonProperty
    private String baseUrl;

    @JsonProperty
    private String apiPath;

    /*
    encrypted api key
     */
    @JsonProperty
    private String encAPIKey;

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getApiPath() {
        return apiPath;
    }

    /**
     * Returns the key as stored; nothing here decrypts it.
     */
    public String getEncAPIKey() {
        return encAPIKey;
    }

    @JsonProperty
    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    @JsonProperty
    public void setApiPath(String apiPath) {
        this.apiPath = apiPath;
    }

    @JsonProperty
    public void setEncAPIKey(String encAPIKey) {
        this.encAPIKey = encAPIKey;
    }
}
