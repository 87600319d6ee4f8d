/*
 * Drives a host's invite from the secret-live user list end to end under Robolectric, against a
 * back end started fresh for each test. setUp readies the app contexts, Fresco, the HTTP client
 * and service info before any screen or connection exists. tearDown closes the list, the long
 * connections and the back end. The test builds three users joined by follows and logs in as the
 * host. It enters his room on the user connection, then opens the list through DMGT and checks
 * three things: one row shows, choosing it sends a single "c.nr" message naming the friend, and
 * the list finishes.
 */
package com.quavatro.cyvozo.business.room;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.JsonObject;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.room.message.RoomSocketSender;
import com.quavatro.cyvozo.business.room.socketio.connection.broadcast.BroadcastManager;
import com.quavatro.cyvozo.business.room.socketio.connection.userconnection.UserConnection;
import com.quavatro.cyvozo.business.room.socketio.connection.userconnection.UserConnectionManager;
import com.quavatro.cyvozo.business.room.ui.activity.SecretLiveUsersActivity;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.image.FrescoAppDelegate;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.OkHttpClientHolder;
import com.quavatro.cyvozo.serviceinfo.ServiceInfoState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.Backend;
import backend.Rooms;
import backend.Users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Secret live users: the host in his live opens the list of users to let into a secret live, which
 * shows his mutual friends (not a one-way fan); choosing one and completing invites him on the
 * long connection and closes the list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SecretLiveUsersTest {
    /**
     * Created in setUp and stopped in tearDown, so no users, rooms or relations carry between
     * tests.
     */
    private Backend backend;
    /**
     * Stays null until the test builds the list, so tearDown can still run when the test fails
     * earlier.
     */
    private ActivityController<SecretLiveUsersActivity> list;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContexts.setApplication(app);
        AppContexts.setAppContext(app);
        ResourceUtils.init(app);
        if (!Fresco.hasBeenInitialized()) {
            // as the start does (the list's avatars are Fresco views)
            new FrescoAppDelegate().onAppCreate(app);
        }
        OkHttpClientHolder.init(OkHttpClientHolder.createClient(), app);
        // Cleared here and again in tearDown, so entries fetched by another test never answer this
        // one.
        ServiceInfoState.reset();
        backend = Backend.startAll(0).install();
        MainLooperAwait.fetchServiceInfo("USER_RELATION_MUTUAL");
        // Hands the back end's long-connection address to the app, so connectAll in the test
        // connects to this back end.
        MainLooperAwait.fetchConnAddress(backend.connAddress());
    }

    @After
    public void tearDown() throws Exception {
        if (list != null) {
            // Walks the activity down in the reverse of setup() before the connections it may use
            // are closed.
            list.pause().stop().destroy();
        }
        UserConnectionManager.disconnectAll();
        BroadcastManager.closeConnection();
        backend.stop();
        ServiceInfoState.reset();
    }

    @Test
    public void theHostInvitesAChosenMutualFriend() throws Exception {
        // Only host and friend follow each other; fan follows host one way, so exactly one row is
        // expected below.
        Users users = backend.part(Users.class);
        int host = users.addUser("13900007601", "host7601").id;
        int friend = users.addUser("13900007602", "friend7602").id;
        int fan = users.addUser("13900007603", "fan7603").id;
        follow(host, friend);
        follow(friend, host);
        follow(fan, host);
        // Logs in with the host's uid and a session built from it, so the app's later requests are
        // made as the host.
        LoginResultModel login = new LoginResultModel();
        login.uid = host;
        login.session = "session-" + host;
        UserManager.getInstance().onLogin(login);

        String liveId = backend.part(Rooms.class).openRoom("secret", "Hangzhou", "chat", host, "host7601");
        UserConnectionManager.connectAll();
        // enterRoom waits for an active connection that has a gid, because entering needs that
        // connection.
        MainLooperAwait.until(() -> {
            UserConnection connection = UserConnectionManager.getConnection();
            return connection != null && connection.isActive() && connection.getGid() != null;
        });
        RoomSocketSender.enterRoom(liveId, "Hangzhou", 0, "test", false);
        // The invite is only sent once the back end counts the host as a member of his live.
        MainLooperAwait.until(() -> backend.conn().members(liveId).contains(host));
        // A thread-safe list, since the handler may add messages off the test thread while the
        // wait below reads it.
        List<JsonObject> invites = new CopyOnWriteArrayList<>();
        backend.conn().onMessage("c.nr", (uid, message) -> invites.add(message));

        Activity room = Robolectric.buildActivity(Activity.class).setup().get();
        DMGT.openSecretLiveUsers(room, host);
        // Robolectric records a started activity instead of launching it, so the intent is taken
        // and its target class checked.
        Intent opened = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SecretLiveUsersActivity.class.getName(), opened.getComponent().getClassName());
        // Built from the recorded intent, so whatever DMGT put in it reaches the list screen.
        list = Robolectric.buildActivity(SecretLiveUsersActivity.class, opened).setup();
        SecretLiveUsersActivity screen = list.get();
        ListView listView = (ListView) screen.findViewById(R.id.listview);
        // the list's rows, without its "more" footer
        MainLooperAwait.until(() -> listView.getAdapter() != null
                && listView.getAdapter().getCount() - listView.getFooterViewsCount() == 1);

        // Builds row 0's view and taps it to choose the only row, the friend; a footer row is
        // never clicked.
        listView.getAdapter().getView(0, null, listView).performClick();
        screen.findViewById(R.id.btn_complete).performClick();
        MainLooperAwait.until(() -> !invites.isEmpty());
        // The ids field is the chosen ids as one bracketed string: a friend with id 12 would give
        // "[12]".
        assertEquals("[" + friend + "]", invites.get(0).get("ids").getAsString());
        assertTrue(screen.isFinishing());
    }

    /** What following a user on his page asks of the back end. */
    private void follow(int uid, int target) throws Exception {
        URL url = new URL(backend.origin() + "/api/user/relation/follow?uid=" + uid + "&id=" + target);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // A follow that fails on the back end stops the test here, before the relation counts are
        // relied on.
        assertEquals(200, connection.getResponseCode());
        connection.disconnect();
    }
}
