package com.quavatro.cyvozo.business.room.link;

import android.app.Application;

import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.business.room.MainLooperAwait;
import com.quavatro.cyvozo.business.room.message.RoomSocketSender;
import com.quavatro.cyvozo.business.room.socketio.connection.broadcast.BroadcastManager;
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

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.Backend;
import backend.RoomLinks;
import backend.Rooms;
import rx.Subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Linking mics, the host's side: the host accepts an audience's ask as his apply list does (the
 * link request to the user), which links the user on the first slot and tells the room; cutting
 * the link frees the slot and tells the room the link ended.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LinkAcceptHangUpTest {
    private static final int HOST = 7500;
    private static final int FAN = 7502;

    private Backend backend;
    private RoomLinks links;
    private Subscription subscription;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContexts.setApplication(app);
        AppContexts.setAppContext(app);
        OkHttpClientHolder.init(OkHttpClientHolder.createClient(), app);
        ServiceInfoState.reset();
        backend = new Backend().start(0).install().installParts();
        links = backend.part(RoomLinks.class);
        MainLooperAwait.fetchServiceInfo("LIVE_LINK_LIST");
        MainLooperAwait.fetchConnAddress(backend.connAddress());
        LoginResultModel login = new LoginResultModel();
        login.uid = HOST;
        login.session = "session-" + HOST;
        UserManager.getInstance().onLogin(login);
    }

    @After
    public void tearDown() throws Exception {
        if (subscription != null) {
            subscription.unsubscribe();
        }
        UserConnectionManager.disconnectAll();
        BroadcastManager.closeConnection();
        LinkStateManager.getInstance().setLinkType(-1);
        backend.stop();
        ServiceInfoState.reset();
    }

    @Test
    public void theHostAcceptsAnAskThenCutsTheLink() throws Exception {
        String liveId = backend.part(Rooms.class).openRoom("link night", "Hangzhou", "link", HOST, "host7500");
        UserConnectionManager.connectAll();
        MainLooperAwait.until(() -> {
            UserConnection connection = UserConnectionManager.getConnection();
            return connection != null && connection.isActive() && connection.getGid() != null;
        });
        List<JSONObject> roomMessages = new CopyOnWriteArrayList<>();
        subscription = BroadcastManager.observeMessages().subscribe(roomMessages::add);
        RoomSocketSender.enterRoom(liveId, "Hangzhou", 0, "test", false);
        MainLooperAwait.until(() -> backend.conn().members(liveId).contains(HOST) && backend.conn().subscribers(liveId) == 1);
        // the room's link mode: mic links
        LinkStateManager.getInstance().setLinkType(0);
        links.addUser(FAN, "fan7502");
        links.applyLink(liveId, FAN, "fan7502", 0);

        LinkSocketSender.sendLinkToUser(FAN, "c.gm");
        MainLooperAwait.until(() -> links.linked(liveId, 0) == FAN);
        assertTrue(links.pending(liveId).isEmpty());
        MainLooperAwait.until(() -> roomMessages.toString().contains("\"ls\""));

        LinkSocketSender.sendCutLink(0, FAN);
        MainLooperAwait.until(() -> links.linked(liveId, 0) == 0);
        MainLooperAwait.until(() -> roomMessages.toString().contains("\"le\""));
        assertEquals(0, links.linked(liveId, 0));
    }
}
