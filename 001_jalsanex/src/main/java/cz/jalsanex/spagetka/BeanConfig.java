/*
 * Spring configuration that builds the partner-server HTTP chain: a request factory with
 * 7.5-second timeouts feeds a RestClient whose base URL joins the configured base URL and API path
 * and whose X-API-KEY header carries the decrypted configured key. An HttpRequestExecutor wraps
 * that client, a PartnerServerRestClient wraps the executor, and the order, receipt and
 * attendance-log services all receive that one client.
 */
package cz.jalsanex.spagetka;

import cz.jalsanex.spagetka.models.config.CommonConfig;
import cz.jalsanex.spagetka.models.config.RestClientConfig;
import cz.jalsanex.spagetka.service.AttendanceLogItemsService;
import cz.jalsanex.spagetka.service.OrderService;
import cz.jalsanex.spagetka.service.ReceiptService;
import cz.jalsanex.spagetka.service.internet.InternetConnectivityService;
import cz.jalsanex.spagetka.utils.PasswordDecryptor;
import cz.jalsanex.spagetka.utils.ResourceHelper;
import cz.jalsanex.spagetka.utils.RestClientUtils;

import java.time.Duration;

import javafx.util.Pair;

import org.springframework.boot.web.client.ClientHttpRequestFactories;
import org.springframework.boot.web.client.ClientHttpRequestFactorySettings;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;
import org.springframework.context.annotation.Lazy;
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.web.client.RestClient;

@Configuration
@DependsOn("config")
public class BeanConfig {
    @Bean
    public PartnerServerRestClient partnerServerRestClient(ResourceHelper resourceHelper, CommonConfig commonConfig, HttpRequestExecutor httpRequestExecutor) {
        PartnerServerRestClient partnerServerRestClient = new PartnerServerRestClient(commonConfig.getRestClientConfig(), httpRequestExecutor);
        partnerServerRestClient.setResourceHelper(resourceHelper);
        return partnerServerRestClient;
    }
    /**
     * Spring beans are singletons by default, so this and the next two services receive the same
     * PartnerServerRestClient instance.
     */
    @Bean
    public OrderService orderService(PartnerServerRestClient partnerServerRestClient) {
        return new OrderService(partnerServerRestClient);
    }
    @Bean
    public ReceiptService receiptService(PartnerServerRestClient partnerServerRestClient) {
        return new ReceiptService(partnerServerRestClient);
    }
    @Bean
    public AttendanceLogItemsService attendanceLogItemsService(PartnerServerRestClient partnerServerRestClient) {
        return new AttendanceLogItemsService(partnerServerRestClient);
    }

    @Bean
    public HttpRequestExecutor httpRequestExecutor(RestClient restClient, @Lazy InternetConnectivityService internetConnectivityService) {
        return new HttpRequestExecutor(restClient, internetConnectivityService);
    }

    @Bean
    public RestClient restClient(CommonConfig commonConfig, ClientHttpRequestFactory clientHttpRequestFactory) {
        RestClientConfig restClientConfig = commonConfig.restClientConfig;
        String baseApiUrl = restClientConfig.getBaseUrl()
                + restClientConfig.getApiPath();
        // The API key is kept encrypted in the REST client config and decrypted once, when this
        // bean is created.
        String apiKey = PasswordDecryptor.decryptPassword(
                restClientConfig.getEncAPIKey());
        return RestClientUtils.createRestClient(baseApiUrl,
                new Pair<String, String>("X-API-KEY", apiKey),
                clientHttpRequestFactory);
    }

    @Bean
    public ClientHttpRequestFactory clientHttpRequestFactory() {
        int connectTimeoutMillis = 7_500;
        int readTimeoutMillis = 7_500;

        ClientHttpRequestFactorySettings settings = ClientHttpRequestFactorySettings.DEFAULTS
                .withConnectTimeout(Duration.ofMillis(connectTimeoutMillis))
                .withReadTimeout(Duration.ofMillis(readTimeoutMillis));

        // ClientHttpRequestFactories.get chooses the factory implementation from the HTTP
        // libraries on the classpath and applies both timeouts to it.
        return ClientHttpRequestFactories.get(settings);
    }
}
