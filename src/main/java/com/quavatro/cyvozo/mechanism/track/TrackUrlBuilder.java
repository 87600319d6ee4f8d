/*
 * Builds URLs for the track-upload request config, taking its atom params from the shared HTTP
 * headers and reporting request type 4.
 */
package com.quavatro.cyvozo.mechanism.track;

import com.quavatro.cyvozo.mechanism.http.HttpParamsManager;
import com.quavatro.cyvozo.mechanism.http.build.InkeURLBuilder;

import java.util.Map;

public class TrackUrlBuilder extends InkeURLBuilder {
    @Override
    protected void parseAfter() {
        // After parsing, only the cache key is computed.
        parseCacheKey();
    }

    @Override
    protected Map<String, String> getAtomParamsMap() {
        return HttpParamsManager.getInstance().getHeaders();
    }

    @Override
    public byte getReqType() {
        return 4;
    }
}
