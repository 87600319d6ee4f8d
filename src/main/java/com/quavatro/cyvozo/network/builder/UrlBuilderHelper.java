/*
 * Appends params to a URL in map order, choosing between "?" and "&" from what the URL already
 * holds and what it ends with. The value of each entry is first flattened by valueOf, then name
 * and value are form-encoded as UTF-8. One shared instance serves all callers.
 */
package com.quavatro.cyvozo.network.builder;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Map;

/**
 * Joins a URL and the params of one or more maps into a query string, each name and value
 * URL-encoded. Null maps and null values are skipped; arrays and collections are joined by ",",
 * and other objects go as JSON.
 */
public class UrlBuilderHelper {
    private static final UrlBuilderHelper INSTANCE = new UrlBuilderHelper();

    public static UrlBuilderHelper getInstance() {
        return INSTANCE;
    }

    public String buildUrl(String url, Map... paramMaps) {
        StringBuilder sb = new StringBuilder(url == null ? "" : url);
        // Decides the first separator: a URL with no "?" gets one, a URL that already has a query
        // gets "&".
        boolean hasQuery = sb.indexOf("?") >= 0;
        for (Map<?, ?> map : paramMaps) {
            if (map == null) {
                continue;
            }
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                if (entry.getKey() == null || entry.getValue() == null) {
                    continue;
                }
                // An empty builder counts as ending in "?", so no "&" is put in front of the first
                // pair.
                char last = sb.length() == 0 ? '?' : sb.charAt(sb.length() - 1);
                if (!hasQuery) {
                    sb.append('?');
                    hasQuery = true;
                } else if (last != '?' && last != '&') {
                    sb.append('&');
                }
                // URLEncoder uses form encoding, so a space becomes "+" and the joining comma
                // becomes "%2C": a list [1, 2] under b is sent as "b=1%2C2".
                sb.append(encode(String.valueOf(entry.getKey()))).append('=')
                        .append(encode(valueOf(entry.getValue())));
            }
        }
        return sb.toString();
    }

    private static String valueOf(Object value) {
        // Array elements go through StringBuilder.append, so a null element appears as "null" and
        // a nested array as its object string.
        if (value.getClass().isArray()) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < Array.getLength(value); i++) {
                if (i > 0) sb.append(',');
                sb.append(Array.get(value, i));
            }
            return sb.toString();
        }
        if (value instanceof Collection) {
            StringBuilder sb = new StringBuilder();
            for (Object item : (Collection<?>) value) {
                if (sb.length() > 0) sb.append(',');
                sb.append(item);
            }
            return sb.toString();
        }
        if (value instanceof CharSequence || value instanceof Number || value instanceof Boolean
                || value instanceof Character || value instanceof Enum) {
            return String.valueOf(value);
        }
        // Anything not a simple value goes out as Gson JSON, with a new Gson built on each call.
        return new Gson().toJson(value);
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported by the Java platform, so this fallback to the raw string
            // is not reached in practice.
            return s;
        }
    }
}
