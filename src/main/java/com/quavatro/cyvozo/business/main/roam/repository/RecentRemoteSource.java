/*
 * Contract for fetching recent roaming areas, with results reported through the given
 * HttpCallback.
 */
package com.quavatro.cyvozo.business.main.roam.repository;

import com.quavatro.cyvozo.network.http.HttpCallback;

public interface RecentRemoteSource {
    void fetchRecent(HttpCallback callback, String uid, String channel_id, String longitude, String latitude, String location);
}
