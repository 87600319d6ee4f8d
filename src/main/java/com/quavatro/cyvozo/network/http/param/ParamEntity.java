/*
 * Collects request parameters: a URL, a header map and a RequestAnnotations builder. Each setter
 * returns this, so calls chain as requestUrl(u).headers(m).builder(b). getBuilder reads back the
 * last builder set, or null before any.
 */
package com.quavatro.cyvozo.network.http.param;

import com.quavatro.cyvozo.network.builder.RequestAnnotations;

import java.util.LinkedHashMap;

/**
 *  the network param
 *
 */
public class ParamEntity implements IParamEntity{

    public String requestUrl;
    public LinkedHashMap headerMap;
    private RequestAnnotations builder;

    @Override
    public ParamEntity requestUrl(String url){
        this.requestUrl = url;
        return this;
    }

    @Override
    public ParamEntity headers(LinkedHashMap map){
        this.headerMap = map;
        return this;
    }

    @Override
    public ParamEntity builder(RequestAnnotations builder) {
        this.builder = builder;
        return this;
    }

    @Override
    public RequestAnnotations getBuilder() {
        return builder;
    }

}
