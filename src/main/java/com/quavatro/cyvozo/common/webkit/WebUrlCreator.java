package com.quavatro.cyvozo.common.webkit;

import com.quavatro.cyvozo.mechanism.http.RequestParams;

/**
 * Urls of web pages that carry the app's common (atom) parameters.
 */
public class WebUrlCreator {

    public static String buildAtomParamsUrl(String url) {
        return new RequestParams(url).buildUrl();
    }
}
