/*
 * Wraps the partner web server for the rest of the program: GETs catalog data (products,
 * categories, menu options, users, ingredients, allergens), POSTs orders, attendance logs,
 * receipts, monitoring and status updates, calls the discount-code endpoints, and downloads remote
 * files to local disk. All HTTP traffic goes through the injected HttpRequestExecutor; each method
 * here only picks the path, the body, the expected response type and the last numeric argument.
 * The configured baseUrl is used only when building download URLs. The ResourceHelper made in the
 * constructor can be swapped by setter injection, and it decides where downloaded files land.
 */
package cz.jalsanex.spagetka;

import cz.jalsanex.spagetka.DTO.AllergenDTO;
import cz.jalsanex.spagetka.DTO.AttendanceLogItemDTO;
import cz.jalsanex.spagetka.DTO.BranchStateItemDTO;
import cz.jalsanex.spagetka.DTO.CategoryDTO;
import cz.jalsanex.spagetka.DTO.CustomerDetailsDTO;
import cz.jalsanex.spagetka.DTO.IngredientDTO;
import cz.jalsanex.spagetka.DTO.MenuOptionDTO;
import cz.jalsanex.spagetka.DTO.OrderDTO;
import cz.jalsanex.spagetka.DTO.ProductDTO;
import cz.jalsanex.spagetka.DTO.ProductStatusItemDTO;
import cz.jalsanex.spagetka.DTO.ProductsGroupDTO;
import cz.jalsanex.spagetka.DTO.ReceiptDTO;
import cz.jalsanex.spagetka.DTO.SmsMessageDTO;
import cz.jalsanex.spagetka.DTO.discountCodes.DiscountCodeCreateRequest;
import cz.jalsanex.spagetka.DTO.discountCodes.DiscountCodeCreateResponse;
import cz.jalsanex.spagetka.DTO.discountCodes.DiscountCodeForClubRequest;
import cz.jalsanex.spagetka.DTO.discountCodes.DiscountCodeForClubResponse;
import cz.jalsanex.spagetka.DTO.discountCodes.DiscountCodeUsageRequest;
import cz.jalsanex.spagetka.DTO.discountCodes.DiscountCodeVerifyRequest;
import cz.jalsanex.spagetka.DTO.discountCodes.DiscountCodeVerifyResponse;
import cz.jalsanex.spagetka.DTO.discountCodes.DiscountCodesCustomerRequest;
import cz.jalsanex.spagetka.DTO.discountCodes.DiscountCodesCustomerResponse;
import cz.jalsanex.spagetka.DTO.monitoring.MonitoringDataDto;
import cz.jalsanex.spagetka.DTO.promos.PromoBody;
import cz.jalsanex.spagetka.DTO.promos.PromoResponse;
import cz.jalsanex.spagetka.models.SmsMessage;
import cz.jalsanex.spagetka.models.config.RestClientConfig;
import cz.jalsanex.spagetka.models.enums.DISCOUNT_CODE_TYPE;
import cz.jalsanex.spagetka.models.external.InfoExternal;
import cz.jalsanex.spagetka.models.external.UserExternal;
import cz.jalsanex.spagetka.utils.ExceptionHandler;
import cz.jalsanex.spagetka.utils.ResourceHelper;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.web.client.ClientHttpRequestFactories;
import org.springframework.boot.web.client.ClientHttpRequestFactorySettings;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.client.ClientHttpRequestFactory;

public class PartnerServerRestClient {

    /**
     * Used only by createRemotePath, both to prefix relative paths and to recognise paths that
     * already contain the base URL.
     */
    private final String baseUrl;
    private final HttpRequestExecutor httpRequestExecutor;
    /**
     * Not final because setResourceHelper can replace the instance created in the constructor.
     */
    private ResourceHelper resourceHelper;

    public PartnerServerRestClient(RestClientConfig config, HttpRequestExecutor httpRequestExecutor) {
        this.baseUrl = config.getBaseUrl();
        this.resourceHelper = new ResourceHelper();
        this.httpRequestExecutor = httpRequestExecutor;
    }

    public boolean isPartnerWebAvailable() {
        return httpRequestExecutor.ping();
    }

    public List<ProductDTO> getProducts() {
        // The empty anonymous ParameterizedTypeReference subclass keeps the full generic type
        // List<ProductDTO> at runtime, so the executor can deserialize a typed list instead of raw
        // maps; every typed call in this class uses the same pattern.
        return httpRequestExecutor.getRequestWithResponseBody("/products", new ParameterizedTypeReference<>() {
        });
    }

