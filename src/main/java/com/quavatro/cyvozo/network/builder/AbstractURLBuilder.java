/*
 * Holds the result of one parse in mutable fields that the getters hand back as they are, so a
 * builder describes the last request it parsed. UrlBuilders instantiates a builder, calls
 * setWithCommonParams when it is an AbstractURLBuilder, then parse. Either parse overload resolves
 * the URL, refills the params, then fillCommon rebuilds the common params and headers; only a
 * successful parse sets parseSuccess and calls the subclass hook parseAfter. Subclasses supply the
 * atom params, the atom headers and the endpoint mapping.
 */
package com.quavatro.cyvozo.network.builder;

import android.text.TextUtils;

import com.quavatro.cyvozo.network.http.ParamValidator;
import com.quavatro.cyvozo.network.http.param.IParamEntity;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.param.ParamEntityInternal;
import com.quavatro.cyvozo.network.http.priority.Priority;
import com.quavatro.cyvozo.network.http.retry.RetryStrategy;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parses one request: the endpoint of its annotation becomes the URL (through
 * parseUrlInterceptor, which maps a host-table key to its URL), the atom params become the
 * common params, the param fields become the params and the atom headers plus the entity's own
 * headers become the headers.
 */
public abstract class AbstractURLBuilder implements RequestAnnotations {

    protected String url;
    protected Map<String, Object> commonParamsMap = new LinkedHashMap<>();
    protected Map<String, Object> paramsMap = new LinkedHashMap<>();
    protected LinkedHashMap<String, String> headerMap = new LinkedHashMap<>();
    protected Priority priority = Priority.NORMAL;
    protected long cacheTimeout;
    protected boolean parseSuccess = false;
    protected boolean retry = true;
    /**
     * Read by fillCommon; the AtomConfig overload of parse overwrites it from its config, so the
     * setter only counts for the RequestConfig overload.
     */
    private boolean withCommonParams = true;

    /**
     * Called before parse: false leaves the common params out of this request.
     */
    public void setWithCommonParams(boolean withCommonParams) {
        this.withCommonParams = withCommonParams;
    }

    protected abstract Map<String, String> getAtomParamsMap();

    protected abstract LinkedHashMap<String, String> getAtomHeaderMap(String encryUrl);

    /**
     * Maps the annotation's endpoint to the URL to call; null keeps the endpoint when it is a full
     * URL.
     */
    public abstract String parseUrlInterceptor(String sourceUrl);

    protected abstract void parseAfter();

    @Override
    public void parse(URLBuilder.RequestConfig config, Map<String, Field> names, IParamEntity request) {
        // The endpoint source goes path first, then name, then urlKey: with path and name empty
        // and urlKey "user_info", source is "user_info".
        String source = !TextUtils.isEmpty(config.path()) ? config.path()
                : (!TextUtils.isEmpty(config.name()) ? config.name() : config.urlKey());
        String requestUrl = request instanceof ParamEntity ? ((ParamEntity) request).requestUrl : null;
        // A requestUrl set on a ParamEntity wins and is used as given, without going through
        // parseUrlInterceptor.
        url = !TextUtils.isEmpty(requestUrl) ? requestUrl : resolve(source);
        // On failure the method returns before touching priority, cacheTimeout or the maps, so
        // they keep whatever an earlier parse left.
        if (TextUtils.isEmpty(url)) {
            parseSuccess = false;
            return;
        }
        priority = config.priority();
        cacheTimeout = config.cacheTimeout();
        // Cleared so a reused builder does not carry params of an earlier request.
        paramsMap.clear();
        if (names != null) {
            for (Map.Entry<String, Field> entry : names.entrySet()) {
                try {
                    Object value = entry.getValue().get(request);
                    // Null fields are left out, so they never reach the request.
                    if (value != null) {
                        paramsMap.put(entry.getKey(), value);
                    }
                } catch (IllegalAccessException e) {
                    // Fields come from UrlBuilders.fieldsOf, which has already made them
                    // accessible; an access failure is rethrown unchecked.
                    throw new IllegalStateException(e);
                }
            }
        }
        // Validation sees only the entity's own params; the common params are added afterwards.
        ParamValidator.validate(url, names, paramsMap);
        // fillCommon clears headerMap, so the entity's headers must be added after it; they
        // replace atom headers with the same key, and a null value is sent as "".
        fillCommon();
        if (request instanceof ParamEntity && ((ParamEntity) request).headerMap != null) {
            for (Object key : ((ParamEntity) request).headerMap.keySet()) {
                Object value = ((ParamEntity) request).headerMap.get(key);
                headerMap.put(String.valueOf(key), value == null ? "" : String.valueOf(value));
            }
        }
        parseSuccess = true;
        parseAfter();
    }

    @Override
    public void parse(ParamEntityInternal.AtomConfig config, Map<String, String> atomParamsMap) {
        url = resolve(config.url);
        if (TextUtils.isEmpty(url)) {
            parseSuccess = false;
            return;
        }
        withCommonParams = config.withCommonParams;
        cacheTimeout = config.cacheTimeout;
        paramsMap.clear();
        if (atomParamsMap != null) {
            // Atom params are copied in as they are, with no validation or null filtering.
            paramsMap.putAll(atomParamsMap);
        }
        fillCommon();
        parseSuccess = true;
        parseAfter();
    }

    private String resolve(String source) {
        if (TextUtils.isEmpty(source)) {
            return null;
        }
        // The interceptor gets the first say; a non-empty answer is used even when the source is
        // already a full URL.
        String intercepted = parseUrlInterceptor(source);
        if (!TextUtils.isEmpty(intercepted)) {
            return intercepted;
        }
        // An unmapped source that is not an http or https URL gives null, which makes parse fail:
        // "user_info" with no mapping ends here.
        return source.startsWith("http://") || source.startsWith("https://") ? source : null;
    }

    private void fillCommon() {
        commonParamsMap.clear();
        Map<String, String> atomParams = getAtomParamsMap();
        // Common params depend on the flag, but headers are rebuilt on every parse;
        // getAtomHeaderMap receives the URL just resolved.
        if (withCommonParams && atomParams != null) {
            commonParamsMap.putAll(atomParams);
        }
        headerMap.clear();
        LinkedHashMap<String, String> atomHeaders = getAtomHeaderMap(url);
        if (atomHeaders != null) {
            headerMap.putAll(atomHeaders);
        }
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public LinkedHashMap<String, String> getHeaderMap() {
        // The live map is returned, so a caller's changes land in this builder's state.
        return headerMap;
    }

    @Override
    public Map<String, Object> getCommonParams() {
        return commonParamsMap;
    }

    @Override
    public Map<String, Object> getParams() {
        return paramsMap;
    }

    @Override
    public Priority getPriority() {
        return priority;
    }

    @Override
    public RetryStrategy getRetryStrategy() {
        return null;
    }

    @Override
    public long getCacheTimeout() {
        return cacheTimeout;
    }

    @Override
    public boolean isParseSuccess() {
        return parseSuccess;
    }

    @Override
    public boolean isReTry() {
        return retry;
    }
}
