/*
 * Builds Spring RestClient instances bound to a base URL, optionally with one default header and a
 * chosen request factory, and uses such a client to fetch a discount code. The overloads without a
 * factory create a new HttpComponentsClientHttpRequestFactory and delegate to the versions that
 * take one.
 */
package cz.jalsanex.spagetka.utils;

import cz.jalsanex.spagetka.models.external.DiscountCodeExternal;

import javafx.util.Pair;

import org.springframework.http.MediaType;
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.web.client.RestClient;

public class RestClientUtils {

	public static RestClient createRestClient(String baseUrl) {
		return createRestClient(baseUrl, new HttpComponentsClientHttpRequestFactory());
	}

	public static RestClient createRestClient(String baseUrl, Pair<String, String> header) {
		return createRestClient(baseUrl, header, new HttpComponentsClientHttpRequestFactory());
	}

	public static RestClient createRestClient(String baseUrl, ClientHttpRequestFactory requestFactory) {
		RestClient client = RestClient.builder().requestFactory(requestFactory).baseUrl(baseUrl).build();

		return client;
	}

	public static RestClient createRestClient(String baseUrl, Pair<String, String> header,
			ClientHttpRequestFactory requestFactory) {
		RestClient client = RestClient.builder().requestFactory(requestFactory).baseUrl(baseUrl)
				.defaultHeader(header.getKey(), header.getValue()).build();

		return client;
	}

	public static DiscountCodeExternal requestDiscountCode(double amount, RestClient client) {
		// The amount is concatenated as Java double text, so 150 becomes "amount=150.0"; the JSON
		// response body is mapped onto DiscountCodeExternal.
		DiscountCodeExternal codeExternal = client.get().uri("/discountCode?amount=" + amount)
				.accept(MediaType.APPLICATION_JSON).retrieve().body(DiscountCodeExternal.class);
		return codeExternal;
	}
}
