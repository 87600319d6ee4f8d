/*
 * Drives the room's long connection against a local back end: messages the back end broadcasts are
 * collected from BroadcastManager, and the test itself feeds them to PublicMessageDispatcher. Each
 * test connects, waits until the connection is active and has a gid, subscribes, enters the room,
 * and waits until the back end sees the entry before anything is said. The back end is created in
 * the first setUp and kept for the class. tearDown closes the connections so the next test
 * connects from scratch. The logged-in user is VIEWER, and OTHER is the second viewer whose lines
 * and entry arrive from the back end.
 */
package com.quavatro.cyvozo.business.room;

import android.app.Application;

import com.cyvozo.gift.delegate.event.EnterEvent;
import com.cyvozo.gift.util.GiftMessage;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.business.room.entity.PublicMessage;
import com.quavatro.cyvozo.business.room.message.RoomSocketSender;
import com.quavatro.cyvozo.business.room.model.manager.PublicMessageDispatcher;
import com.quavatro.cyvozo.business.room.socketio.connection.broadcast.BroadcastManager;
import com.quavatro.cyvozo.business.room.socketio.connection.userconnection.UserConnection;
import com.quavatro.cyvozo.business.room.socketio.connection.userconnection.UserConnectionManager;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.OkHttpClientHolder;
import com.quavatro.cyvozo.render.EmojiEntity;
import com.quavatro.cyvozo.serviceinfo.ServiceInfoState;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.Backend;
import backend.Rooms;
import rx.Subscription;

import static org.junit.Assert.assertEquals;

