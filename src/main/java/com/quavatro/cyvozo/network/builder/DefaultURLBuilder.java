/*
 * Serves a URL builder whose header map, atom params, request type and HTTPS common params are set
 * through setters and returned unchanged by the overrides. parseAfter replaces the cache key with
 * a hash of the URL built from url, commonParamsMap and paramsMap, so a key given to setCacheKey
 * is overwritten by that step. urlEncryption returns its input and parseUrlInterceptor returns
 * null.
 */
package com.quavatro.cyvozo.network.builder;

import com.quavatro.cyvozo.network.utils.HashUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public class DefaultURLBuilder extends AbstractURLBuilder {

    private LinkedHashMap<String, String> mAtomHeaderMap;

    public void setHttpsCommonParams(Map<String, String> mHttpsCommonParams) {
        this.mHttpsCommonParams = mHttpsCommonParams;
    }

    private Map<String, String> mHttpsCommonParams;
    private Map<String, String> mAtomParamsMap;
    private String cacheKey;
    /**
     * Stays 0 unless setRequestType is called.
     */
    private byte mRequestType = 0;


    public DefaultURLBuilder setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
        return this;
    }

    public DefaultURLBuilder setAtomParamsMap(Map<String, String> atomParamsMap) {
        this.mAtomParamsMap = atomParamsMap;
        return this;
    }

    public DefaultURLBuilder setAtomHeaderMap(LinkedHashMap<String, String> atomHeaderMap) {
        this.mAtomHeaderMap = atomHeaderMap;
        return this;
    }

    public DefaultURLBuilder setRequestType(byte requestType) {
        this.mRequestType = requestType;
        return this;
    }


    @Override
    protected Map<String, String> getAtomParamsMap() {
        return mAtomParamsMap;
    }

    @Override
    protected LinkedHashMap<String, String> getAtomHeaderMap(String encryUrl) {
        return mAtomHeaderMap;
    }

    @Override
    public String parseUrlInterceptor(String sourceUrl) {
        return null;
    }

    @Override
    protected void parseAfter() {
        parseCacheKey();
    }

    public void parseCacheKey() {
        // Builds from the inherited url, common params and params, so identical requests get the
        // same key.
        cacheKey = parseCacheKey(url, commonParamsMap, paramsMap);
    }

    private String parseCacheKey(String url, Map... paramMaps) {
        return HashUtils.hash(UrlBuilderHelper.getInstance().buildUrl(url, paramMaps));
    }


    @Override
    public String getCacheKey() {
        return cacheKey;
    }


    @Override
    public byte getReqType() {
        return mRequestType;
    }

    @Override
    public String urlEncryption(String source) {
        return source;
    }

    @Override
    public Map<String, String> getHttpsCommonParams() {
        return mHttpsCommonParams;
    }

}
