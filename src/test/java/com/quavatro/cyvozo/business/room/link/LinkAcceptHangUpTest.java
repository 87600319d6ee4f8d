package com.quavatro.cyvozo.business.room.link;

import android.app.Application;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.main.MainFrames;
import com.quavatro.cyvozo.business.room.HostGoLive;
import com.quavatro.cyvozo.business.room.MainLooperAwait;
import com.quavatro.cyvozo.business.room.link.ui.LinkListViewDialog;
import com.quavatro.cyvozo.business.room.model.live.manager.LiveNetManager;
import com.quavatro.cyvozo.business.room.socketio.connection.broadcast.BroadcastManager;
import com.quavatro.cyvozo.business.room.socketio.connection.userconnection.UserConnection;
import com.quavatro.cyvozo.business.room.socketio.connection.userconnection.UserConnectionManager;
import com.quavatro.cyvozo.business.room.ui.activity.CreateRoomActivity;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.Backend;
import backend.RoomLinks;
import rx.Subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Linking mics, the host's side: a host who went live opens his apply list from his room's link
 * entry and accepts an audience's ask there (the link request to the user), which links the user
 * on the first slot, tells the room and shows the user's window on the host's screen; the window's
 * close button, confirmed, cuts the link: the slot is freed and the room told the link ended.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LinkAcceptHangUpTest {
    private static final int HOST = 7500;
    private static final int FAN = 7502;

    private Backend backend;
    private RoomLinks links;
    private Subscription subscription;
    private ActivityController<CreateRoomActivity> screen;

    @Before
    public void setUp() throws Exception {
        backend = HostGoLive.login(HOST, "host7500", "LIVE_CREATE");
        links = backend.part(RoomLinks.class);
    }

    @After
    public void tearDown() throws Exception {
        if (subscription != null) {
            subscription.unsubscribe();
        }
        LinkStateManager.getInstance().setLinkType(-1);
        HostGoLive.end(screen, backend);
    }

    @Test
    public void theHostAcceptsAnAskThenHangsUpFromTheUsersWindow() throws Exception {
        UserConnectionManager.connectAll();
        MainLooperAwait.until(() -> {
            UserConnection connection = UserConnectionManager.getConnection();
            return connection != null && connection.isActive() && connection.getGid() != null;
        });
        // the host's video live as the home title's button creates it, which takes mic links
        LiveModel live = MainLooperAwait.first(LiveNetManager.createLive(null)).getData();
        String liveId = live.id;
        List<JSONObject> roomMessages = new CopyOnWriteArrayList<>();
        subscription = BroadcastManager.observeMessages().subscribe(roomMessages::add);
        screen = HostGoLive.open(live);
        View root = screen.get().getCurrentFragment().getView();
        MainLooperAwait.until(() -> backend.conn().members(liveId).contains(HOST) && backend.conn().subscribers(liveId) == 1);
        links.addUser(FAN, "fan7502");
        links.applyLink(liveId, FAN, "fan7502", 0);

        // the host's link entry opens his apply list; the ask's button accepts it
        assertTrue(MainFrames.until(() -> root.findViewById(R.id.host_enter) != null));
        root.findViewById(R.id.host_enter).performClick();
        MainLooperAwait.until(() -> ShadowDialog.getLatestDialog() instanceof LinkListViewDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog applies = ShadowDialog.getLatestDialog();
        RecyclerView list = (RecyclerView) applies.findViewById(R.id.recycler_view);
        assertTrue(MainFrames.until(() -> list.getChildCount() == 1));
        list.getChildAt(0).findViewById(R.id.status).performClick();
        MainLooperAwait.until(() -> links.linked(liveId, 0) == FAN);
        assertTrue(links.pending(liveId).isEmpty());
        MainLooperAwait.until(() -> roomMessages.toString().contains("\"ls\""));

        // the user's window on the host's screen; its close button, confirmed, hangs up
        ViewGroup window = (ViewGroup) root.findViewById(R.id.link_host_control).findViewById(R.id.detail_1_container);
        assertTrue(MainFrames.until(() -> window.getChildCount() == 1));
        View close = window.findViewById(R.id.img_close);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        MainLooperAwait.until(() -> ShadowDialog.getLatestDialog() != applies && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        MainLooperAwait.until(() -> links.linked(liveId, 0) == 0);
        MainLooperAwait.until(() -> roomMessages.toString().contains("\"le\""));
        assertEquals(0, window.getChildCount());
    }
}
