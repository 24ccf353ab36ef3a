/*
 * Wraps a Spring RestClient for JSON calls to a partner web service and checks
 * InternetConnectivityService before each request except ping. When that check fails, the call
 * logs a warning and gives up without throwing, returning null where a value is expected. The
 * retry methods loop up to numberOfAttempts, recheck availability before each attempt, and pass
 * failures to ExceptionHandler instead of rethrowing them. The exception is
 * postRequestWithResponseBodyAndRetry, which throws once every attempt has failed. Several
 * single-call methods simply delegate to a retry method with one attempt.
 */
package cz.jalsanex.spagetka;

import cz.jalsanex.spagetka.service.internet.InternetConnectivityService;
import cz.jalsanex.spagetka.utils.ExceptionHandler;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestClient;
import org.springframework.web.client.RestClientException;

public class HttpRequestExecutor {
    private static final Logger log = LoggerFactory.getLogger(HttpRequestExecutor.class);

    private final RestClient client;
    private final InternetConnectivityService internetConnectivityService;

    public HttpRequestExecutor(RestClient client, InternetConnectivityService internetConnectivityService) {
        this.client = client;
        this.internetConnectivityService = internetConnectivityService;
    }

    /**
     * Skips the availability check. Any RestClientException, including the error statuses that
     * retrieve raises, is reported as false.
     */
    public boolean ping() {
        try {
            ResponseEntity<Void> response = client.get()
                    .uri("/")
                    .retrieve()
                    .toBodilessEntity();

            return response.getStatusCode().is2xxSuccessful();
        } catch (RestClientException ex) {
            return false;
        }
    }

    /**
     * Returns null without sending anything when the partner web is unavailable. Otherwise the
     * JSON body is converted to T, and errors from retrieve reach the caller because nothing here
     * catches them.
     */
    public <T> T getRequestWithResponseBody(String uri, ParameterizedTypeReference<T> typeReference) {
        if (!isPartnerWebAvailable("GET", uri, null)) {
            return null;
        }

        return client.get()
                .uri(uri)
                .accept(MediaType.APPLICATION_JSON)
                .retrieve().body(typeReference);
    }

    public <T> void getRequestWithRetry(String uri, T body, String logIdentifier) {
        getRequestWithRetry(uri, body, logIdentifier, 1);
    }

    /**
     * Sends body as JSON by POST to uri until a 2xx status or numberOfAttempts tries. A non-2xx
     * reply is logged and followed by a five-second pause. Any other exception is logged and the
     * next try starts at once. With numberOfAttempts 0 or less nothing is sent.
     */
    public <T> void getRequestWithRetry(String uri, T body, String logIdentifier, int numberOfAttempts) {
        int attempt = 0;
        boolean success = false;
        while (attempt < numberOfAttempts && !success) {
            if (!isPartnerWebAvailable("POST", uri, body)) {
                return;
            }
            try {
                // Counted before sending, so a request that throws still uses up one attempt.
                attempt++;
                ResponseEntity<Void> response = client.post()
                        .uri(uri)
                        .contentType(MediaType.APPLICATION_JSON)
                        .body(body)
                        .retrieve()
                        .toBodilessEntity();

                if (response.getStatusCode().is2xxSuccessful()) {
                    success = true;
                } else {
                    RestClientException e = new RestClientException("Failure while sending GET request to server. Request: " + body + " Response: " + response + " ID: " + logIdentifier + " Attempt: " + attempt);
                    ExceptionHandler.logException(e);
                    Thread.sleep(5000);
                }
            } catch (InterruptedException ex) {
                // Restores the interrupt flag so the caller can see it, then stops retrying.
                Thread.currentThread().interrupt();
                return;
            } catch (Exception e) {
                ExceptionHandler.logException(e);
            }
        }
    }

    public <T> void postRequest(String uri, T body) {
        postRequestWithRetry(uri, body, 1);
    }

    /**
     * Each failed try, whether a non-2xx status or an exception, is logged and followed by a
     * five-second pause, the last one included. For example, 3 attempts that all fail spend 15
     * seconds sleeping. The method returns normally even when every try fails.
     */
    public <T> void postRequestWithRetry(String uri, T body, int numberOfAttempts) {
        int attempt = 0;
        boolean success = false;
        while (attempt < numberOfAttempts && !success) {
            // Checked before every attempt, so a connection that drops between tries ends the loop
            // quietly.
            if (!isPartnerWebAvailable("POST", uri, body)) {
                return;
            }
            attempt++;
            try {
                ResponseEntity<Void> responseEntity = client.post()
                        .uri(uri)
                        .contentType(MediaType.APPLICATION_JSON)
                        .body(body)
                        .retrieve()
                        .toBodilessEntity();

                if (responseEntity.getStatusCode().is2xxSuccessful()) {
                    success = true;
                } else {
                    RestClientException e = new RestClientException("Failure while sending the request " + body + " to " + uri + ". Response received: " + responseEntity);
                    ExceptionHandler.logException(e);
                }

            } catch (Exception e) {
                log.error("Failure while sending the request {} to {}. Error message : {}", body, uri, e.getMessage());
                ExceptionHandler.logException(e);
            }
            if (!success) {
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                    // An interrupt during the pause is rethrown unchecked, with the flag restored.
                    throw new RuntimeException(ex);
                }
            }
        }
    }

    /**
     * With one attempt, a failure leads to a five-second pause and then a RestClientException.
     */
    public <T, R> R postRequestWithResponseBody(String uri, T body, ParameterizedTypeReference<R> responseType) {
        return postRequestWithResponseBodyAndRetry(uri, body, responseType, 1);
    }

    /**
     * Returns the first 2xx body that is not null. A 2xx reply with a null body makes
     * requireNonNullElseGet throw inside the try; that exception is caught and logged, so it
     * counts as a failed attempt. Every failure pauses five seconds, and after numberOfAttempts
     * failures a RestClientException is thrown. An unavailable partner web returns null at once.
     */
    public <T, R> R postRequestWithResponseBodyAndRetry(String uri, T body, ParameterizedTypeReference<R> responseType, int numberOfAttempts) {
        int attempt = 0;

        while (attempt < numberOfAttempts) {
            if (!isPartnerWebAvailable("POST", uri, body)) {
                return null;
            }

            attempt++;
            try {
                ResponseEntity<R> responseEntity = client.post()
                        .uri(uri)
                        .contentType(MediaType.APPLICATION_JSON)
                        .body(body)
                        .retrieve()
                        .toEntity(responseType);

                if (responseEntity.getStatusCode().is2xxSuccessful()) {
                    return Objects.requireNonNullElseGet(responseEntity.getBody(), () -> {
                        throw new RuntimeException("Response body was null");
                    });
                } else {
                    RestClientException e = new RestClientException("Failure while sending the request " + body + " to " + uri + ". Response received: " + responseEntity);
                    ExceptionHandler.logException(e);
                }
            } catch (Exception e) {
                ExceptionHandler.logException(e);
            }
            try {
                Thread.sleep(5000);
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
                throw new RuntimeException(ex);
            }
        }

        throw new RestClientException("Failed to post request " + body + " to " + uri);
    }

    /**
     * Logs the skipped request with its method, uri and body so dropped calls can be traced.
     */
    private boolean isPartnerWebAvailable(String method, String uri, Object body) {
        if (!internetConnectivityService.isPartnerWebAvailable()) {
            log.warn("Partner web not available. Skipping request. method={}, uri={}, body={}", method, uri, body);
            return false;
        }
        return true;
    }

}
