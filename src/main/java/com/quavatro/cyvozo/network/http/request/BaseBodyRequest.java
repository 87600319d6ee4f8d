/*
 * Builds a request body by fixed precedence: raw bytes first, then a file, then the params as a
 * URL-encoded form. The setters return the subclass type R, so calls chain. Subclasses decide the
 * method; PostRequest posts the body it is given.
 */
package com.quavatro.cyvozo.network.http.request;

import com.quavatro.cyvozo.network.http.HttpHeaders;

import java.io.File;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * A request with a body: the bytes or the file set on it, else its params as a form.
 */
public abstract class BaseBodyRequest<R extends BaseBodyRequest> extends BaseRequest<R> {
    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");

    protected byte[] bytes;
    protected File file;

    public BaseBodyRequest(String url) {
        super(url);
    }

    @SuppressWarnings("unchecked")
    public R setHeaders(HttpHeaders headers) {
        addHeaders(headers);
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R setBytes(byte[] bytes) {
        this.bytes = bytes;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R setFile(File file) {
        this.file = file;
        return (R) this;
    }

    @Override
    public RequestBody buildBody() {
        // Bytes win when both bytes and a file are set; an empty array still counts and sends an
        // empty octet-stream body.
        if (bytes != null) {
            return RequestBody.create(OCTET_STREAM, bytes);
        }
        if (file != null) {
            return RequestBody.create(OCTET_STREAM, file);
        }
        // With neither bytes nor file, empty params give an empty form body, never null.
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.urlParamsMap.entrySet()) {
            form.add(param.getKey(), param.getValue());
        }
        return form.build();
    }
}
