/*
 * Checks that a created NetworkService follows connectivity changes and stops following them once
 * destroyed. Each change sets the shadow ConnectivityManager's active network, broadcasts
 * CONNECTIVITY_ACTION and drains the main looper so the service's handler runs. The effect is read
 * from two shared places: the static AppConfig.connType and the "conn" field of the common HTTP
 * params JSON. Wi-Fi gives 6 and "wifi"; no active network gives 1 and an empty "conn".
 */
package com.quavatro.cyvozo.network;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.mechanism.config.AppConfig;
import com.quavatro.cyvozo.mechanism.http.HttpParamsManager;
import com.quavatro.cyvozo.network.download.NetworkService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * NetworkService, while it runs, hears each change of network and hands it to the request layer:
 * AppConfig.connType and the common params' "conn".
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetworkServiceTest {

    private Application app;
    private ConnectivityManager connectivity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContexts.setApplication(app);
        AppContexts.setAppContext(app);
        connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Order matters: the active network must be set before the broadcast, because a receiver reads
     * it on delivery, and the looper is idled so delivery happens before any assertion.
     */
    private void changeNetworkTo(NetworkInfo active) {
        shadowOf(connectivity).setActiveNetworkInfo(active);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
    }

    private static String reportedConn() {
        // optString yields "" when "conn" is absent, so an empty string covers both a missing and
        // an empty value.
        return HttpParamsManager.getInstance().getHttpParams().getJsonObj().optString("conn");
    }

    @Test
    public void aChangeOfNetworkReachesTheRequestParamsWhileTheServiceRuns() {
        // create() alone is enough for the service to react to broadcasts; it is never started.
        ServiceController<NetworkService> service = Robolectric.buildService(NetworkService.class).create();

        changeNetworkTo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(6, AppConfig.connType);
        assertEquals("wifi", reportedConn());

        // A null active network means no connection at all.
        changeNetworkTo(null);
        assertEquals(1, AppConfig.connType);
        assertEquals("", reportedConn());

        // Once the service is gone, changes are no longer followed.
        service.destroy();
        changeNetworkTo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // connType stays at the disconnected value 1, showing the Wi-Fi broadcast after destroy
        // reached nothing that updates it.
        assertEquals(1, AppConfig.connType);
    }
}
