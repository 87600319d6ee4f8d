/*
 * Describes one HTTP request: URL, method, timeout, caching, entity class and its own parameters
 * held in an HttpParams. getUrl appends only the request's own parameters, and only for GET.
 * buildUrl first appends the shared common parameters from HttpParamsManager for any method,
 * unless the request opts out, and then the own parameters for GET. Both URL-encode each value as
 * UTF-8. The URL, entity class, cache settings and opt-out are fixed at construction, while
 * method, timeout and parameters can change afterwards.
 */
package com.quavatro.cyvozo.mechanism.http;

import android.text.TextUtils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import com.quavatro.cyvozo.common.audio.StringUtils;

public class RequestParams implements Serializable {
    public static final int GET = 0;
    public static final int POST = 1;
    private static final String UTF_8 = "UTF-8";
    private static final long serialVersionUID = 6363324205016433945L;
    private int mConnectTimeout;
    /**
     * GET is the only method whose own parameters are placed in the URL.
     */
    private int mMethod = GET;
    private final boolean mIsNeedCache;
    private final long mCacheTime;
    /**
     * True for every constructor without the flag. When false, buildUrl leaves out the common
     * parameters.
     */
    private final boolean mIsNeedAtomParams;
    private final String mUrl;
    private final Class<?> mEntityClass;
    private HttpParams mHttpParams = new HttpParams();

    public RequestParams(String url) {
        this.mUrl = url;
        this.mEntityClass = null;
        this.mIsNeedCache = false;
        this.mCacheTime = 0;
        this.mIsNeedAtomParams = true;
    }

    public RequestParams(String url, boolean isNeedAtomParams) {
        this.mUrl = url;
        this.mEntityClass = null;
        this.mIsNeedCache = false;
        this.mCacheTime = 0;
        this.mIsNeedAtomParams = isNeedAtomParams;
    }

    public RequestParams(String url, Class<?> cls) {
        this.mUrl = url;
        this.mEntityClass = cls;
        this.mIsNeedCache = false;
        this.mCacheTime = 0;
        this.mIsNeedAtomParams = true;
    }

    /**
     * The only constructor that can turn caching on; the others fix mIsNeedCache to false and
     * mCacheTime to 0.
     */
    public RequestParams(String url, Class<?> cls, boolean cache, long time) {
        this.mUrl = url;
        this.mEntityClass = cls;
        this.mIsNeedCache = cache;
        this.mCacheTime = time;
        this.mIsNeedAtomParams = true;
    }

    public RequestParams(String url, Class<?> cls, boolean isNeedAtomParams) {
        this.mUrl = url;
        this.mEntityClass = cls;
        this.mIsNeedCache = false;
        this.mCacheTime = 0;
        this.mIsNeedAtomParams = isNeedAtomParams;
    }

    public int getConnectTimeout() {
        return this.mConnectTimeout;
    }

    public void setConnectTimeout(int m) {
        this.mConnectTimeout = m;
    }

    public void setMethod(int method) {
        this.mMethod = method;
    }

    public int getMethod() {
        return this.mMethod;
    }

    public Class<?> getEntityClass() {
        return this.mEntityClass;
    }

    public boolean isNeedCache() {
        return this.mIsNeedCache;
    }

    public long getCacheTime() {
        return this.mCacheTime;
    }

    public boolean isNeedAtomParams() {
        return this.mIsNeedAtomParams;
    }

    public HttpParams getHttpParams() {
        return this.mHttpParams;
    }