/**
 * Watching a room, its chat: the viewer enters the room on the long connection; what another
 * viewer says arrives as the room's message and the room's public message dispatcher hands it on
 * as a chat line (type 1) with its sender; what the viewer sends is said in the room under the
 * viewer's id. A user with an enter effect who enters is announced to the room, and the
 * dispatcher hands the entry on as the enter event the effects view plays.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RoomChatTest {
    private static final int VIEWER = 7101;
    private static final int OTHER = 7102;

    private static Backend backend;
    private Rooms rooms;
    /**
     * Each test replaces this subscription; tearDown ends it so an old test's collector stops
     * receiving.
     */
    private Subscription subscription;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContexts.setApplication(app);
        AppContexts.setAppContext(app);
        OkHttpClientHolder.init(OkHttpClientHolder.createClient(), app);
        // Service info state left by an earlier test class is reset before it is fetched again
        // from this back end.
        ServiceInfoState.reset();
        if (backend == null) {
            // one back end for the class: the long connection's addresses are the process's, as the app's
            backend = new Backend().start(0).install().installParts();
        }
        rooms = backend.part(Rooms.class);
        MainLooperAwait.fetchServiceInfo("LINK_TIME_GETCONFIG");
        // The wait ends only when the long connection's address list names this back end, so
        // connectAll dials it and not a stopped one.
        MainLooperAwait.fetchConnAddress(backend.connAddress());
        LoginResultModel login = new LoginResultModel();
        login.uid = VIEWER;
        login.session = "session-" + VIEWER;
        // The session under which the back end knows the viewer; the chat he sends is checked
        // below to come back under this uid.
        UserManager.getInstance().onLogin(login);
    }

    @After
    public void tearDown() throws Exception {
        if (subscription != null) {
            subscription.unsubscribe();
        }
        // Connections and the broadcast channel are closed so that the next test's connectAll and
        // enterRoom start over.
        UserConnectionManager.disconnectAll();
        BroadcastManager.closeConnection();
    }

    @AfterClass
    public static void stopBackend() throws Exception {
        // Clears the cyvozo.backend system property and resets the service info, so a later class
        // fetches its own.
        System.clearProperty("cyvozo.backend");
        backend.stop();
        backend = null;
        ServiceInfoState.reset();
    }

    @Test
    public void chatLinesReachTheRoomBothWays() throws Exception {
        String liveId = rooms.openRoom("evening", "Hangzhou", "chat", 7100, "host7100");
        rooms.addUser(VIEWER, "viewer7101", 5);
        rooms.addUser(OTHER, "fan7102", 12);

        // The room is entered only once the connection is active and has a gid.
        UserConnectionManager.connectAll();
        MainLooperAwait.until(() -> {
            UserConnection connection = UserConnectionManager.getConnection();
            return connection != null && connection.isActive() && connection.getGid() != null;
        });
        // A copy-on-write list, because messages are added on the connection's thread while the
        // test reads them.
        List<JSONObject> roomMessages = new CopyOnWriteArrayList<>();
        // The subscription comes before enterRoom so that no message of the room is missed.
        subscription = BroadcastManager.observeMessages().subscribe(roomMessages::add);
        RoomSocketSender.enterRoom(liveId, "Hangzhou", 0, "test", false);
        // Nothing is said until the back end has the viewer both as a member and as the room's one
        // subscriber.
        MainLooperAwait.until(() -> backend.conn().members(liveId).contains(VIEWER) && backend.conn().subscribers(liveId) == 1);

        List<PublicMessage> lines = new CopyOnWriteArrayList<>();
        PublicMessageDispatcher.MessageRefreshListener listener = new PublicMessageDispatcher.MessageRefreshListener() {
            @Override
            public void onMessageReceived(PublicMessage message) {
                lines.add(message);
            }

            @Override
            public void onGiftMessageReceived(String liveId, GiftMessage message) {
            }

            @Override
            public void onEmojiReceived(EmojiEntity entity) {
            }
        };
        PublicMessageDispatcher.getInstance().setRefreshListener(listener);

        rooms.say(liveId, OTHER, "good evening");
        MainLooperAwait.until(() -> !roomMessages.isEmpty());
        // The test hands the broadcast message to the dispatcher itself; no code in this test
        // connects the two.
        PublicMessageDispatcher.getInstance().dispatchJson(roomMessages.get(0));
        MainLooperAwait.until(() -> !lines.isEmpty());
        assertEquals(1, lines.get(0).type);
        assertEquals("good evening", lines.get(0).content);
        assertEquals(OTHER, lines.get(0).fromUser.id);
        assertEquals("fan7102", lines.get(0).fromUser.nick);

        // The viewer's own line comes back as the room's second broadcast, so the wait is for a
        // size of exactly 2.
        RoomSocketSender.sendChat("hello everyone", 0, null);
        MainLooperAwait.until(() -> roomMessages.size() == 2);
        PublicMessageDispatcher.getInstance().dispatchJson(roomMessages.get(1));
        MainLooperAwait.until(() -> lines.size() == 2);
        assertEquals("hello everyone", lines.get(1).content);
        assertEquals(VIEWER, lines.get(1).fromUser.id);
    }

    @Test
    public void anEntryWithAnEffectBecomesTheRoomsEnterEvent() throws Exception {
        String liveId = rooms.openRoom("evening", "Hangzhou", "chat", 7100, "host7100");
        rooms.addUser(VIEWER, "viewer7101", 5);
        UserConnectionManager.connectAll();
        MainLooperAwait.until(() -> {
            UserConnection connection = UserConnectionManager.getConnection();
            return connection != null && connection.isActive() && connection.getGid() != null;
        });
        List<JSONObject> roomMessages = new CopyOnWriteArrayList<>();
        subscription = BroadcastManager.observeMessages().subscribe(roomMessages::add);
        RoomSocketSender.enterRoom(liveId, "Hangzhou", 0, "test", false);
        MainLooperAwait.until(() -> backend.conn().subscribers(liveId) == 1);
        // Any EnterEvent left sticky by an earlier test is dropped, so the one read below can only
        // come from this entry.
        EventBus.getDefault().removeStickyEvent(EnterEvent.class);

        // A plain entry with no effect, followed by OTHER's entry once effect 9 has been set for
        // him.
        rooms.enter(liveId, 7103, "plain7103", 3);
        rooms.setEnterEffect(OTHER, 9);
        rooms.enter(liveId, OTHER, "fan7102", 30);
        MainLooperAwait.until(() -> roomMessages.toString().contains("jre"));
        // Every collected message is dispatched in order, and the sticky event ends up holding the
        // last entry posted.
        for (JSONObject message : roomMessages) {
            PublicMessageDispatcher.getInstance().dispatchJson(message);
        }

        EnterEvent entry = (EnterEvent) EventBus.getDefault().getStickyEvent(EnterEvent.class);
        assertEquals(liveId, entry.liveId);
        assertEquals(OTHER, entry.enterUser.id);
        assertEquals("fan7102", entry.enterUser.nick);
        assertEquals(9, entry.commonResId);
        // The "jre" key must be in exactly one message: the effect entry's, and not the plain
        // one's.
        int announced = 0;
        for (JSONObject message : roomMessages) {
            announced += message.toString().contains("\"jre\"") ? 1 : 0;
        }
        assertEquals(1, announced);
    }
}
