/*
 * Looks up the receivers the application registers for CONNECTIVITY_ACTION and requires
 * NetWorkStateReceiver among them. It then adds a disconnected mobile network to the shadow
 * ConnectivityManager and broadcasts the change. Nothing is asserted after the broadcast, so the
 * test passes as long as the receiver's handling runs on the main looper without throwing.
 */
package com.zalvolix;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The manifest's NetWorkStateReceiver hears the change of network and, for a network that went
 * down, clears the link choice of the native NetworkLinkPreference (a no-op here, where Robolectric
 * instruments com.zalvolix).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetWorkStateReceiverTest {

    @Test
    public void theDeclaredReceiverHandlesANetworkThatWentDown() {
        Application app = RuntimeEnvironment.getApplication();
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // getReceiversForIntent returns the receivers whose filters match this intent, which here
        // is the connectivity change.
        List<BroadcastReceiver> receivers = shadowOf(app).getReceiversForIntent(change);
        boolean declared = false;
        for (BroadcastReceiver receiver : receivers) {
            // With |= any match sets the flag, whatever its position in the list.
            declared |= receiver instanceof NetWorkStateReceiver;
        }
        assertTrue("NetWorkStateReceiver is not declared for the change of network", declared);

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The added network is marked unavailable, with both its detailed and its plain state
        // DISCONNECTED, which gives the receiver the network-went-down case.
        shadowOf(connectivity).addNetwork(ShadowNetwork.newInstance(41),
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                        ConnectivityManager.TYPE_MOBILE, 0, false, NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(change);
        // Idling runs the dispatched onReceive before the test returns, so an exception thrown
        // there fails the test.
        ShadowLooper.idleMainLooper();
    }
}
