/*
 * Runs a make-friend match against a back end shared by the class, with a fast-match play and a
 * real long connection. Before each test a new user is created and logged in, its profile and
 * request parameters are set, and the connection is opened. Setup then waits until the back end
 * counts the user online. After each test the connection is closed and the user logged out. The
 * test opens the match screen through its route, has the back end push a match result to the user
 * and waits for the partner's name to show.
 */
package com.quavatro.cyvozo.business.push;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.audio.makefriend.MakeFriendMatchActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quavatro.cyvozo.business.room.MainLooperAwait;
import com.quavatro.cyvozo.business.room.socketio.connection.ConnectionAppModule;
import com.quavatro.cyvozo.business.room.socketio.connection.userconnection.UserConnectionManager;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.image.FrescoAppDelegate;
import com.quavatro.cyvozo.mechanism.http.HttpParamsManager;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import backend.AudioRooms;
import backend.Backend;
import backend.Users;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The make-friend match result comes as an "auto_link_result" push on the long connection: the
 * waiting match screen shows the partner it names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MakeFriendMatchPushTest {
    private static Backend backend;
    /**
     * Set anew before each test; its id is the one the push is addressed to, and its nick is shown
     * as the user's own.
     */
    private Users.Account me;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Backend.startAll(0).install();
        // Play "8" is the one the test's route opens.
        backend.part(AudioRooms.class).addPlay("8", "Voice date", "Someone is on the way");
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void logIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ResourceUtils.init(app);
        AppContexts.setAppContext(app);
        // Fresco's setup lasts across tests in the same process, so it runs only when no earlier
        // test has done it.
        if (!Fresco.hasBeenInitialized()) {
            new FrescoAppDelegate().onAppCreate(app);
        }
        MainLooperAwait.fetchServiceInfo("FRIEND_RAND_REQ");
        Users users = backend.part(Users.class);
        me = users.addUser("8613800034101", "single341");
        LoginResultModel login = new LoginResultModel();
        login.uid = me.id;
        login.session = users.openSession(me);
        UserManager.getInstance().onLogin(login);
        UserModel meModel = new UserModel();
        meModel.id = me.id;
        meModel.nick = me.nick;
        // The nick stored here is what the match screen later shows for the user's own side.
        UserManager.getInstance().updateUser(meModel);
        HttpParamsManager.getInstance().refreshUser();
        // what the start does for a logged-in user: the long connection that carries the pushes
        MainLooperAwait.fetchConnAddress(backend.connAddress());
        new ConnectionAppModule().onLogin();
        // Pushes sent before the back end lists the user online would have no connection to arrive
        // on, so setup waits here.
        MainLooperAwait.until(() -> backend.conn().onlineUids().contains(me.id));
    }

    @After
    public void logOut() {
        // Connections are closed and the user logged out before the parameters are refreshed, so
        // the next test starts without this user's session.
        UserConnectionManager.disconnectAll();
        UserManager.getInstance().logout();
        HttpParamsManager.getInstance().refreshUser();
    }

    /**
     * Polls for up to 30 seconds and throws an AssertionError when time runs out. Each pass idles
     * the main looper so posted screen updates run, then sleeps 10 ms so the connection's other
     * threads can deliver.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    @Test
    public void matchResultPushShowsThePartnerOnTheMatchScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The route names play "8", and the intent it starts builds the match screen.
        DMGT.openFastMatch(app, "8");
        Intent intent = shadowOf(app).getNextStartedActivity();
        MakeFriendMatchActivity match = Robolectric.buildActivity(MakeFriendMatchActivity.class, intent).setup().get();
        // user1 holds the partner's name and user2 the user's own.
        final TextView partner = (TextView) match.findViewById(R.id.user1).findViewById(R.id.tv_name);
        final TextView mine = (TextView) match.findViewById(R.id.user2).findViewById(R.id.tv_name);

        // The push's nick, "partner502", is what the partner side must show.
        JsonObject result = new JsonParser().parse("{\"type\":\"auto_link_result\",\"taskid\":\"match-8\","
                + "\"live_info\":{\"liveid\":\"9008\",\"id\":502,\"nick\":\"partner502\",\"gender\":0,"
                + "\"friend_rand_id\":\"r8\"}}").getAsJsonObject();
        backend.conn().pushToUser(me.id, result, "match-8", false);

        await(() -> "partner502".equals(partner.getText().toString()));
        // The user's own side keeps the nick set at login.
        assertEquals("single341", mine.getText().toString());
    }
}
