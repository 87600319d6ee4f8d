/*
 * Asks the hall manager for recent roaming areas, passing the caller's callback, and subscribes at
 * once with a DefaultSubscriber tagged with this class name. The presenter receives results only
 * through that callback.
 */
package com.quavatro.cyvozo.business.main.roam.view;

import com.quavatro.cyvozo.business.main.roam.repository.RecentRemoteSource;
import com.quavatro.cyvozo.mechanism.ManagerProvider;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.HttpCallback;

public class RoamRemoteImpl implements RecentRemoteSource {

    @Override
    public void fetchRecent(HttpCallback callback, String uid, String channel_id, String longitude, String latitude, String location) {
        ManagerProvider.getHallManager().fetchRecentRoam(callback, uid, channel_id, longitude, latitude, location)
                .subscribe(new DefaultSubscriber(getClass().getName()));
    }
}
