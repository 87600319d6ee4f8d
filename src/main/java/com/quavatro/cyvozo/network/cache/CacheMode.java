package com.quavatro.cyvozo.network.cache;

/**
 * How a request uses the local cache: network only, network and cache side by side, network
 * first with the cache as fallback, or cache first.
 */
public enum CacheMode {
    NETWORK_ONLY,
    PARALLEL,
    NETWORK_FIRST,
    CACHE_FIRST
}
