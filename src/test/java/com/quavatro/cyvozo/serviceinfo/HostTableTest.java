/*
 * Exercises the host table, service info and app config fetches against a back end started fresh
 * for each test, with a new HTTP client and cleared service info state. Each fetch is
 * asynchronous: results come back through callbacks or observers. The tests poll for them with
 * await, which runs the main looper until a condition holds or fails after 20 seconds.
 * refreshServiceInfo clears the hosts and waits for both the service info URLs and the host update
 * it triggers. Tests that stop the server start another afterwards so tearDown has one to stop.
 */
package com.quavatro.cyvozo.serviceinfo;

import android.app.Application;

import com.quavatro.cyvozo.appconfig.AppConfigManager;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.mechanism.storage.LocalStorage;
import com.quavatro.cyvozo.network.http.OkHttpClientHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The host table (HostUpdateManager), the service info with its URLs by key (ServiceInfoManager)
 * and the app config (AppConfigManager), fetched from the stand-in back end.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HostTableTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContexts.setApplication(app);
        AppContexts.setAppContext(app);
        // A new HTTP client is set up before any fetch, so every request in the test goes through
        // it.
        OkHttpClientHolder.init(OkHttpClientHolder.createClient(), app);
        ServiceInfoState.reset();
        backend = new Backend().start(0).install();
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("cyvozo.backend");
        backend.stop();
        ServiceInfoState.reset();
    }

    @Test
    public void hostsAreFetchedStoredAndUsedAfterTheServerIsGone() throws Exception {
        final AtomicReference<Object> outcome = new AtomicReference<>();
        HostUpdateManager.updateHosts(callback(outcome));
        await(() -> outcome.get() != null);

        assertEquals(Boolean.TRUE, outcome.get());
        // A successful update makes this back end's origin the main host, asks for the switch_ym
        // config, and stores the table so loadCachedHostInfo reads the same origin back.
        assertEquals(backend.origin(), ServiceHostConfig.getInstance().getMainHost());
        assertTrue(backend.requests().contains("/api/appconfig/get_raw?key=switch_ym"));
        assertEquals(backend.origin(), HostUpdateManager.loadCachedHostInfo().data._main);

        // Refreshing without the server falls back to the stored hosts.
        backend.stop();
        outcome.set(null);
        HostUpdateManager.updateHosts(callback(outcome));
        await(() -> outcome.get() != null);
        assertEquals(Boolean.TRUE, outcome.get());
        // A new back end, started but not installed, gives tearDown a running server to stop,
        // since the installed one is already stopped.
        backend = new Backend().start(0);
    }

    @Test
    public void withNoServerAndNothingStoredTheRefreshFails() throws Exception {
        // Overwrites the stored host table and commits it before stopping the server, so neither
        // the network nor storage can supply hosts.
        LocalStorage.getInstance().putString("host_info", "");
        LocalStorage.getInstance().commit();
        backend.stop();
        final AtomicReference<Object> outcome = new AtomicReference<>();

        HostUpdateManager.updateHosts(callback(outcome));
        await(() -> outcome.get() != null);

        // The failure arrives through onFailure, so the outcome holds the error, and the cache
        // still yields no host info.
        assertTrue(outcome.get() instanceof Throwable);
        assertNull(HostUpdateManager.loadCachedHostInfo());
        // As in the first test, a fresh server for tearDown to stop.
        backend = new Backend().start(0);
    }

    @Test
    public void serviceInfoGivesEachKeyItsUrlOnTheBackEnd() throws Exception {
        // The public environment is chosen before the refresh, which then maps each key to a path
        // on this back end's origin, for example APPCONFIG_GET_RAW to origin plus
        // /api/appconfig/get_raw.
        ServiceInfoManager.getInstance().setEnvironment(ServiceInfoManager.Environment.PublicEnv);

        refreshServiceInfo();

        assertEquals(backend.origin() + "/api/appconfig/get_raw",
                ServiceInfoManager.getInstance().getServerUrl("APPCONFIG_GET_RAW"));
        assertEquals(backend.origin() + "/api/link/getconfig",
                ServiceInfoManager.getInstance().getServerUrl("LINK_TIME_GETCONFIG"));
        assertTrue(ServiceInfoManager.getInstance().isSwitchOn(true, "network_diagnose"));
        // Shows the URLs came from at least one /serviceinfo/info request to this back end.
        assertTrue(backend.count("/serviceinfo/info") >= 1);
    }

    @Test
    public void anObservedSwitchFollowsEachNewServiceInfo() throws Exception {
        ServiceInfoManager.getInstance().setEnvironment(ServiceInfoManager.Environment.PublicEnv);
        // Starts with the switch off, so the value seen on subscribing is false.
        backend.setSwitch("record_screen", 0, 0);
        refreshServiceInfo();
        final List<Boolean> seen = new CopyOnWriteArrayList<>();

        // Subscribing delivers the current value, false, and the next refresh delivers the new
        // one. After the switch is turned on and service info refreshed, seen holds [false, true].
        ServiceInfoManager.getInstance().observeSwitch("record_screen").subscribe(seen::add);
        backend.setSwitch("record_screen", 1, 1);
        refreshServiceInfo();
        await(() -> seen.size() == 2);

        assertEquals(Arrays.asList(false, true), seen);
        assertTrue(ServiceInfoManager.getInstance().getBoolean("record_screen"));
    }

    @Test
    public void appConfigValueComesFromTheBackEndAndUnknownKeysGiveTheDefault() throws Exception {
        ServiceInfoManager.getInstance().setEnvironment(ServiceInfoManager.Environment.PublicEnv);
        // Service info is loaded first so the config request resolves to this back end's get_raw
        // URL.
        refreshServiceInfo();
        backend.setAppConfig("room_notice", "{\"text\":\"welcome\"}");

        final AtomicReference<String> value = new AtomicReference<>();
        AppConfigManager.fetchConfig("room_notice", "none", value::set);
        await(() -> value.get() != null);
        assertEquals("{\"text\":\"welcome\"}", value.get());

        final AtomicReference<String> missing = new AtomicReference<>();
        // A key the back end does not know gives the default passed in, here "fallback", still
        // delivered through the callback.
        AppConfigManager.fetchConfig("not_configured", "fallback", missing::set);
        await(() -> missing.get() != null);
        assertEquals("fallback", missing.get());
    }

    /**
     * Refreshes the service info and waits until it lists this back end's URLs and the host update
     * that the refresh starts has landed (the hosts are cleared first so that this one is seen),
     * so no answer of this back end is still on its way when the test ends.
     */
    private void refreshServiceInfo() throws InterruptedException {
        ServiceHostConfig.getInstance().setHosts(null, null, null, null, null, null, null);
        ServiceInfoManager.getInstance().refreshServiceInfo();
        final String url = backend.origin() + "/api/appconfig/get_raw";
        await(() -> url.equals(ServiceInfoManager.getInstance().getServerUrl("APPCONFIG_GET_RAW"))
                && backend.origin().equals(ServiceHostConfig.getInstance().getMainHost()));
    }

    /**
     * Maps both outcomes onto one reference, TRUE on success and the Throwable on failure.
     * Non-null means a callback has run, and instanceof tells which one.
     */
    private static HostUpdateManager.HostUpdateCallback callback(final AtomicReference<Object> outcome) {
        return new HostUpdateManager.HostUpdateCallback() {
            @Override
            public void onSuccess() {
                outcome.set(Boolean.TRUE);
            }

            @Override
            public void onFailure(Throwable throwable) {
                outcome.set(throwable);
            }
        };
    }

    /**
     * Runs main-looper work between checks every 10 ms. Unlike a silent timeout, it throws after
     * 20 seconds, so the test stops at the wait that was not met.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }
}