    public List<CategoryDTO> getCategories() {
        return httpRequestExecutor.getRequestWithResponseBody("/categories", new ParameterizedTypeReference<>() {
        });
    }

    public List<ProductsGroupDTO> getProductsGroups() {
        return httpRequestExecutor.getRequestWithResponseBody("/productsGroups", new ParameterizedTypeReference<>() {
        });
    }

    public List<MenuOptionDTO> getMenuOptions() {
        return httpRequestExecutor.getRequestWithResponseBody("/menuOptions", new ParameterizedTypeReference<>() {
        });
    }

    public InfoExternal getInfo() {
        return httpRequestExecutor.getRequestWithResponseBody("/info", new ParameterizedTypeReference<>() {
        });
    }

    public List<UserExternal> getUsers() {
        return httpRequestExecutor.getRequestWithResponseBody("/users", new ParameterizedTypeReference<>() {
        });
    }

    public List<IngredientDTO> getIngredients() {
        return httpRequestExecutor.getRequestWithResponseBody("/ingredients", new ParameterizedTypeReference<>() {
        });
    }

    public List<AllergenDTO> getAllergens() {
        return httpRequestExecutor.getRequestWithResponseBody("/allergens", new ParameterizedTypeReference<>() {
        });
    }

    public void sendOrder(OrderDTO orderDTO) {
        // The order's id goes to the executor beside the body, with 10 as the last argument; the
        // discount, receipt and SMS calls pass 3 instead.
        httpRequestExecutor.getRequestWithRetry("/orders", orderDTO, orderDTO.getId(), 10);
    }

    public void sendOrders(List<OrderDTO> ordersDTO) {
        // Collectors.joining needs CharSequence elements, so getId must return a string; ids "A1"
        // and "B2" become "A1, B2", and an empty list gives "".
        httpRequestExecutor.getRequestWithRetry("/orders", ordersDTO, ordersDTO.stream().map(OrderDTO::getId).collect(Collectors.joining(", ")), 10);
    }

    public void sendAttendanceLogItem(AttendanceLogItemDTO attendanceLogItemDTO) {
        httpRequestExecutor.getRequestWithRetry("/attendanceLogs", attendanceLogItemDTO, attendanceLogItemDTO.getId(), 10);
    }

    public void sendAttendanceLogItems(List<AttendanceLogItemDTO> attendanceLogItemsDTO) {
        httpRequestExecutor.getRequestWithRetry("/attendanceLogs", attendanceLogItemsDTO, attendanceLogItemsDTO.stream().map(AttendanceLogItemDTO::getId).collect(Collectors.joining(", ")), 10);
    }

    public DiscountCodeCreateResponse requestDiscountCodeCreation(double amount, String phoneNumber) {
        DiscountCodeCreateRequest request = new DiscountCodeCreateRequest(amount, phoneNumber);
        // The convenience overload only builds the request object and delegates, so both forms hit
        // the same endpoint with the same last argument.
        return requestDiscountCodeCreation(request);
    }

    public DiscountCodeCreateResponse requestDiscountCodeCreation(DiscountCodeCreateRequest codeCreateRequest) {
        return httpRequestExecutor.postRequestWithResponseBodyAndRetry("/discount/create", codeCreateRequest, new ParameterizedTypeReference<>() {
        }, 3);
    }

    public List<PromoResponse> requestPromos(PromoBody promoBody) {
        return httpRequestExecutor.postRequestWithResponseBodyAndRetry("/promos", promoBody, new ParameterizedTypeReference<>() {
        }, 3);
    }

    public DiscountCodeVerifyResponse verifyDiscountCodeValidity(String discountCode, String phoneNumber) {
        DiscountCodeVerifyRequest request = new DiscountCodeVerifyRequest(discountCode, phoneNumber);
        return verifyDiscountCodeValidity(request);
    }

    public DiscountCodeVerifyResponse verifyDiscountCodeValidity(DiscountCodeVerifyRequest codeVerifyRequest) {
        // Among the discount calls, only verification catches exceptions here; the creation,
        // usage, club and customer calls let executor failures reach their caller.
        try {
            return httpRequestExecutor.postRequestWithResponseBodyAndRetry("/discount/verify", codeVerifyRequest, new ParameterizedTypeReference<>() {
            }, 3);
        } catch (Exception e) {
            ExceptionHandler.logException(e);
            // when the service cannot be reached, accept the code as a 10% complimentary discount
            return new DiscountCodeVerifyResponse(true, 10d, DISCOUNT_CODE_TYPE.COMPLIMENTARY_PERCENTAGE, "99 - Web service unreachable");
        }
    }

