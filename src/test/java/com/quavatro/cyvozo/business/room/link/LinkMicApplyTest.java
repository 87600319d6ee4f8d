/*
 * Three Robolectric scenarios about mic links, each against a backend that HostGoLive.login starts
 * with VIEWER logged in. The first test drives the client presenters directly:
 * UserLinkApplyPresenter sends VIEWER's ask, and LinkApplyListPresenter fills an ApplyList, which
 * records only the list it is shown. The other two open RoomActivity through openLinkRoom, which
 * routes to the room as the hot feed does and returns the first link window container. They then
 * drive link changes from the backend and poll the UI with MainFrames. tearDown resets the
 * singleton link type and hands the room and backend to HostGoLive.end.
 */
package com.quavatro.cyvozo.business.room.link;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.main.MainFrames;
import com.quavatro.cyvozo.business.room.HostGoLive;
import com.quavatro.cyvozo.business.room.MainLooperAwait;
import com.quavatro.cyvozo.business.room.link.callback.LinkSlotCallback;
import com.quavatro.cyvozo.business.room.link.callback.LinkUserCallback;
import com.quavatro.cyvozo.business.room.link.entity.LinkApplyUserEntity;
import com.quavatro.cyvozo.business.room.link.presenter.LinkApplyListPresenter;
import com.quavatro.cyvozo.business.room.link.presenter.UserLinkApplyPresenter;
import com.quavatro.cyvozo.business.room.link.ui.LinkApplyView;
import com.quavatro.cyvozo.business.room.message.RoomSocketSender;
import com.quavatro.cyvozo.business.room.model.live.manager.LiveNetManager;
import com.quavatro.cyvozo.business.room.socketio.connection.userconnection.UserConnection;
import com.quavatro.cyvozo.business.room.socketio.connection.userconnection.UserConnectionManager;
import com.quavatro.cyvozo.business.room.ui.activity.RoomActivity;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.route.DMGT;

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
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import backend.Backend;
import backend.RoomLinks;
import backend.Rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Linking mics: an audience in the room asks to link on the long connection; the host's apply
 * list shows the audience; once the audience takes the ask back the host's list is empty. A viewer
 * in a link room sees a linked user's window from the host's accept until the host hangs up; a
 * linked viewer's own window's close button, confirmed, ends his link.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LinkMicApplyTest {
    /**
     * VIEWER is the logged-in client; FAN exists only on the backend, which asks and links on his
     * behalf.
     */
    private static final int VIEWER = 7201;
    private static final int FAN = 7202;

    private Backend backend;
    private RoomLinks links;
    /**
     * Set only by openLinkRoom, so it stays null in the first test.
     */
    private ActivityController<RoomActivity> room;

    /** What the host's apply list is shown. */
    private static final class ApplyList implements LinkApplyView {
        /**
         * Volatile so a list written on whichever thread delivers it is seen by the polling
         * lambdas.
         */
        volatile List<LinkApplyUserEntity> users;

        @Override
        public void setLinkListener(LinkSlotCallback callback) {
        }

        @Override
        public void setInviteInfo(LinkUserCallback linkUserCallback) {
        }

        @Override
        public void setLinkPresenter(LinkApplyListPresenter linkApplyPresenter) {
        }

        @Override
        public void setMainPresenter(LinkContract.LinkMainPresenter linkMainPresenter) {
        }

        @Override
        public void showApplyUsers(List<LinkApplyUserEntity> linkApplyUserEntityList) {
            users = linkApplyUserEntityList;
        }

        @Override
        public void showApplySuccess() {
        }

        @Override
        public void showApplyFailed() {
        }

        @Override
        public void show() {
        }
    }

    @Before
    public void setUp() throws Exception {
        // Also fetches the service info for the given key before returning the started backend.
        backend = HostGoLive.login(VIEWER, "fan7201", "LIVE_LINK_LIST");
        links = backend.part(RoomLinks.class);
    }

    @After
    public void tearDown() throws Exception {
        // The tests set link type 0 on this singleton; it is put back before the room and backend
        // are ended.
        LinkStateManager.getInstance().setLinkType(-1);
        HostGoLive.end(room, backend);
    }

    @Test
    public void anAudiencesAskWaitsInTheHostsListUntilTakenBack() throws Exception {
        String liveId = backend.part(Rooms.class).openRoom("link night", "Hangzhou", "link", 7200, "host7200");
        // Registers the viewer's nick on the backend; the nick assertion below expects exactly
        // this value.
        links.addUser(VIEWER, "fan7201");
        UserConnectionManager.connectAll();
        MainLooperAwait.until(() -> {
            UserConnection connection = UserConnectionManager.getConnection();
            return connection != null && connection.isActive() && connection.getGid() != null;
        });
        RoomSocketSender.enterRoom(liveId, "Hangzhou", 0, "test", false);
        // Only membership is awaited here, not the subscriber count that the room-based tests also
        // wait for.
        MainLooperAwait.until(() -> backend.conn().members(liveId).contains(VIEWER));
        // the room's link mode: mic links ("c.la")
        LinkStateManager.getInstance().setLinkType(0);

        UserLinkApplyPresenter ask = new UserLinkApplyPresenter();
        ask.setUrl("rtmp://viewer/" + VIEWER);
        // The ask goes out asynchronously; the backend's pending list reaching size 1 is the sign
        // it arrived.
        ask.askLink();
        MainLooperAwait.until(() -> links.pending(liveId).size() == 1);

        ApplyList hostList = new ApplyList();
        LinkApplyListPresenter host = new LinkApplyListPresenter(hostList);
        // Results arrive asynchronously through showApplyUsers, so users stays null until then.
        host.loadApplyList(liveId);
        MainLooperAwait.until(() -> hostList.users != null);
        assertEquals(1, hostList.users.size());
        assertEquals(VIEWER, hostList.users.get(0).user_info.id);
        assertEquals("fan7201", hostList.users.get(0).user_info.nick);

        // cancelApply is given no ids and a throwaway view; the wait that follows shows the
        // viewer's ask is the one it removed.
        new LinkApplyListPresenter(new ApplyList()).cancelApply();
        MainLooperAwait.until(() -> links.pending(liveId).isEmpty());
        // Clearing the stale list lets the next await tell the second delivery from the first.
        hostList.users = null;
        host.loadApplyList(liveId);
        MainLooperAwait.until(() -> hostList.users != null);
        assertTrue(hostList.users.isEmpty());
    }

    /** The viewer opens the host's link live from the hot feed; the room's first link window. */
    private ViewGroup openLinkRoom(String liveId) throws Exception {
        // Must be set before getLiveInfo so the fetched LiveModel describes a link room.
        backend.part(Rooms.class).live(liveId).link = 1;
        UserConnectionManager.connectAll();
        MainLooperAwait.until(() -> UserConnectionManager.getConnection() != null && UserConnectionManager.getConnection().getGid() != null);
        // first takes the first emission of the info request.
        LiveModel live = MainLooperAwait.first(LiveNetManager.getLiveInfo(null, liveId)).getResultEntity().live;
        Application app = RuntimeEnvironment.getApplication();
        // The route starts an activity on the application; Robolectric records the intent instead
        // of launching it.
        DMGT.gotoRoomWithTab(app, live, "hot", "", 0, "");
        // setup drives the activity built from that intent through create, start and resume.
        room = Robolectric.buildActivity(RoomActivity.class, Shadows.shadowOf(app).getNextStartedActivity()).setup();
        MainLooperAwait.until(() -> backend.conn().members(liveId).contains(VIEWER) && backend.conn().subscribers(liveId) == 1);
        // MainFrames.until returns whether the condition came true, so a timeout fails here
        // instead of returning null.
        assertTrue(MainFrames.until(() -> room.get().findViewById(R.id.detail_1_container) != null));
        return (ViewGroup) room.get().findViewById(R.id.detail_1_container);
    }

    @Test
    public void theViewerSeesALinkedUsersWindowUntilTheHostHangsUp() throws Exception {
        String liveId = backend.part(Rooms.class).openRoom("link night", "Hangzhou", "link", 7200, "host7200");
        ViewGroup window = openLinkRoom(liveId);
        // FAN's ask is made on the backend; the viewer client only sees what the host does with
        // it.
        links.applyLink(liveId, FAN, "fan7202", 0);

        // the host accepts the fan's ask: the fan's window shows in the viewer's room
        links.acceptLink(liveId, FAN);
        // The single child is FAN's window; the nick check below confirms whose it is.
        assertTrue(MainFrames.until(() -> window.getChildCount() == 1));
        assertEquals("fan7202", ((TextView) window.findViewById(R.id.link_video_nick_name)).getText().toString());

        links.hangUp(liveId, FAN);
        // The window is removed rather than hidden, so the container goes back to no children.
        assertTrue(MainFrames.until(() -> window.getChildCount() == 0));
    }

    @Test
    public void aLinkedViewerClosingHisWindowEndsHisLink() throws Exception {
        String liveId = backend.part(Rooms.class).openRoom("link night", "Hangzhou", "link", 7200, "host7200");
        ViewGroup window = openLinkRoom(liveId);
        // This time the viewer himself is the one linked, so the window shown is his own.
        links.applyLink(liveId, VIEWER, "fan7201", 0);
        links.acceptLink(liveId, VIEWER);
        assertTrue(MainFrames.until(() -> window.getChildCount() == 1));

        View close = window.findViewById(R.id.img_close);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        // The close click only opens a confirmation; nothing is sent until btn_confirm is clicked.
        MainLooperAwait.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        // The backend's link count returning to zero is the evidence the confirmed close ended the
        // link.
        MainLooperAwait.until(() -> links.linked(liveId, 0) == 0);
    }
}
