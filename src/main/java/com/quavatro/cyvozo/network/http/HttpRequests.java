/*
 * Builds OkHttp GET, POST and PUT requests from a URL, an optional header map and a body, and
 * returns each one as a CallObservable stream with the caller's retry settings. Each method copies
 * the headers through addHeaders and creates the Call on the client from
 * OkHttpClientHolder.createClient. The same client source is then handed to CallObservable.
 */
package com.quavatro.cyvozo.network.http;

import com.quavatro.cyvozo.network.http.priority.Priority;
import com.quavatro.cyvozo.network.http.retry.RetryStrategy;

import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import rx.Observable;

class HttpRequests {
	/**
	 * Media types for UTF-8 JSON and plain-text bodies that callers pass to post or put.
	 */
	public static final MediaType	JSON_TYPE	= MediaType.parse("application/json; charset=utf-8");
	public static final MediaType	TEXT_TYPE	= MediaType.parse("text/plain; charset=utf-8");

	/**
	 * The three request methods are static synchronized, so they share the class lock and only one
	 * builds a request at a time. The network work itself starts later, when the returned
	 * Observable is subscribed.
	 */
	static synchronized Observable<NetworkResult> get(String url, Map<String, String> headerMap, boolean isNeedRetry, RetryStrategy retryStrategy, Priority priority) {
		Request.Builder builder = new Request.Builder();
		Request request = addHeaders(builder, headerMap).url(url).build();
		Call call = OkHttpClientHolder.createClient().newCall(request);
		return CallObservable.create(OkHttpClientHolder.createClient(), call).setRetry(isNeedRetry).setRetryStrategy(retryStrategy).observe();
	}

	static synchronized Observable<NetworkResult> post(String url, RequestBody body, Map<String, String> headerMap, boolean isNeedRetry, RetryStrategy retryStrategy,
			Priority priority) {
		Request.Builder builder = new Request.Builder();
		Request request = addHeaders(builder, headerMap).url(url).post(body).build();
		Call call = OkHttpClientHolder.createClient().newCall(request);
		return CallObservable.create(OkHttpClientHolder.createClient(), call).setRetry(isNeedRetry).setRetryStrategy(retryStrategy).observe();
	}

	static synchronized Observable<NetworkResult> put(String url, RequestBody body, Map<String, String> headerMap, boolean isNeedRetry, RetryStrategy retryStrategy,
			Priority priority) {
		Request.Builder builder = new Request.Builder();
		Request request = addHeaders(builder, headerMap).url(url).put(body).build();
		Call call = OkHttpClientHolder.createClient().newCall(request);
		return CallObservable.create(OkHttpClientHolder.createClient(), call).setRetry(isNeedRetry).setRetryStrategy(retryStrategy).observe();
	}

	/**
	 * A null map leaves the builder unchanged. OkHttp's addHeader appends, so a key that already
	 * exists on the builder gets a second value instead of being replaced.
	 */
	static Request.Builder addHeaders(Request.Builder requestBuilder, Map<String, String> headerMap) {
		if (headerMap != null) {
			for (String key : headerMap.keySet()) {
				requestBuilder.addHeader(key, headerMap.get(key));
			}
		}
		return requestBuilder;
	}
}