    public void notifyAboutDiscountCodeUsage(String discountCode, String orderId) {
        DiscountCodeUsageRequest request = new DiscountCodeUsageRequest(discountCode, orderId);
        notifyAboutDiscountCodeUsage(request);
    }

    public void notifyAboutDiscountCodeUsage(DiscountCodeUsageRequest codeUsageRequest) {
        httpRequestExecutor.postRequestWithRetry("/discount/usage", codeUsageRequest, 3);
    }

    public DiscountCodeForClubResponse requestCodeCreationForClub(String phoneNumber) {
        DiscountCodeForClubRequest request = new DiscountCodeForClubRequest(phoneNumber);
        return requestCodeCreationForClub(request);
    }

    public DiscountCodeForClubResponse requestCodeCreationForClub(DiscountCodeForClubRequest codeForClubRequest) {
        return httpRequestExecutor.postRequestWithResponseBodyAndRetry("/discount/create_for_club", codeForClubRequest, new ParameterizedTypeReference<>() {
        }, 3);
    }

    public void sendReceipt(ReceiptDTO receiptDTO) {
        ArrayList<ReceiptDTO> smth = new ArrayList<>();
        smth.add(receiptDTO);
        // Wraps the single receipt in a one-element list, so /receipts always gets an array body,
        // the same shape that sendReceipts sends.
        httpRequestExecutor.postRequestWithRetry("/receipts", smth, 3);
    }

    public void sendReceipts(List<ReceiptDTO> receiptsDTO) {
        // send POST request to send receipts to partner server
        httpRequestExecutor.postRequestWithRetry("/receipts", receiptsDTO, 3);
    }

    /**
     * Monitoring, branch and product status updates pass 5 as the last argument, more than the
     * receipt and discount calls.
     */
    public void sendMonitoringData(MonitoringDataDto monitoringDataDto) {
        // send POST request to send monitoring data to partner server
        httpRequestExecutor.postRequestWithRetry("/info/monitoring", monitoringDataDto, 5);
    }

    public void sendBranchStatusUpdate(BranchStateItemDTO branchStateItemDTO) {
        // send POST request to send branch status update to partner server
        httpRequestExecutor.postRequestWithRetry("/branch/changestate", branchStateItemDTO, 5);
    }

    public void sendProductStatusUpdate(ProductStatusItemDTO productStatusItemDTO) {
        // send POST request to send product status update to partner server
        httpRequestExecutor.postRequestWithRetry("/products/changestate", productStatusItemDTO, 5);
    }

    public void sendSmsMessage(SmsMessageDTO smsMessageDTO) {
        // send POST request to send sms message to partner server
        httpRequestExecutor.postRequestWithRetry("/communicate", smsMessageDTO, 3);
    }

    public void sendSmsMessage(String phoneNumber, String message) {
        // send POST request to send sms message to partner server
        new Thread(() -> httpRequestExecutor.postRequestWithRetry("/communicate", new SmsMessageDTO(new SmsMessage(phoneNumber, message)), 3)).start();
    }

    public List<DiscountCodesCustomerResponse> getUsableValidDiscountCodesForCustomer(DiscountCodesCustomerRequest request) {
        return httpRequestExecutor.postRequestWithResponseBodyAndRetry("/discount/customer", request, new ParameterizedTypeReference<>() {
        }, 3);
    }

    public List<DiscountCodesCustomerResponse> getUsableValidDiscountCodesForCustomer(String phoneNumber) {
        // Builds the request with both boolean flags set to true and posts it to the same endpoint
        // as the overload that takes a request.
        return httpRequestExecutor.postRequestWithResponseBodyAndRetry("/discount/customer", new DiscountCodesCustomerRequest(phoneNumber, true, true), new ParameterizedTypeReference<>() {
        }, 3);
    }

    public CustomerDetailsDTO getCustomerDetails(String phoneNumber) {
        // send POST request to send customer phone number to partner server
        Map<String, String> body = Map.of("phoneNumber", phoneNumber);
        // Uses the executor's variant without the retry argument, unlike the other POST calls that
        // return a body.
        return httpRequestExecutor.postRequestWithResponseBody("/customer/details", body, new ParameterizedTypeReference<>() {
        });
    }

    public void queryTestServer() {
        // Posts a fixed one-entry map to /slow, with 10 as the last argument.
        httpRequestExecutor.postRequestWithRetry("/slow", Map.of("key", "value"), 10);
    }

    public void downloadResource(String relativeRemotePath) {
        // A null local path makes createFinalLocalLocation choose the default resources/images
        // folder.
        downloadResource(relativeRemotePath, null);
    }

