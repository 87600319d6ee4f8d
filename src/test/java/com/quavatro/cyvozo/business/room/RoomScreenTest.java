/*
 * Drives the room screens under Robolectric against the test Backend, with a viewer logged in and
 * the app's shared services started as the app starts them. In each test, an app launcher only
 * records its start intent; the test reads that intent back and builds the activity from it, so
 * what is checked is the screen the app itself asked for. The first test opens the long connection
 * before the room, then waits for the viewer to show among the live's members on the back end.
 * tearDown destroys the kept screen, closes both connections and stops the back end, and
 * ServiceInfoState is cleared on both sides of every test.
 */
package com.quavatro.cyvozo.business.room;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.room.socketio.connection.broadcast.BroadcastManager;
import com.quavatro.cyvozo.business.room.socketio.connection.userconnection.UserConnection;
import com.quavatro.cyvozo.business.room.socketio.connection.userconnection.UserConnectionManager;
import com.quavatro.cyvozo.business.room.ui.activity.CreateRoomActivity;
import com.quavatro.cyvozo.business.room.ui.activity.LiveRecordActivity;
import com.quavatro.cyvozo.business.room.ui.activity.RoomActivity;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.image.FrescoAppDelegate;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.track.Trackers;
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

import backend.Backend;
import backend.Rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

/**
 * Watching a room, its screen: a live opened as the feed opens it (LivePlayerLauncher) starts the
 * room screen, which shows the room's name and its chat bar and joins the room on the long
 * connection. The live records' replay screen and the create-room screen open as the app opens
 * them, each with its page in place.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RoomScreenTest {
    /**
     * The uid the viewer logs in with; the membership checks compare against this same constant,
     * so login and assertions stay in step.
     */
    private static final int VIEWER = 7301;

    /**
     * A fresh back end is started in each setUp and stopped in tearDown, so no room or member
     * carries over between tests.
     */
    private Backend backend;
    /**
     * Holds the screen a test built so that tearDown can pause, stop and destroy it even when an
     * assertion fails first; it keeps only one controller, so a test that builds a second screen
     * must tear that one down itself.
     */
    private ActivityController<? extends android.app.Activity> room;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContexts.setApplication(app);
        AppContexts.setAppContext(app);
        ResourceUtils.init(app);
        // what the start does before any screen: tracking's session, image loading
        Trackers.init();
        // Fresco's initialization is process-wide, so this guard keeps a later test in the same
        // process from initializing it a second time.
        if (!Fresco.hasBeenInitialized()) {
            new FrescoAppDelegate().onAppCreate(app);
        }
        OkHttpClientHolder.init(OkHttpClientHolder.createClient(), app);
        // Cleared here and again in tearDown so service info fetched for one test is never what
        // the next test reads.
        ServiceInfoState.reset();
        backend = new Backend().start(0).install().installParts();
        // The service info and the long connection's address are both fetched before any screen
        // exists, the address pointing at this test's back end.
        MainLooperAwait.fetchServiceInfo("LIVE_INFO");
        MainLooperAwait.fetchConnAddress(backend.connAddress());
        // With uid 7301 the session becomes "session-7301"; onLogin makes this the current user,
        // whose uid the back end later lists as a room member.
        LoginResultModel login = new LoginResultModel();
        login.uid = VIEWER;
        login.session = "session-" + VIEWER;
        UserManager.getInstance().onLogin(login);
    }

    @After
    public void tearDown() throws Exception {
        // Null when a test failed before it built any screen, and then there is nothing to tear
        // down.
        if (room != null) {
            room.pause().stop().destroy();
        }
        UserConnectionManager.disconnectAll();
        BroadcastManager.closeConnection();
        backend.stop();
        ServiceInfoState.reset();
    }

    @Test
    public void anOpenedLiveShowsItsRoomAndJoinsIt() throws Exception {
        // openRoom returns the live's id, which the model below and the membership check both use.
        String liveId = backend.part(Rooms.class).openRoom("evening talk", "Hangzhou", "chat", 7300, "host7300");
        UserConnectionManager.connectAll();
        // The room needs a working long connection to join on, so the test waits for one that is
        // active and already has a gid before opening the screen.
        MainLooperAwait.until(() -> {
            UserConnection connection = UserConnectionManager.getConnection();
            return connection != null && connection.isActive() && connection.getGid() != null;
        });
        // The model mirrors the room just opened; its name has to be "evening talk" because the
        // screen's tv_name is later compared with that text.
        LiveModel live = new LiveModel();
        live.id = liveId;
        live.name = "evening talk";
        live.creator = new UserModel(7300, "host7300", backend.origin() + "/files/portrait_7300");
        live.stream_addr = backend.origin() + "/files/stream_" + liveId;

        Application app = RuntimeEnvironment.getApplication();
        // Under Robolectric startActivity does not launch anything; it only records the intent,
        // which getNextStartedActivity then takes off the queue.
        LivePlayerLauncher.startPlayback(app, live, 0, "", "hall", "hot", "0", "0", live.stream_addr);
        Intent opened = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(RoomActivity.class.getName(), opened.getComponent().getClassName());
        // setup() drives the activity from creation through to resumed and visible, so its views
        // exist when looked up below.
        ActivityController<RoomActivity> controller = Robolectric.buildActivity(RoomActivity.class, opened).setup();
        room = controller;
        RoomActivity screen = controller.get();

        // Joining is seen on the back end's member list for the live, not on the screen, so the
        // test waits for the viewer to appear there.
        MainLooperAwait.until(() -> backend.conn().members(liveId).contains(VIEWER));
        assertFalse(screen.isFinishing());
        TextView name = (TextView) screen.findViewById(R.id.tv_name);
        assertNotNull(name);
        assertEquals("evening talk", name.getText().toString());
        assertNotNull(screen.findViewById(R.id.edittext_chat));
    }

    @Test
    public void aRecordAndTheCreateRoomScreenOpen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LiveModel record = new LiveModel();
        record.id = "record-7300";
        record.name = "last night";
        record.creator = new UserModel(7300, "host7300", "");
        record.record_url = backend.origin() + "/files/record_7300";
        // The record carries a record_url on the back end and an empty portrait for its creator.
        DMGT.gotoLiveRecord(app, record, 0, "hot");
        Intent replay = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(LiveRecordActivity.class.getName(), replay.getComponent().getClassName());
        // Stored in room so that tearDown destroys the replay screen even if a later assertion
        // fails.
        ActivityController<LiveRecordActivity> recordScreen = Robolectric.buildActivity(LiveRecordActivity.class, replay).setup();
        room = recordScreen;
        // The test waits for room_view instead of asserting at once after setup.
        MainLooperAwait.until(() -> recordScreen.get().findViewById(R.id.room_view) != null);
        assertFalse(recordScreen.get().isFinishing());

        DMGT.openCreateRoom(app);
        // Returns the create-room intent because the replay intent was already taken off the queue
        // above.
        Intent create = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(CreateRoomActivity.class.getName(), create.getComponent().getClassName());
        ActivityController<CreateRoomActivity> createScreen = Robolectric.buildActivity(CreateRoomActivity.class, create).setup();
        assertFalse(createScreen.get().isFinishing());
        assertNotNull(createScreen.get().findViewById(R.id.texture_view));
        // room still holds the replay screen, so this second screen is destroyed here rather than
        // in tearDown.
        createScreen.pause().stop().destroy();
    }
}
