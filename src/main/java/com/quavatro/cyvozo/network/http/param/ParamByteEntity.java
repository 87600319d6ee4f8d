/*
 * Carries a request URL and a raw byte payload in two public fields, and is typed as an
 * IParamEntity so it can stand where the network layer expects request parameters.
 */
package com.quavatro.cyvozo.network.http.param;

import com.quavatro.cyvozo.network.builder.RequestAnnotations;

import java.util.LinkedHashMap;

public class ParamByteEntity implements IParamEntity {
    public String requestUrl;
    public byte[] bytes;

    @Override
    public ParamEntity requestUrl(String url) {
        return null;
    }

    @Override
    public ParamEntity headers(LinkedHashMap map) {
        return null;
    }

    @Override
    public ParamEntity builder(RequestAnnotations builder) {
        return null;
    }

    @Override
    public RequestAnnotations getBuilder() {
        return null;
    }
}