    /**
     * Copies every key of the other HttpParams through optString, so numbers, booleans and nested
     * JSON are stored as their text. An exception stops the copy midway and is only printed.
     * Returns this object for chaining.
     */
    public RequestParams addParam(HttpParams httpParams) {
        JSONObject obj;
        try {
            obj = httpParams.getJsonObj();
            if (obj != null) {
                Iterator<String> iter = obj.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    String value = obj.optString(key);
                    addParam(key, value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    public void addParam(String key, String value) {
        this.mHttpParams.put(key, value);
    }

    public void addParam(String key, int value) {
        this.mHttpParams.put(key, value);
    }

    public void addParam(String key, long val) {
        this.mHttpParams.put(key, val);
    }

    public void addParam(String key, boolean val) {
        this.mHttpParams.put(key, val);
    }

    public void addParam(String key, JSONArray value) {
        this.mHttpParams.put(key, value);
    }

    public void addParam(String key, JSONObject value) {
        this.mHttpParams.put(key, value);
    }

    /**
     * Returns the stored value's toString, or null if the lookup or toString throws.
     */
    public String get(String key) {
        String result;
        try {
            result = this.mHttpParams.get(key).toString();
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * Overwrites a key only if it already exists; an unknown key is ignored rather than added.
     * With no JSON object the null iterator throws, and the exception is only printed.
     */
    public void replace(String key, String value) {
        try {
            Iterator<String> it = getIterator();
            while (it.hasNext()) {
                if (it.next().equals(key)) {
                    this.mHttpParams.put(key, value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans the keys one by one. It also returns false when there is no JSON object, because the
     * resulting exception is caught.
     */
    public boolean contain(String key) {
        try {
            Iterator<String> it = getIterator();
            while (it.hasNext()) {
                if (it.next().equals(key)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Null when the HttpParams holds no JSON object; getUrl and buildUrl check for this before
     * iterating.
     */
    public Iterator<String> getIterator() {
        return getJSONObject() != null ? getJSONObject().keys() : null;
    }

    public JSONObject getJSONObject() {
        return this.mHttpParams.getJsonObj();
    }

    public String getUrl() {
        // Returns the bare URL when it is blank, has no parameter object, or the method is not
        // GET. Otherwise "/p" with a=1 and b="x y" gives "/p?a=1&b=x+y", and "/p?q=1" gives
        // "/p?q=1&a=1&b=x+y".
        if (StringUtils.isBlank(this.mUrl) || getIterator() == null || getMethod() != GET) {
            return this.mUrl;
        }
        JSONObject json = getJSONObject();
        Iterator<String> iter = getIterator();
        StringBuilder sb = new StringBuilder(this.mUrl);
        if (!this.mUrl.contains("?")) {
            sb.append("?");
        }
        while (iter.hasNext()) {
            String key = iter.next();
            String value = json.optString(key);
            if (value != null) {
                if (sb.charAt(sb.length() - 1) != '?') {
                    sb.append("&");
                }
                sb.append(key);
                sb.append("=");
                try {
                    sb.append(URLEncoder.encode(value, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    sb.append(value);
                    e.getMessage();
                }
            }
        }
        return sb.toString();
    }

    public String getOriginUrl() {
        return this.mUrl;
    }

    /**
     * Appends every common parameter to the URL, joined by &, unless the URL is blank or the
     * request opts out.
     */
    private String buildAtomParamsUrl() {
        if (StringUtils.isBlank(this.mUrl) || !isNeedAtomParams() || !isNeedAtomParams()) {
            return this.mUrl;
        }
        StringBuilder sb = new StringBuilder(this.mUrl);
        if (!this.mUrl.contains("?")) {
            sb.append("?");
        } else {
            // After an existing '?', a & is needed only when the URL already has a query and does
            // not end in &, so "/p?q=1" becomes "/p?q=1&" before the common pairs. "/p?" gets no
            // separator.
            try {
                URI uri = URI.create(this.mUrl);
                String query = uri.getQuery();
                String urlLastString = this.mUrl.substring(this.mUrl.length() - 1);
                if (StringUtils.isBlank(query)) {
                    // With no query but a fragment containing '?', such as "/p#/x?y=1", a & is
                    // added unless the URL already ends with one.
                    String fragment = uri.getFragment();
                    if (!(TextUtils.isEmpty(fragment) || !fragment.contains("?") || urlLastString.equals("&"))) {
                        sb.append("&");
                    }
                } else if (!urlLastString.equals("&")) {
                    sb.append("&");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The common parameters are fetched on every call, so they reflect the latest refresh. The
        // & is placed only between pairs, so nothing trails the last one.
        JSONObject json = HttpParamsManager.getInstance().getHttpParams().getJsonObj();
        Iterator<String> iter = json.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            String value = json.optString(key);
            if (value != null) {
                sb.append(key);
                sb.append("=");
                try {
                    sb.append(URLEncoder.encode(value, "UTF-8"));
                } catch (UnsupportedEncodingException e2) {
                    sb.append(value);
                    e2.getMessage();
                }
                if (iter.hasNext()) {
                    sb.append("&");
                }
            }
        }
        return sb.toString();
    }

    /**
     * Common parameters come first, then the request's own for GET only. With common c=1 and own
     * a=2, "/p" becomes "/p?c=1&a=2".
     */
    public String buildUrl() {
        String url = buildAtomParamsUrl();
        if (StringUtils.isBlank(url) || getIterator() == null || getMethod() != GET) {
            return url;
        }
        JSONObject json = getJSONObject();
        Iterator<String> iter = getIterator();
        StringBuilder sb = new StringBuilder(url);
        if (!url.contains("?")) {
            sb.append("?");
        } else {
            try {
                URI uri = URI.create(url);
                String query = uri.getQuery();
                String urlLastString = url.substring(url.length() - 1, url.length());
                // Here only a non-blank real query triggers the &; a '?' that appears only inside
                // the fragment adds no separator.
                if (!StringUtils.isBlank(query)) {
                    if (!urlLastString.equals("&")) {
                        sb.append("&");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        while (iter.hasNext()) {
            String key = iter.next();
            String value = json.optString(key);
            if (value != null) {
                sb.append(key);
                sb.append("=");
                try {
                    sb.append(URLEncoder.encode(value, "UTF-8"));
                } catch (UnsupportedEncodingException e2) {
                    sb.append(value);
                    e2.getMessage();
                }
                if (iter.hasNext()) {
                    sb.append("&");
                }
            }
        }
        String newUrl = sb.toString();
        // Removes one trailing &, which a URL already ending in & leaves behind when no own pair
        // follows.
        if (newUrl.endsWith("&")) {
            return newUrl.substring(0, newUrl.length() - 1);
        }
        return newUrl;
    }

    /**
     * JSON text of this request's own parameters only; the common parameters are not included.
     */
    public String transParamsToJson() {
        return this.mHttpParams.toJsonString();
    }

    public JSONObject transToJson() {
        return this.mHttpParams.toJson();
    }

    @Override
    public String toString() {
        return "RequestParams{mMethod=" + this.mMethod + ", mConnectTimeout=" + this.mConnectTimeout + ", mUrl='" + this.mUrl + '\'' + ", mEntityClass=" + this.mEntityClass + ", mIsNeedCache=" + this.mIsNeedCache + ", mCacheTime=" + this.mCacheTime + ", mIsNeedAtomParams=" + this.mIsNeedAtomParams + ", mHttpParams=" + transParamsToJson() + '}';
    }
}
