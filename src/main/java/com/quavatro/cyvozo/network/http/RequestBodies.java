/*
 * Turns a request's parameter map into an OkHttp request body, with one method per encoding;
 * RequestSender picks the method by the builder's request type. The JSON methods serialize through
 * SafeJsonUtils, text and bytes send a single value as it is, and form and file handle File
 * values.
 */
package com.quavatro.cyvozo.network.http;

import com.quavatro.cyvozo.json.SafeJsonUtils;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class RequestBodies {

    /**
     * An empty map sends an empty string with the text media type; json does the same with the
     * JSON type.
     */
    public static RequestBody jsonText(Map<String, Object> body) {
        String json = "";
        int len = body.size();
        if (len > 0) {
            json = SafeJsonUtils.toJson(body);
        }
        return RequestBody.create(HttpRequests.TEXT_TYPE, json);
    }

    public static RequestBody bytes(Map<String, Object> body) {
        byte[] value = new byte[0];
        Iterator iterator = body.keySet().iterator();
        //唯一的byte[]参数
        int len = body.size();
        // At most one entry is allowed. An empty map sends an empty byte array, and a value that
        // is not a byte[] fails with ClassCastException.
        if (len > 1)
            throw new IllegalArgumentException("byteParam只能存在唯一一个byte[]参数");
        while (iterator.hasNext()){
            String key = (String) iterator.next();
            //理论上只有一 次
            value = (byte[]) body.get(key);
        }
        return RequestBody.create(HttpRequests.TEXT_TYPE , value);
    }

    public static RequestBody text(Map<String, Object> body) {
        String value = "";
        Iterator iterator = body.keySet().iterator();
        //唯一的text参数
        int len = body.size();
        // Same rule as bytes: at most one entry, an empty map gives an empty string, and the value
        // must be a String.
        if (len > 1)
            throw new IllegalArgumentException("byteParam只能存在唯一一个String参数");

        while (iterator.hasNext()){
            String key = (String) iterator.next();
            value = (String) body.get(key);
        }
        return RequestBody.create(HttpRequests.TEXT_TYPE , value);
    }

    public static RequestBody form(Map<String, Object> body) {

        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);

        if (null != body && body.size() != 0) {
            for (Map.Entry<String, Object> entry : body.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();
                // File values become file parts carrying the file name and no content type; other
                // values go in via toString. With a null or empty map no part is added, and
                // OkHttp's build throws IllegalStateException for a multipart body without parts.
                if (value instanceof File) {
                    builder.addFormDataPart(key,
                                            ((File) value).getName(),
                                            RequestBody.create(null, (File) value));
                } else {
                    builder.addFormDataPart(entry.getKey(), value.toString());
                }

            }
            return builder.build();
        }
        return builder.build();
    }

    public static RequestBody file(Map<String, Object> body) {

        if (null != body) {
            // Sends the first File value in iteration order as the raw body, with no content type.
            // If no File is found, IllegalArgumentException is thrown.
            for (Map.Entry<String, Object> entry : body.entrySet()) {
                Object value = entry.getValue();
                if (value instanceof File) {
                    return  RequestBody.create(null, (File) value);
                }

            }
        }
        throw new IllegalArgumentException("");
    }

    public static RequestBody json(Map<String, Object> body) {
        String json = "";
        int len = body.size();
        if (len > 0) {
            json = SafeJsonUtils.toJson(body);
        }
        return RequestBody.create(HttpRequests.JSON_TYPE, json);
    }

    /**
     * JsonArray提交方式，参数只能有一个
     */
    public static RequestBody jsonArray(Map<String, Object> body) {
        String json = "";
        int len = body.size();
        // Only the single value is serialized, not the map around it, so a one-entry map holding a
        // list sends just that list's JSON.
        if (len != 1) {
            throw new IllegalStateException("JsonArrayRequest 只能有且必须有一个参数");
        }
        for (Object obj: body.values()) {
            json = SafeJsonUtils.toJson(obj);
        }

        return RequestBody.create(HttpRequests.JSON_TYPE, json);
    }
}
