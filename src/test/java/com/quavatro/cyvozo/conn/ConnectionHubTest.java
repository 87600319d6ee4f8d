/*
 * Robolectric test that connects the app's long connection to a Backend. setUp points the HTTP
 * client at the app, clears the service info and fetches the config through MainLooperAwait before
 * the test connects. The test connects uid 2001, waits until the holder has a non-empty gid and
 * the server lists the uid online, then sends an enter-room message and waits until the server
 * puts the uid in room "live-5". await drives both the main looper and Robolectric's frozen clock,
 * and fails after 20 s.
 */
package com.quavatro.cyvozo.conn;

import android.app.Application;

import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.business.room.MainLooperAwait;
import com.quavatro.cyvozo.network.http.OkHttpClientHolder;
import com.quavatro.cyvozo.serviceinfo.ServiceInfoState;
import com.wellara.conn.session.ConnectionHolder;
import com.wellara.conn.session.UserConnection;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.Backend;

import static org.junit.Assert.assertTrue;

/**
 * The app's way onto the long connection: the connection config comes from the back end through
 * the request layer, the user connection logs in, and an enter-room message joins the room on the
 * server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConnectionHubTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContexts.setApplication(app);
        AppContexts.setAppContext(app);
        // The request layer's client must exist before the config fetch below. reset() clears
        // service info left over from another test.
        OkHttpClientHolder.init(OkHttpClientHolder.createClient(), app);
        ServiceInfoState.reset();
        backend = new Backend().start(0).install();
        // The config is fetched before connect() is called, so the hub can use it.
        MainLooperAwait.fetchServiceInfo("LINK_TIME_GETCONFIG");
    }

    @After
    public void tearDown() throws Exception {
        // The connection is stopped before the backend, and the "cyvozo.backend" property and the
        // service info are cleared, so that the next test starts clean.
        ConnectionHolder.stop();
        System.clearProperty("cyvozo.backend");
        backend.stop();
        ServiceInfoState.reset();
    }

    @Test
    public void configFromTheBackEndStartsTheUserConnectionAndRoomMessagesReachTheServer() throws Exception {
        ConnectionHub.getInstance().connect(RuntimeEnvironment.getApplication(), 2001);
        // The test treats a holder with a non-empty gid as logged in.
        await(() -> ConnectionHolder.getInstance() != null && ConnectionHolder.getInstance().getGid().length() > 0);
        assertTrue(backend.conn().onlineUids().contains(2001));

        JSONObject enter = new JSONObject();
        // The message has a "b" object with "ev" and a "liveid". The server is expected to add the
        // sender to that room.
        enter.put("b", new JSONObject().put("ev", "c.jr"));
        enter.put("liveid", "live-5");
        ConnectionHub.getInstance().send(enter);

        await(() -> backend.conn().members("live-5").contains(2001));
        UserConnection connection = ConnectionHolder.getInstance();
        assertTrue(connection.isConnected());
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Unlike the waits in the other tests, this one throws an AssertionError when its 20 s
        // deadline passes.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
            // Robolectric's clock stands still; the connection's backoff reads it.
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
        }
    }
}
