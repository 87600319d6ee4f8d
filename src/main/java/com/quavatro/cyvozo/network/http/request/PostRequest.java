/*
 * Posts the body it is handed, with the request's headers and tag; BaseBodyRequest.buildBody makes
 * bodies of this kind.
 */
package com.quavatro.cyvozo.network.http.request;

import com.quavatro.cyvozo.network.http.RequestBuilders;

import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * A POST of the request's body.
 */
public class PostRequest extends BaseBodyRequest<PostRequest> {

    public PostRequest(String url) {
        super(url);
    }

    @Override
    public Request buildRequest(RequestBody requestBody) {
        return RequestBuilders.createRequestBuilder(headers).post(requestBody).url(url).tag(tag).build();
    }
}
