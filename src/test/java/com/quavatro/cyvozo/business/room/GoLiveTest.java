/*
 * Runs the live network calls under Robolectric against one backend that is started once for the
 * whole class and has a home feed and a room table installed on it. The backend, feed and rooms
 * are static and shared by every test, so a test sees any rooms or lives an earlier test left
 * behind. Before each test the user 701 is logged in, both in the app's user manager and in the
 * backend's room table. After each test the user is logged out, and the request parameters are
 * refreshed so that they drop the uid.
 */
package com.quavatro.cyvozo.business.room;

import android.app.Application;

import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.room.entity.live.LiveRecordListModel;
import com.quavatro.cyvozo.business.room.model.live.LiveRecordCtrl;
import com.quavatro.cyvozo.business.room.model.live.manager.LiveNetManager;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.mechanism.http.HttpParamsManager;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.response.BeanResponse;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;
import com.quavatro.cyvozo.entity.account.LoginResultModel;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import backend.Backend;
import backend.HomeFeed;
import backend.Rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Going live: the host asks for its prepared room, then creates it; the room is live on the home
 * feed under the host, one live at a time; once it ends it is among the host's records.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GoLiveTest {
    /**
     * Created in startBackend and stopped in stopBackend, so it lives across all the tests of the
     * class.
     */
    private static Backend backend;
    private static HomeFeed feed;
    private static Rooms rooms;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new Backend().start(0).install();
        feed = HomeFeed.install(backend);
        // Rooms is installed with the feed, which is why a created live later shows up in
        // feed.rooms().
        rooms = Rooms.install(backend, feed);
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void logIn() throws Exception {
        ResourceUtils.init(RuntimeEnvironment.getApplication());
        // Waits for the service info under the LIVE_CREATE key before any live call is made.
        MainLooperAwait.fetchServiceInfo("LIVE_CREATE");
        LoginResultModel login = new LoginResultModel();
        login.uid = 701;
        login.session = "session-701";
        UserManager.getInstance().onLogin(login);
        UserModel user = new UserModel();
        user.id = 701;
        user.nick = "host701";
        // The nick set here and the one given to the room table below are the same, so the
        // assertion on creator.nick holds whichever side fills it in.
        UserManager.getInstance().updateUser(user);
        rooms.addUser(701, "host701", 20);
        // what the http module does on login: the request's uid follows the session
        HttpParamsManager.getInstance().refreshUser();
    }

    @After
    public void logOut() {
        UserManager.getInstance().logout();
        // Without this the next test's requests would still carry uid 701.
        HttpParamsManager.getInstance().refreshUser();
    }

    @Test
    public void hostCreatesOneLiveThatEndsAsARecord() throws Exception {
        ObjectResponse<LiveModel> pre = MainLooperAwait.first(LiveNetManager.fetchPreLive(null));
        assertTrue(pre.isSuccess());
        // A creator id of 701 shows that the request carried the refreshed uid.
        assertEquals(701, pre.getData().creator.id);

        BeanResponse<LiveModel> created = MainLooperAwait.first(LiveNetManager.createLive(null));
        assertTrue(created.isSuccess());
        LiveModel live = created.getData();
        assertEquals(701, live.creator.id);
        assertEquals("host701", live.creator.nick);
        assertTrue(live.publish_addr.endsWith("/files/publish_" + live.id));
        boolean onFeed = false;
        for (HomeFeed.Room room : feed.rooms()) {
            // The |= keeps a match once it is found, so onFeed is true if any feed room has this
            // id under creator 701.
            onFeed |= room.id.equals(live.id) && room.creatorId == 701;
        }
        assertTrue(onFeed);

        // he has not come into it: asking again gives him the same live, not a second one
        BeanResponse<LiveModel> again = MainLooperAwait.first(LiveNetManager.createLive(null));
        assertEquals(live.id, again.getData().id);

        // The live is ended on the backend side, not through the app.
        rooms.endLive(live.id);
        // The record list's first entry must be the live that just ended.
        LiveRecordListModel records = MainLooperAwait.first(LiveRecordCtrl.getRecordList(null, 701, 0, 0, 20)).getData();
        assertNotNull(records.records);
        assertEquals(live.id, records.records.get(0).id);
        // After it ends, no feed room may carry the live's id.
        for (HomeFeed.Room room : feed.rooms()) {
            assertTrue(!room.id.equals(live.id));
        }
    }
}
