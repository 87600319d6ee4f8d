/*
 * Collects request parameters as key/value pairs in a JSON object that can be sent as JSON text or
 * as a URL query string. Each put overload skips a null name or null object value, silently drops
 * JSONException and returns this so calls can be chained. The backing object is a private
 * JSONObject subclass with custom serialization, so an HttpParams instance can pass through Java
 * serialization.
 */
package com.quavatro.cyvozo.mechanism.http;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 封装JSONOBJECT对象的类
 */
public class HttpParams implements Serializable {

    private static final long serialVersionUID = 371097199844879666L;
    /**
     * getJsonObj and toJson hand out this very object, so changes made through those references
     * show up here.
     */
    JSONObject jobj = new InKeJSONObject();

    public HttpParams() {
    }

    public JSONObject getJsonObj() {
        return jobj;
    }

    public HttpParams put(String name, String value) {
        try {
            if (name != null && value != null) {
                // A null value is skipped rather than stored, so an existing entry under the same
                // name is kept.
                jobj.put(name, value);
            }
        } catch (JSONException e) {
        }
        return this;
    }

    public HttpParams put(String name, JSONArray value) {

        try {
            if (name != null && value != null) {
                jobj.put(name, value);
            }

        } catch (JSONException e) {
        }
        return this;
    }

    public HttpParams put(String name, JSONObject value) {

        try {
            if (name != null && value != null) {
                jobj.put(name, value);
            }
        } catch (JSONException e) {
        }
        return this;
    }

    public HttpParams put(String name, int value) {
        try {
            if (name != null) {
                jobj.put(name, value);
            }
        } catch (JSONException e) {
        }
        return this;
    }

    public HttpParams put(String name, boolean value) {
        try {
            if (name != null) {
                jobj.put(name, value);
            }
        } catch (JSONException e) {
        }
        return this;
    }

    public HttpParams put(String name, long value) {
        try {
            if (name != null) {
                jobj.put(name, value);
            }
        } catch (JSONException e) {
        }
        return this;
    }

    public HttpParams put(String name, double value) {
        try {
            if (name != null) {
                // JSONObject rejects NaN and infinite doubles with JSONException; the catch drops
                // it, so the key is left out.
                jobj.put(name, value);
            }
        } catch (JSONException e) {
        }
        return this;
    }

    public Object get(String key) {
        Object object = null;
        try {
            // JSONObject.get throws for a missing key, so a missing key yields null here.
            object = jobj.get(key);
        } catch (JSONException e) {
        }
        return object;
    }

    public String toJsonString() {
        return jobj.toString();
    }

    public JSONObject toJson() {
        return jobj;
    }


    public String toUrlString() {
        Iterator<String> iter = jobj.keys();
        StringBuilder sb = new StringBuilder();

        while (iter.hasNext()) {
            String key = iter.next();
            // optString turns numbers, booleans and nested JSON into text. For example,
            // {"uid":5,"name":"a b"} produces the pairs uid=5 and name=a+b.
            String value = jobj.optString(key);

            if (value != null) {
                if (sb.length() > 0) {
                    sb.append("&");
                }
                // Keys are appended without URL encoding; only the value passes through
                // URLEncoder.
                sb.append(key);
                sb.append("=");

                try {
                    sb.append(URLEncoder.encode(value, "utf-8"));
                } catch (UnsupportedEncodingException e) {
                }
            }
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return toUrlString();
    }

    /**
     * 实现Serializable接口
     */
    private class InKeJSONObject extends JSONObject implements Serializable {
        private static final long serialVersionUID = 9105657657077744500L;

        private void writeObject(ObjectOutputStream out) throws IOException {
            out.defaultWriteObject();
            // JSONObject itself is not Serializable, so defaultWriteObject does not write its
            // contents; the whole object is written as its JSON text instead.
            out.writeObject(toString());
        }

        private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
            in.defaultReadObject();
            try {
                // The no-arg JSONObject constructor has already produced an empty object, so each
                // parsed key is copied back in. Malformed text surfaces as InvalidObjectException.
                JSONObject src = new JSONObject((String) in.readObject());
                Iterator<String> it = src.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    put(key, src.get(key));
                }
            } catch (JSONException e) {
                throw new InvalidObjectException(e.getMessage());
            }
        }
    }

}
