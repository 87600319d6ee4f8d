/*
 * Starts an in-process Backend, points ConnectionManager at it through a ConnectionConfig, then
 * drives UserConnection and BroadcastConnection objects over the network and polls both sides
 * until the expected state appears. Every address provider returns the backend's address, the RSA
 * key comes from the backend's own key JSON, and the sign provider returns the request's key.
 * Events and messages arrive on the connections' threads, so they are gathered in a thread-safe
 * list and blocking queues, and await and poll turn that into bounded waits. tearDown shuts down
 * whichever connections a test opened before stopping the backend.
 */
package com.wellara.conn;

import android.app.Application;

import com.google.gson.JsonObject;
import com.wellara.conn.broadcast.BroadcastConnection;
import com.wellara.conn.broadcast.MessageDispatcher;
import com.wellara.conn.core.ConnListener;
import com.wellara.conn.core.address.ConnSocketAddress;
import com.wellara.conn.core.crypto.RsaKey;
import com.wellara.conn.core.crypto.RsaManager;
import com.wellara.conn.core.flags.ProtocolVersions;
import com.wellara.conn.core.login.LoginResultEvent;
import com.wellara.conn.core.message.ConnMessageListener;
import com.wellara.conn.core.session.handshake.HandshakeResultEvent;
import com.wellara.conn.core.uint.UInt32;
import com.wellara.conn.session.UserConnection;
import com.wellara.conn.session.UserMsgCenter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The long connection against the stand-in back end: handshake and login, a pushed user message,
 * a room message on the broadcast connection, and reconnecting after the server drops the
 * channel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LongConnectionTest {

    private Backend backend;
    private UserConnection user;
    private BroadcastConnection room;
    /**
     * Observers append to this list from connection threads while the test thread streams over it,
     * so a copy-on-write list is used.
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port. connAddress then reports it as host:port,
        // which the next line splits.
        backend = new Backend().start(0);
        String[] hostPort = backend.connAddress().split(":");
        final ConnSocketAddress address = new ConnSocketAddress(hostPort[0], Integer.parseInt(hostPort[1]));
        JsonObject rsa = backend.conn().rsaKeyJson();

        ConnectionConfig config = new ConnectionConfig(UInt32.of(7), ProtocolVersions.WITH_HANDSHAKE);
        config.uaIpProvider = () -> address;
        // The slot is ignored, so every room connection dials the same backend address.
        config.saIpProvider = slot -> address;
        config.atomInfoProvider = JSONObject::new;
        // The client starts with the backend's current key. The stale-key test changes the
        // backend's key id before connecting.
        config.rsaManager = new RsaManager(RsaKey.fromJson(rsa.toString()));
        config.signProvider = request -> request.key;
        ConnectionManager.getInstance().init(RuntimeEnvironment.getApplication(), config);
    }

    @After
    public void tearDown() {
        // Not every test opens both kinds of connection, so each is shut down only if it was
        // created.
        if (user != null) {
            user.shutdown();
        }
        if (room != null) {
            room.shutdown();
        }
        backend.stop();
    }

    private UserConnection connectUser(int uid) {
        UserConnection connection = ConnectionManager.createUa2(UInt32.of(uid), true);
        connection.addObserver(new ConnListener() {
            @Override
            public void onEvent(Object event) {
                events.add(event);
            }
        });
        // connect returns before login completes, so every test then waits for the group id.
        connection.connect("test");
        return connection;
    }

    @Test
    public void userConnectionShakesHandsLogsInAndGetsItsGroupId() throws Exception {
        user = connectUser(1001);

        // A non-empty gid marks a finished login. Exactly one handshake is expected for a first
        // connection.
        await(() -> user.getGid().length() > 0);
        assertTrue(events.stream().anyMatch(e -> e instanceof HandshakeResultEvent && ((HandshakeResultEvent) e).success));
        assertTrue(events.stream().anyMatch(e -> e instanceof LoginResultEvent && ((LoginResultEvent) e).success));
        assertTrue(backend.conn().onlineUids().contains(1001));
        assertTrue(user.getGid().startsWith("g1001-"));
        assertEquals(1, backend.conn().handshakes());
    }

    @Test
    public void pushedMessageReachesTheUserMessageCenterAndIsAcked() throws Exception {
        final BlockingQueue<JSONObject> received = new LinkedBlockingQueue<>();
        ConnMessageListener listener = new ConnMessageListener() {
            @Override
            public void onMessage(JSONObject msg) {
                received.add(msg);
            }
        };
        UserMsgCenter.getInstance().subscribe(listener);
        try {
            user = connectUser(1002);
            await(() -> user.getGid().length() > 0);

            JsonObject push = new JsonObject();
            push.addProperty("ev", "s.notice");
            push.addProperty("text", "hello");
            // The push must report 1, with uid 1002 logged in once, and it asks for an
            // acknowledgement under task-1.
            assertEquals(1, backend.conn().pushToUser(1002, push, "task-1", true));

            // poll discards queued messages whose ev differs, so unrelated pushes do not break the
            // check.
            JSONObject message = poll(received, "s.notice");
            assertEquals("hello", message.getString("text"));
            // The acknowledgement reaches the backend asynchronously after delivery, so the test
            // waits for it before reading its taskid.
            await(() -> !backend.conn().acks().isEmpty());
            assertEquals("task-1", backend.conn().acks().get(0).get("taskid").getAsString());
        } finally {
            // The message center is a singleton, so the listener is removed even on failure to
            // keep it from receiving messages in later tests.
            UserMsgCenter.getInstance().unsubscribe(listener);
        }
    }

    @Test
    public void roomConnectionSubscribesAndReceivesTheRoomsMessages() throws Exception {
        final BlockingQueue<JSONObject> received = new LinkedBlockingQueue<>();
        ConnMessageListener listener = new ConnMessageListener() {
            @Override
            public void onMessage(JSONObject msg) {
                received.add(msg);
            }
        };
        MessageDispatcher.getInstance().subscribe(listener);
        try {
            room = ConnectionManager.createSa2(UInt32.of(1003));
            // The room is bound, connected and subscribed in that order. Success is judged by the
            // backend's subscriber count for live-77, not by a client flag.
            room.bind("live-77", 1);
            room.connect("test");
            room.subscribe();
            await(() -> backend.conn().subscribers("live-77") == 1);

            JsonObject chat = new JsonObject();
            chat.addProperty("ev", "s.chat");
            chat.addProperty("liveid", "live-77");
            // A result of 1 means the chat went to the single subscriber. The client must then
            // deliver it with its liveid intact.
            assertEquals(1, backend.conn().sendToRoom("live-77", chat));
            assertEquals("live-77", poll(received, "s.chat").getString("liveid"));

            room.unsubscribe();
            await(() -> backend.conn().subscribers("live-77") == 0);
        } finally {
            MessageDispatcher.getInstance().unsubscribe(listener);
        }
    }

    @Test
    public void droppedUserConnectionReconnectsAndLogsInAgain() throws Exception {
        user = connectUser(1004);
        await(() -> user.getGid().length() > 0);
        String firstGid = user.getGid();
        // The login count before the drop lets the wait below detect a fresh login.
        int loginsBefore = backend.conn().logins();

        backend.conn().dropAll();

        // The wait needs a later login and a non-empty gid that differs from the first, so the old
        // gid left over from before the drop cannot end it.
        await(() -> backend.conn().logins() > loginsBefore && user.getGid().length() > 0
                && !user.getGid().equals(firstGid));
        assertTrue(user.isConnected());
        assertTrue(backend.conn().onlineUids().contains(1004));
    }

    @Test
    public void staleRsaKeyIsReplacedAndTheHandshakeRetried() throws Exception {
        // The key id is changed before connecting, so the client's key no longer matches. It must
        // end up holding the backend's current public_id after at least two handshakes.
        backend.conn().rotateRsaKeyId();

        user = connectUser(1005);

        await(() -> user.getGid().length() > 0);
        assertEquals(backend.conn().rsaKeyJson().get("public_id").getAsInt(),
                ConnectionManager.getRsaManager().getKey().publicId);
        assertTrue(backend.conn().handshakes() >= 2);
    }

    @Test
    public void shutDownConnectionRefusesToConnectAgain() {
        user = ConnectionManager.createUa2(UInt32.of(1006), true);
        // The connection is shut down without ever having been connected.
        user.shutdown();

        assertTrue(user.isShutdown());
        assertFalse(user.isConnected());
        try {
            user.connect("after shutdown");
            // An AssertionError is not an IllegalStateException, so it escapes the catch and fails
            // the test if connect returns normally.
            throw new AssertionError("connect after shutdown must fail");
        } catch (IllegalStateException expected) {
            assertNotNull(expected.getMessage());
        }
    }

    private static JSONObject poll(BlockingQueue<JSONObject> queue, String event) throws InterruptedException {
        // Waits up to 10 s in 100 ms polls and drops any message whose ev does not match.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            JSONObject message = queue.poll(100, TimeUnit.MILLISECONDS);
            if (message != null && event.equals(message.optString("ev"))) {
                return message;
            }
        }
        throw new AssertionError("no message " + event);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Waits up to 30 s, checking every 20 ms.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            // Real time and the shadow clock both move by 20 ms each round, so backoff delays
            // elapse at about the rate the deadline does.
            Thread.sleep(20);
            // Robolectric's clock stands still; the connection's backoff reads it.
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
        }
    }
}
