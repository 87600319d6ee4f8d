/*
 * Plays a viewer opening a multi-live room the way the feed launches a live. setUp initialises the
 * app holders, resources, trackers and Fresco, starts the backend, fetches LIVE_STAT service info
 * and the connection address, and logs in as VIEWER. The test seats two guests on the backend,
 * connects, launches playback to get the RoomActivity intent and builds the activity from it. It
 * then reports a video layout to the RoomFragment and finds the seat layout by walking the
 * window's view tree. Finally it picks the second seat's gift area, sends a gift and inspects the
 * raw body the backend received. giftSent and findControl are the polling and search helpers for
 * these steps.
 */
package com.quavatro.cyvozo.business.room.multilives;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.cyvozo.gift.giftwall.delegate.model.req.GiftSendParam;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.room.LivePlayerLauncher;
import com.quavatro.cyvozo.business.room.MainLooperAwait;
import com.quavatro.cyvozo.business.room.multilives.widget.MultiLinkGuestDetailView;
import com.quavatro.cyvozo.business.room.multilives.widget.MultiLinkUserControlLayout;
import com.quavatro.cyvozo.business.room.socketio.connection.broadcast.BroadcastManager;
import com.quavatro.cyvozo.business.room.socketio.connection.userconnection.UserConnection;
import com.quavatro.cyvozo.business.room.socketio.connection.userconnection.UserConnectionManager;
import com.quavatro.cyvozo.business.room.ui.activity.RoomActivity;
import com.quavatro.cyvozo.business.room.ui.fragment.RoomFragment;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.image.FrescoAppDelegate;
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
import backend.RoomLinks;
import backend.Rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A viewer opens a multi-live room as the feed opens a live: once the video is laid out the
 * room's seats show over it, with the guests the room's live state seats; a seat's gift area
 * makes its guest the receiver of the gift the viewer then sends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MultiLiveRoomTest {
    private static final int VIEWER = 7401;

    private Backend backend;
    private ActivityController<RoomActivity> room;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContexts.setApplication(app);
        AppContexts.setAppContext(app);
        ResourceUtils.init(app);
        Trackers.init();
        // Fresco is initialised once per process; the guard skips it when an earlier test already
        // did.
        if (!Fresco.hasBeenInitialized()) {
            new FrescoAppDelegate().onAppCreate(app);
        }
        OkHttpClientHolder.init(OkHttpClientHolder.createClient(), app);
        ServiceInfoState.reset();
        backend = new Backend().start(0).install().installParts();
        MainLooperAwait.fetchServiceInfo("LIVE_STAT");
        MainLooperAwait.fetchConnAddress(backend.connAddress());
        LoginResultModel login = new LoginResultModel();
        login.uid = VIEWER;
        login.session = "session-" + VIEWER;
        UserManager.getInstance().onLogin(login);
    }

    @After
    public void tearDown() throws Exception {
        // Null when the test failed before the activity was built; otherwise it is taken down
        // before connections close.
        if (room != null) {
            room.pause().stop().destroy();
        }
        UserConnectionManager.disconnectAll();
        BroadcastManager.closeConnection();
        backend.stop();
        ServiceInfoState.reset();
    }

    @Test
    public void aViewerSeesTheSeatsAndGivesToTheChosenOne() throws Exception {
        String liveId = backend.part(Rooms.class).openRoom("friends night", "Hangzhou", "chat", 7400, "host7400");
        // The room must be a friend live for the client to treat it as multi-live.
        backend.part(Rooms.class).live(liveId).type = LiveModel.FRIEND_LIVE;
        RoomLinks links = backend.part(RoomLinks.class);
        // Seat indexes 0 and 1 hold guests 7410 and 7411; the test later picks the guest at index
        // 1.
        links.takeSeat(liveId, 0, 7410, "guest7410");
        links.takeSeat(liveId, 1, 7411, "guest7411");
        UserConnectionManager.connectAll();
        MainLooperAwait.until(() -> {
            UserConnection connection = UserConnectionManager.getConnection();
            return connection != null && connection.isActive() && connection.getGid() != null;
        });
        // The LiveModel is built by hand, with its portrait and stream URLs pointing at paths on
        // the backend's origin.
        LiveModel live = new LiveModel();
        live.id = liveId;
        live.name = "friends night";
        live.live_type = LiveModel.FRIEND_LIVE;
        live.creator = new UserModel(7400, "host7400", backend.origin() + "/files/portrait_7400");
        live.stream_addr = backend.origin() + "/files/stream_" + liveId;

        Application app = RuntimeEnvironment.getApplication();
        LivePlayerLauncher.startPlayback(app, live, 0, "", "hall", "hot", "0", "0", live.stream_addr);
        Intent opened = Shadows.shadowOf(app).getNextStartedActivity();
        room = Robolectric.buildActivity(RoomActivity.class, opened).setup();
        RoomActivity screen = room.get();
        MainLooperAwait.until(() -> backend.conn().members(liveId).contains(VIEWER));
        RoomFragment page = null;
        // Keeps the last RoomFragment found among the activity's fragments.
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof RoomFragment) {
                page = (RoomFragment) fragment;
            }
        }
        // the player lays the video out and tells the page where it stands
        page.onLayoutComplete(720, 1280, 0, 0, 1280);

        // The seat layout appears only after the layout call above, so the wait covers both the
        // layout and its seat at index 1.
        MainLooperAwait.until(() -> findControl(screen.getWindow().getDecorView()) != null
                && findControl(screen.getWindow().getDecorView()).getDetailView(1) != null);
        MultiLinkUserControlLayout seats = findControl(screen.getWindow().getDecorView());
        assertEquals(View.VISIBLE, seats.getVisibility());
        // laying out the links adds no second copy of the seats' layout
        assertEquals(1, seats.getChildCount());
        MultiLinkGuestDetailView second = (MultiLinkGuestDetailView) seats.getDetailView(1);
        // Slot 1 is the seat guest 7411 took above.
        assertEquals(1, second.getSlot());

        // Clicking the seat's gift area is what makes its guest the receiver for the send below.
        second.findViewById(R.id.link_func_area).performClick();
        // what the gift wall hands its listener when the viewer sends
        page.sendGift2(new GiftSendParam(1, "rose", 1, 1, 1, 1, 0, "", 0));
        // The gift goes out on the long connection asynchronously, so the backend's received
        // bodies are polled.
        MainLooperAwait.until(() -> giftSent() != null);
        // the chosen seat's guest receives it (the seat goes out numbered from 1)
        String gift = giftSent();
        // Slot 1 goes out as link_num 2; the body itself is the failure message, so a mismatch
        // prints what was sent.
        assertTrue(gift, gift.contains("\"rcv\":7411") && gift.contains("\"link_num\":2")
                && gift.contains("\"link_id\":\"link-7411\""));
    }

    /**
     * Scans the bodies in the order the backend received them and returns the first with the c.g
     * event, or null before one arrives.
     */
    private String giftSent() {
        for (String body : backend.conn().received()) {
            if (body.contains("\"ev\":\"c.g\"")) {
                return body;
            }
        }
        return null;
    }

    /**
     * Depth-first search that returns the first MultiLinkUserControlLayout met, or null if the
     * tree has none.
     */
    private static MultiLinkUserControlLayout findControl(View view) {
        if (view instanceof MultiLinkUserControlLayout) {
            return (MultiLinkUserControlLayout) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                MultiLinkUserControlLayout found = findControl(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
