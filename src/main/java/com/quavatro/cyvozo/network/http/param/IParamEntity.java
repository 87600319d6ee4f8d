package com.quavatro.cyvozo.network.http.param;

import com.quavatro.cyvozo.network.builder.RequestAnnotations;

import java.util.LinkedHashMap;

/**
 * The params of one request: its public fields are the request params, its class annotation
 * names the endpoint. requestUrl and headers override the URL and add headers.
 */
public interface IParamEntity {
    ParamEntity requestUrl(String url);

    ParamEntity headers(LinkedHashMap map);

    ParamEntity builder(RequestAnnotations builder);

    RequestAnnotations getBuilder();
}
