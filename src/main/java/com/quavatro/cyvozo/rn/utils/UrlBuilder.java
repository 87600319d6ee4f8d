/*
 * Builds request URLs. buildBase makes sure a "?" is present, joins an optional raw query fragment
 * (atom) and, when HttpUrlPolicy asks for it, an ast=1 flag. The three-argument build then appends
 * each ReadableMap entry as "&key=value". String values are URL-encoded as UTF-8, whole numbers
 * print without a fractional part, and booleans print as true or false.
 */
package com.quavatro.cyvozo.rn.utils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;
import com.quavatro.cyvozo.mechanism.http.HttpUrlPolicy;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlBuilder {
    public static String build(String baseUrl, ReadableMap params, String atom) {
        StringBuilder sb = buildBase(baseUrl, atom);
        appendParams(sb, params);
        return sb.toString();
    }

    private static void appendParams(StringBuilder sb, ReadableMap params) {
        if (params == null) {
            return;
        }
        ReadableMapKeySetIterator iterator = params.keySetIterator();
        while (iterator.hasNextKey()) {
            String key = iterator.nextKey();
            ReadableType type = params.getType(key);
            // "&key=" is written before the type is checked, so a Null value, or a type with no
            // case below, still leaves the key with an empty value.
            sb.append("&").append(key).append("=");
            switch (type) {
                case Null:
                    sb.append("");
                    break;
                case Number:
                    sb.append(formatNumber(params.getDouble(key)));
                    break;
                case String:
                    sb.append(encode(params.getString(key)));
                    break;
                case Boolean:
                    sb.append(params.getBoolean(key));
                    break;
                default:
                    Log.w("UrlUtils", "addRequestParams: 不支持的类型: " + type);
                    break;
            }
        }
    }

    /**
     * Example: 5.0 has equal ceil and floor, so the long cast prints "5"; 2.5 fails the test and
     * prints "2.5". Casting to long rather than int keeps whole values beyond the int range
     * intact.
     */
    private static String formatNumber(double value) {
        boolean isInt = Math.ceil(value) == value && Math.floor(value) == value;

        if (isInt) {
            return String.valueOf((long) Math.ceil(value));
        }

        return String.valueOf(value);
    }

    /**
     * Every Java runtime must support UTF-8, so the checked exception is not expected; if it does
     * occur, it is rethrown unchecked.
     */
    private static String encode(String raw) {
        try {
            return URLEncoder.encode(raw, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            ThrowableExtension.printStackTrace(e);
            throw new RuntimeException("impossible", e);
        }
    }

    public static String build(String baseUrl, String atom) {
        StringBuilder sb = buildBase(baseUrl, atom);
        return sb.toString();
    }

    /**
     * Returns the builder so the three-argument build can keep appending. Example: base "h/p" with
     * atom "&a=1" becomes "h/p?", then "h/p?a=1" because it ends with "?"; base "h/p?x=2" with
     * atom "a=1" becomes "h/p?x=2&a=1".
     */
    private static StringBuilder buildBase(String baseUrl, String atom) {
        StringBuilder sb = new StringBuilder(baseUrl);

        if (!baseUrl.contains("?")) {
            sb.append("?");
        }

        if (!TextUtils.isEmpty(atom)) {
            String atomWithoutLeadingAnd;
            // A leading "&" is dropped so the join below alone picks the separator, which avoids
            // "?&" or "&&".
            if (atom.startsWith("&")) {
                atomWithoutLeadingAnd = atom.substring(1, atom.length());
            } else {
                atomWithoutLeadingAnd = atom;
            }

            int len = sb.length();
            // len is at least 1 here: either baseUrl already contained "?" or one was appended
            // above.
            boolean endsWithQuery = TextUtils.equals(sb.substring(len - 1, len), "?");
            if (endsWithQuery) {
                sb.append(atomWithoutLeadingAnd);
            } else {
                sb.append("&").append(atomWithoutLeadingAnd);
            }
        }

        if (HttpUrlPolicy.shouldAppendAst(baseUrl)) {
            // Joined as the atom is: right after a bare "?", else after "&".
            sb.append(sb.charAt(sb.length() - 1) == '?' ? "ast=1" : "&ast=1");
        }
        return sb;
    }
}
