/*
 * Two scenarios with HOST logged in through HostGoLive.login. The first needs no UI: it seeds
 * seats and seat gifts on the backend, then reads them back through MultiLinkNetManager's gold and
 * rank requests. The second goes live as the host in a friend-live link room and plays the guest's
 * ask, agreement and leaving from the backend. After each step it checks the host's seat views,
 * polling with MainFrames, and checks the backend's seat record. The find helper locates views by
 * class anywhere under a root.
 */
package com.quavatro.cyvozo.business.room.multilives;

import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.main.MainFrames;
import com.quavatro.cyvozo.business.room.HostGoLive;
import com.quavatro.cyvozo.business.room.MainLooperAwait;
import com.quavatro.cyvozo.business.room.model.live.manager.LiveNetManager;
import com.quavatro.cyvozo.business.room.multilives.entity.MultiRank;
import com.quavatro.cyvozo.business.room.multilives.entity.RoomMultiInResult;
import com.quavatro.cyvozo.business.room.multilives.entity.RoomMultiRankInRequestItem;
import com.quavatro.cyvozo.business.room.multilives.entity.RoomMultiRankResult;
import com.quavatro.cyvozo.business.room.multilives.widget.MultiLinkApplyListDialog;
import com.quavatro.cyvozo.business.room.multilives.widget.MultiLinkEnterView;
import com.quavatro.cyvozo.business.room.multilives.widget.MultiLinkGuestDetailView;
import com.quavatro.cyvozo.business.room.multilives.widget.MultiLinkGuestWaitingView;
import com.quavatro.cyvozo.business.room.multilives.widget.MultiLinkHostControlLayout;
import com.quavatro.cyvozo.business.room.socketio.connection.userconnection.UserConnection;
import com.quavatro.cyvozo.business.room.socketio.connection.userconnection.UserConnectionManager;
import com.quavatro.cyvozo.business.room.ui.activity.CreateRoomActivity;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;

