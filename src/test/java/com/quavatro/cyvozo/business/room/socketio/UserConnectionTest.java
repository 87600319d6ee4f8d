/*
 * Drives the room's socket user connection and broadcast connection through one end-to-end run
 * against a local Backend. setUp prepares things in this order: the app context, the HTTP client,
 * a started backend, service info and the connection address, and then a logged-in user. The test
 * then connects, sends a room-enter command, collects room broadcasts, and forces a drop to check
 * that a new login follows. Every wait goes through await, which idles Robolectric's main looper
 * between checks so callbacks posted there get to run.
 */
package com.quavatro.cyvozo.business.room.socketio;

import android.app.Application;

import com.google.gson.JsonObject;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.business.room.MainLooperAwait;
import com.quavatro.cyvozo.business.room.socketio.connection.SocketCmd;
import com.quavatro.cyvozo.business.room.socketio.connection.broadcast.BroadcastManager;
import com.quavatro.cyvozo.business.room.socketio.connection.userconnection.SendResult;
import com.quavatro.cyvozo.business.room.socketio.connection.userconnection.UserConnection;
import com.quavatro.cyvozo.business.room.socketio.connection.userconnection.UserConnectionManager;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.OkHttpClientHolder;
import com.quavatro.cyvozo.serviceinfo.ServiceInfoState;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import backend.Backend;
import rx.Subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The room's user connection (UserConnectionManager) and broadcast connection (BroadcastManager)
 * of business/room/socketio against the stand-in back end: the user connection logs in with the
 * logged-in user, a room command joins the room, the room's message arrives on the broadcast
 * connection, and a dropped connection comes back and logs in again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserConnectionTest {

    /**
     * The uid logged in by setUp, looked for later in the backend's online set and in the room's
     * member set.
     */
    private static final int UID = 3001;

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        // The same Robolectric application goes to both AppContexts setters before any HTTP or
        // connection code is touched.
        Application app = RuntimeEnvironment.getApplication();
        AppContexts.setApplication(app);
        AppContexts.setAppContext(app);
        OkHttpClientHolder.init(OkHttpClientHolder.createClient(), app);
        // Clears service info left by an earlier test, so the fetch below loads it again after
        // this backend is installed.
        ServiceInfoState.reset();
        // The backend is started and installed before the service-info and address fetches below,
        // because the address they load is backend.connAddress().
        backend = new Backend().start(0).install();
        MainLooperAwait.fetchServiceInfo("LINK_TIME_GETCONFIG");
        // as the start does (ConnConfigManager.start): the connection's address is in before it dials
        MainLooperAwait.fetchConnAddress(backend.connAddress());
        // uid 3001 with session "session-3001"; the user connection logs in as this user, as the
        // onlineUids checks confirm.
        LoginResultModel login = new LoginResultModel();
        login.uid = UID;
        login.session = "session-" + UID;
        UserManager.getInstance().onLogin(login);
    }

    @After
    public void tearDown() throws Exception {
        // Both connections are closed before the backend stops, and only then is the
        // cyvozo.backend property cleared and service info reset.
        UserConnectionManager.disconnectAll();
        BroadcastManager.closeConnection();
        System.clearProperty("cyvozo.backend");
        backend.stop();
        ServiceInfoState.reset();
    }

    @Test
    public void logsInJoinsTheRoomGetsItsMessageAndComesBackAfterADrop() throws Exception {
        // connectAll returns before the login completes, so await polls loggedIn until the
        // connection is active and holds a gid.
        UserConnectionManager.connectAll();
        await(UserConnectionTest::loggedIn);
        assertTrue(backend.conn().onlineUids().contains(UID));

        // Payload {"b":{"ev":"c.jr"},"liveid":"live-9"}; the response is expected to carry the
        // same ev inside its own b object.
        JSONObject enter = new JSONObject();
        enter.put("b", new JSONObject().put("ev", "c.jr"));
        enter.put("liveid", "live-9");
        // The result arrives through a subscriber, so it is parked in an AtomicReference that the
        // polling loop reads.
        AtomicReference<SendResult> sent = new AtomicReference<>();
        UserConnectionManager.sendRequest("enter", SocketCmd.subscribeCmd, enter).subscribe(sent::set);
        await(() -> sent.get() != null);
        assertEquals(SendResult.SUCCESS, sent.get().code);
        assertEquals("c.jr", sent.get().response.getJSONObject("b").getString("ev"));
        // After a SUCCESS result, the backend lists uid 3001 among live-9's members.
        assertTrue(backend.conn().members("live-9").contains(UID));

        // A copy-on-write list lets await read the messages while the subscriber is still adding
        // to them.
        List<JSONObject> roomMessages = new CopyOnWriteArrayList<>();
        // The message stream is subscribed before the room subscription so no room message can
        // arrive unobserved.
        Subscription subscription = BroadcastManager.observeMessages().subscribe(roomMessages::add);
        BroadcastManager.subscribe("live-9", 0);
        // Sending waits for exactly one backend subscriber, which matches the count of 1 that
        // sendToRoom must return.
        await(() -> backend.conn().subscribers("live-9") == 1);
        // Built with Gson as {"b":{"ev":"s.ch"},"liveid":"live-9","c":"hello room"}; on the app
        // side it arrives as a JSONObject whose c field is read.
        JsonObject chat = new JsonObject();
        JsonObject b = new JsonObject();
        b.addProperty("ev", "s.ch");
        chat.add("b", b);
        chat.addProperty("liveid", "live-9");
        chat.addProperty("c", "hello room");
        assertEquals(1, backend.conn().sendToRoom("live-9", chat));
        await(() -> !roomMessages.isEmpty());
        assertEquals("hello room", roomMessages.get(0).getString("c"));
        // Collection stops here, before the drop.
        subscription.unsubscribe();

        // Another stack's connection left by an earlier test may log in here too: wait for this one's new login.
        String firstGid = UserConnectionManager.getConnection().getGid();
        // dropAll cuts the connection from the backend side; the test passes only once a
        // connection has logged in again under a gid different from firstGid.
        backend.conn().dropAll();
        await(() -> loggedIn() && !firstGid.equals(UserConnectionManager.getConnection().getGid()));
        assertTrue(backend.conn().onlineUids().contains(UID));
    }

    /**
     * All three conditions must hold; the null check comes first because getConnection may return
     * null before or between connections.
     */
    private static boolean loggedIn() {
        UserConnection connection = UserConnectionManager.getConnection();
        return connection != null && connection.isActive() && connection.getGid() != null;
    }

    /**
     * Polls every 20 ms for up to 20000 ms and throws AssertionError after that. A condition that
     * is already true returns at once, without idling the looper.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }
}
