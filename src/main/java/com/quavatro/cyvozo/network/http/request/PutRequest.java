/*
 * Builds a PUT request: it writes the body's length into a Content-Length header, then
 * RequestBuilders turns the headers into a builder that receives the PUT body, url and tag.
 */
package com.quavatro.cyvozo.network.http.request;

import android.util.Log;

import com.quavatro.cyvozo.network.http.RequestBuilders;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.RequestBody;

public class PutRequest extends BaseBodyRequest<PutRequest> {
    protected String method = "PUT";

    public PutRequest(String url) {
        super(url);
    }

    @Override
    public Request buildRequest(RequestBody requestBody) {
        try {
            // If contentLength throws, the error is logged and the header is left out. A length of
            // -1 (unknown) is stored as the text -1.
            headers.put("Content-Length", String.valueOf(requestBody.contentLength()));
        } catch (IOException e) {
            Log.e("IKNetwork", Log.getStackTraceString(e));
        }

        Request.Builder requestBuilder = RequestBuilders.createRequestBuilder(headers);
        return requestBuilder.put(requestBody).url(url).tag(tag).build();

    }

}