import backend.Backend;
import backend.RoomLinks;
import backend.Rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Multi-live: gifts sent to a chosen seat add up to the seat's gold, and the seat's love-rank list
 * shows its givers, most gold first, as the multi-live requests ask for them. A host who went live
 * in multi mode invites a viewer who asked for a seat from his seat entry's apply list; the viewer
 * agrees and the host's seat shows him until he leaves. The viewer's side is played by the back
 * end's stand-in (his asks and answers on the long connection).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MultiLiveSeatTest {
    private static final int HOST = 7600;
    private static final int GUEST = 7601;

    private Backend backend;
    private RoomLinks links;
    /**
     * Set only by the second test; the first leaves it null when it reaches HostGoLive.end.
     */
    private ActivityController<CreateRoomActivity> screen;

    @Before
    public void setUp() throws Exception {
        backend = HostGoLive.login(HOST, "host7600", "ROOM_PLAY_RTC_RANK");
        links = backend.part(RoomLinks.class);
    }

    @After
    public void tearDown() throws Exception {
        HostGoLive.end(screen, backend);
    }

    @Test
    public void seatGiftsMakeTheSeatsGoldAndLoveRank() throws Exception {
        // Seat 1 collects 10 + 50 + 5 = 65 gold; giver 2001's two gifts total 15 and giver 2002
        // gives 50.
        links.takeSeat("live-multi", 1, 1001, "guest1001");
        links.takeSeat("live-multi", 2, 1002, "guest1002");
        assertTrue(links.giftToSeat("live-multi", 1, 2001, "giver2001", 10));
        assertTrue(links.giftToSeat("live-multi", 1, 2002, "giver2002", 50));
        assertTrue(links.giftToSeat("live-multi", 1, 2001, "giver2001", 5));

        RoomMultiRankInRequestItem seat = new RoomMultiRankInRequestItem();
        seat.setLiveid("live-multi");
        // The uid is seat 1's guest, which selects that seat's gold and rank.
        seat.setLink_uid(1001);
        seat.setCount(20);
        List<RoomMultiRankInRequestItem> items = Collections.singletonList(seat);

        RoomMultiInResult gold = MainLooperAwait.first(MultiLinkNetManager.enterMultiRoomRtc(items, null)).getData();
        assertTrue(gold.isSuccess());
        // 65 is the sum of all three gifts to seat 1.
        assertEquals(65, gold.getRtc_in().get(0).getIn_gold());

        RoomMultiRankResult rank = MainLooperAwait.first(MultiLinkNetManager.getMultiRoomRank(items, null)).getData();
        // One rank block comes back per request item; there is only one item, so index 0.
        List<MultiRank> givers = rank.getRanks().get(0).getRank();
        assertEquals(2, givers.size());
        // Sorted by gold, so 2002 with 50 comes before 2001, whose 10 and 5 are summed to 15
        // rather than listed twice.
        assertEquals(2002, givers.get(0).getUser().id);
        assertEquals(50, givers.get(0).getGold());
        assertEquals(2001, givers.get(1).getUser().id);
        assertEquals(15, givers.get(1).getGold());
    }

    @Test
    public void theHostSeatsAnAskingViewerWhoThenLeaves() throws Exception {
        UserConnectionManager.connectAll();
        MainLooperAwait.until(() -> {
            UserConnection connection = UserConnectionManager.getConnection();
            return connection != null && connection.isActive() && connection.getGid() != null;
        });
        // the host's multi live, which takes guests, as the room lookup gives it
        String liveId = backend.part(Rooms.class).openRoom("friends night", "Hangzhou", "chat", HOST, "host7600");
        backend.part(Rooms.class).live(liveId).type = LiveModel.FRIEND_LIVE;
        // Both the friend-live type and link = 1 are set before getLiveInfo so the fetched model
        // carries them.
        backend.part(Rooms.class).live(liveId).link = 1;
        LiveModel live = MainLooperAwait.first(LiveNetManager.getLiveInfo(null, liveId)).getResultEntity().live;
        screen = HostGoLive.open(live, true);
        View root = screen.get().getCurrentFragment().getView();
        // Waits until the backend lists the host as a member of his own room and counts one
        // subscriber.
        MainLooperAwait.until(() -> backend.conn().members(liveId).contains(HOST) && backend.conn().subscribers(liveId) == 1);
        MultiLinkHostControlLayout seats = (MultiLinkHostControlLayout) root.findViewById(R.id.multi_link_host_control);
        assertEquals(View.VISIBLE, seats.getVisibility());

        // a viewer asks for a seat; the host's seat entry shows the ask and opens the apply list
        links.askSeat(liveId, GUEST, "guest7601");
        // The seat entry is the first child of its container.
        MultiLinkEnterView enter = (MultiLinkEnterView) ((ViewGroup) root.findViewById(R.id.multi_link_host_enter_container)).getChildAt(0);
        View asks = enter.findViewById(R.id.link_user_info);
        assertTrue(MainFrames.until(() -> asks.getVisibility() == View.VISIBLE));
        asks.performClick();
        // The click shows the apply list as the most recent dialog.
        MultiLinkApplyListDialog dialog = (MultiLinkApplyListDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        RecyclerView list = (RecyclerView) dialog.findViewById(R.id.apply_list);
        // One row: the single viewer who asked.
        assertTrue(MainFrames.until(() -> list.getChildCount() == 1));
        assertEquals("guest7601", ((TextView) list.getChildAt(0).findViewById(R.id.tv_username)).getText().toString());

        // the host invites him: the first seat waits for his answer
        list.getChildAt(0).findViewById(R.id.operation_layout).performClick();
        // A waiting view anywhere under the seat layout shows the invite went out and is awaiting
        // an answer.
        assertTrue(MainFrames.until(() -> find(seats, MultiLinkGuestWaitingView.class) != null));

        // he agrees: he takes the seat and the host's seat view shows him
        links.answerSeat(liveId, GUEST, true);
        assertTrue(MainFrames.until(() -> seats.getDetailView(0) != null));
        MultiLinkGuestDetailView guest = (MultiLinkGuestDetailView) seats.getDetailView(0);
        assertEquals("guest7601", ((TextView) guest.findViewById(R.id.name)).getText().toString());
        // Once seated, the detail view replaces the waiting view rather than sitting beside it.
        assertNull(find(seats, MultiLinkGuestWaitingView.class));
        // Index 0 on the backend matches getDetailView(0) on the host's screen.
        assertEquals(GUEST, links.seated(liveId, 0));

        // he leaves: the seat is free again
        links.leaveSeat(liveId, GUEST, "c.fem");
        assertTrue(MainFrames.until(() -> seats.getDetailView(0) == null));
        // The backend reports 0 for an empty seat.
        assertEquals(0, links.seated(liveId, 0));
    }

    /**
     * Depth-first, returning the first view that is an instance of the type, or null.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