    /**
     * The base location is joined by plain string concatenation, so it must end with a separator:
     * with base "/app/" and file "a.png", null gives "/app/resources/images/a.png" and "menu"
     * gives "/app/menu/a.png".
     */
    private String createFinalLocalLocation(String fileName, String localPath) {
        if (localPath == null) {
            String baseLocation = resourceHelper.getBaseLocation();
            return baseLocation + "resources/images/" + fileName;
        }
        return resourceHelper.getBaseLocation() + localPath + "/" + fileName;
    }

    private String createRemotePath(String relativeRemotePath) {
        if (!relativeRemotePath.contains(baseUrl)) {
            if (!relativeRemotePath.startsWith("/")) {
                relativeRemotePath = "/" + relativeRemotePath;
            }
            return baseUrl + relativeRemotePath;
        } else {
            return relativeRemotePath;
        }
    }

    public void downloadResource(String relativeRemotePath, String localPath) {
        String remotePath = createRemotePath(relativeRemotePath);

        // The file name is taken from the argument as given, not from the built URL: "img/a.png"
        // gives "a.png", a path with no slash gives the whole string (index -1), and a trailing
        // slash gives an empty name, which the next check rejects.
        int index = relativeRemotePath.lastIndexOf("/");
        String fileName = relativeRemotePath.substring(index + 1);

        if (fileName.trim().isEmpty()) return;

        Path finalLocalLocation;
        try {
            // Path.of throws InvalidPathException for characters the file system rejects; the
            // download is then logged and skipped rather than thrown.
            finalLocalLocation = Path.of(createFinalLocalLocation(fileName, localPath));
        } catch (Exception e) {
            ExceptionHandler.logException(e);
            return;
        }

        // An existing file is never downloaded again, so remote changes to a file with the same
        // name are not picked up.
        if (Files.exists(finalLocalLocation)) {
            System.out.println("Image: " + finalLocalLocation + " already exists");
            return;
        }

        Path tempFile = null;
        try {
            Files.createDirectories(finalLocalLocation.getParent());
            // The temp file is made in the target directory so the later move stays on one file
            // system; a partial download never sits at the final name, where the exists check
            // would otherwise skip it on every later call.
            tempFile = Files.createTempFile(finalLocalLocation.getParent(), fileName, ".tmp");

            try (InputStream inputStream = new URL(remotePath).openStream()) {
                Files.copy(inputStream, tempFile, StandardCopyOption.REPLACE_EXISTING);
            }

            Files.move(tempFile, finalLocalLocation, StandardCopyOption.REPLACE_EXISTING);

        } catch (IOException e) {

            // IO failures, including an unreachable URL, are logged and not thrown, so callers
            // cannot tell whether the file arrived.
            ExceptionHandler.logException(e);

            try {
                if (tempFile != null) Files.deleteIfExists(tempFile);
            } catch (IOException deleteFailed) {
                // This is fine if cleanup fails
            }
        }
    }

    // Method to create an instance of a class with specific constructor parameters
    public <T> T createInstanceWithParams(Class<T> clazz, Object... params) {
        try {
            // Constructor lookup uses the exact runtime class of each argument, so a constructor
            // declared with int, an interface or a supertype does not match an Integer or a
            // subclass, and the NoSuchMethodException is wrapped in a RuntimeException; a null
            // argument throws NullPointerException here.
            Class<?>[] paramTypes = new Class[params.length];
            for (int i = 0; i < params.length; i++) {
                paramTypes[i] = params[i].getClass();
            }
            Constructor<T> constructor = clazz.getConstructor(paramTypes);
            return constructor.newInstance(params);
        } catch (NoSuchMethodException | InstantiationException | IllegalAccessException | InvocationTargetException e) {
            throw new RuntimeException("Error creating instance with specific constructor", e);
        }
    }

    private static ClientHttpRequestFactory customRequestFactory(int connectTimeoutMillis, int readTimeoutMillis) {
        // Starts from the Spring Boot default settings and overrides only the two timeouts, each
        // given in milliseconds.
        ClientHttpRequestFactorySettings settings = ClientHttpRequestFactorySettings.DEFAULTS
                .withConnectTimeout(Duration.ofMillis(connectTimeoutMillis))
                .withReadTimeout(Duration.ofMillis(readTimeoutMillis));
        return ClientHttpRequestFactories.get(settings);
    }

    /**
     * When Spring manages this bean, the injected helper replaces the one made in the constructor,
     * which changes the base location used for downloads.
     */
    @Autowired
    public void setResourceHelper(ResourceHelper resourceHelper) {
        this.resourceHelper = resourceHelper;
    }
}
