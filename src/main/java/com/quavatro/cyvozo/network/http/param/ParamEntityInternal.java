package com.quavatro.cyvozo.network.http.param;

/**
 * Request settings that come from a config (an "atom" request) rather than from an annotated
 * param class.
 */
public final class ParamEntityInternal {

    private ParamEntityInternal() {
    }

    public static class AtomConfig {
        /**
         * The endpoint: a key of the host table, or a full URL.
         */
        public String url = "";
        public boolean withCommonParams = true;
        public long cacheTimeout = 10 * 60 * 1000;
    }
}
