/*
 * Shared base for REST controllers. After injection it reads the REST client config and decrypts
 * the expected API key, then accepts a request only when its x-api-key header equals that key.
 * processRequest wraps a handler body so that a wrong key yields an empty 403 and a right one
 * yields 200 with the supplier's result. The inner DateRangeHandler picks one of four lookups by
 * which date bounds parse. Two helpers write a raw body to a log file and read the body from the
 * servlet container's request internals through reflection.
 */
package cz.jalsanex.spagetka.restControllers;

import cz.jalsanex.spagetka.models.config.Config;
import cz.jalsanex.spagetka.models.config.RestClientConfig;
import cz.jalsanex.spagetka.utils.ExceptionHandler;
import cz.jalsanex.spagetka.utils.FormatUtils;
import cz.jalsanex.spagetka.utils.PasswordDecryptor;

import jakarta.servlet.http.HttpServletRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.annotation.PostConstruct;

import org.apache.catalina.connector.Request;
import org.apache.catalina.connector.RequestFacade;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class BaseRestController {
    /**
     * Injected application config; init reads the common REST client settings from it.
     */
    @Autowired
    public Config config;

    protected RestClientConfig clientConfig;
    /**
     * Stays empty until init runs. isValidRequest rejects an empty header value, so an empty key
     * matches no request.
     */
    protected String apiKey = "";

    /**
     * Runs once after injection; until it finishes, clientConfig is null and apiKey is empty.
     */
    @PostConstruct
    public void init() {
        this.clientConfig = config.getCommon().getRestClientConfig();
        // Only the decrypted value is kept; requests are compared against it, not against the
        // encrypted form.
        this.apiKey = PasswordDecryptor.decryptPassword(clientConfig.getEncAPIKey());

    }

    /**
     * The supplier is called only after the key check passes, so side effects such as saves never
     * run for a rejected request. Exceptions it throws, such as ResponseStatusException, pass
     * through unchanged.
     */
    protected <T> ResponseEntity<T> processRequest(Map<String, String> headers, Supplier<T> successSupplier) {
        if (!isValidRequest(headers)) return new ResponseEntity<>(HttpStatus.FORBIDDEN);
        return new ResponseEntity<>(successSupplier.get(), HttpStatus.OK);
    }

    protected boolean isValidRequest(Map<String, String> headers) {
        // All three must hold: the header is present, it is not empty, and it equals the decrypted
        // key.
        return headers.containsKey("x-api-key") && !Objects.equals(headers.get("x-api-key"), "") && headers.get("x-api-key").equals(apiKey);
    }

    /**
     * Inner, non-static class, so each instance is created inside a controller instance; T is the
     * entity type and D the DTO type.
     */
    public class DateRangeHandler<T, D> {

        /**
         * A bound counts as given only when FormatUtils.parseDateTime returns non-null. For
         * example, a from string with a null to string runs findAllFromDateTime, and two nulls run
         * findAll. Each entity is then mapped through mapToDTO.
         */
        public List<D> handleDateRange(String fromDateTimeString,
                                       String toDateTimeString,
                                       Function<LocalDateTime, List<T>> findAllFromDateTime,
                                       Function<LocalDateTime, List<T>> findAllToDateTime,
                                       BiFunction<LocalDateTime, LocalDateTime, List<T>> findAllInDateTimeFrame,
                                       Supplier<List<T>> findAll,
                                       Function<T, D> mapToDTO) {
            LocalDateTime fromDateTime = FormatUtils.parseDateTime(fromDateTimeString);
            LocalDateTime toDateTime = FormatUtils.parseDateTime(toDateTimeString);

            // The both-bounds case must be tested first; otherwise the single-bound branches would
            // capture it and drop the other bound.
            if (fromDateTime != null && toDateTime != null) {
                // Stream.toList returns an unmodifiable list, so callers cannot add to the result.
                return findAllInDateTimeFrame.apply(fromDateTime, toDateTime)
                        .stream()
                        .map(mapToDTO)
                        .toList();
            } else if (fromDateTime != null) {
                return findAllFromDateTime.apply(fromDateTime)
                        .stream()
                        .map(mapToDTO)
                        .toList();
            } else if (toDateTime != null) {
                return findAllToDateTime.apply(toDateTime)
                        .stream()
                        .map(mapToDTO)
                        .toList();
            } else {
                return findAll.get()
                        .stream()
                        .map(mapToDTO)
                        .toList();
            }
        }
    }

    /**
     * Swallows every exception and only logs it, so despite the throws clause callers never see a
     * failure.
     */
    void saveRequestBodyToFile(String rawBody, String fileName) throws IOException {
        try {

            // Spaces become underscores and colons become hyphens, so a b:c is written as a_b-c.
            // FileOutputStream replaces an existing file of that name and fails if the directory
            // does not exist.
            File file = new File("/home/user/spagetka/logs/api/" + fileName.replace(" ", "_").replace(":", "-"));
            try (FileOutputStream fos = new FileOutputStream(file)) {
                fos.write(rawBody.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            ExceptionHandler.logException(e);
        }

    }


    /**
     * Reads the body straight from the servlet container's internal input buffer instead of the
     * request stream. This depends on the private fields request, inputBuffer and bb existing in
     * the running Tomcat classes.
     */
    public String extractRequestBodyUsingReflection(HttpServletRequest request) {
        try {
            // 1. Verify request is of type RequestFacade
            if (!(request instanceof RequestFacade)) {
                // A request that is not a RequestFacade also ends up wrapped in the
                // RuntimeException below, along with any reflection failure.
                throw new IllegalArgumentException("Request is not a RequestFacade");
            }

            // 2. Use reflection to access the 'request' field inside RequestFacade
            Field requestField = RequestFacade.class.getDeclaredField("request");
            requestField.setAccessible(true);
            Request internalRequest = (Request) requestField.get(request);

            // 3. Access the internalRequest's 'inputBuffer' field
            Field inputBufferField = Request.class.getDeclaredField("inputBuffer");
            inputBufferField.setAccessible(true);
            Object inputBuffer = inputBufferField.get(internalRequest);

            // 4. Access the 'bb' field of the input buffer
            Field bbField = inputBuffer.getClass().getDeclaredField("bb");
            bbField.setAccessible(true);
            ByteBuffer byteBuffer = (ByteBuffer) bbField.get(inputBuffer);

            // 5. Convert ByteBuffer to String (UTF-8 encoding)
            byte[] bytes = new byte[byteBuffer.remaining()];
            // get also advances the buffer position to its limit, so a later read of the same
            // buffer finds no remaining bytes.
            byteBuffer.get(bytes);  // Copy the ByteBuffer content into a byte array
            return new String(bytes, StandardCharsets.UTF_8);  // Convert byte array to String

        } catch (Exception e) {
            e.printStackTrace();
            // Prints the stack trace and rethrows, so the caller gets an unchecked exception and
            // never a partial body.
            throw new RuntimeException("Failed to extract request body", e);
        }
    }

}
