/*
 * Sends params as query parameters on the URL with no body. buildBody returns null and
 * wrapRequestBody passes its argument through, so buildRequest ignores the body it receives.
 */
package com.quavatro.cyvozo.network.http.request;

import com.quavatro.cyvozo.network.http.RequestBuilders;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * A GET: the params go into the URL's query, there is no body.
 */
public class GetRequest extends BaseRequest<GetRequest> {

    public GetRequest(String url) {
        super(url);
    }

    @Override
    public RequestBody buildBody() {
        return null;
    }

    @Override
    public RequestBody wrapRequestBody(RequestBody requestBody) {
        return requestBody;
    }

    @Override
    public Request buildRequest(RequestBody requestBody) {
        // url must be an absolute http or https URL, since HttpUrl.parse returns null otherwise.
        // addQueryParameter appends, so with a URL of "?a=1" and a param a=2 the query becomes
        // "?a=1&a=2".
        HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
        for (Map.Entry<String, String> param : params.urlParamsMap.entrySet()) {
            urlBuilder.addQueryParameter(param.getKey(), param.getValue());
        }
        return RequestBuilders.createRequestBuilder(headers).get().url(urlBuilder.build()).tag(tag).build();
    }
}
