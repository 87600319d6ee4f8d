package com.quavatro.cyvozo.business.room.multilives;

import android.app.Application;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.room.MainLooperAwait;
import com.quavatro.cyvozo.business.room.multilives.entity.MultiRank;
import com.quavatro.cyvozo.business.room.multilives.entity.RoomMultiInResult;
import com.quavatro.cyvozo.business.room.multilives.entity.RoomMultiRankInRequestItem;
import com.quavatro.cyvozo.business.room.multilives.entity.RoomMultiRankResult;
import com.quavatro.cyvozo.business.room.multilives.adapter.MultiLinkApplyListAdapter;
import com.quavatro.cyvozo.business.room.multilives.widget.MultiLinkApplyListDialog;
import com.quavatro.cyvozo.business.room.multilives.widget.MultiLinkEnterView;
import com.quavatro.cyvozo.business.room.multilives.widget.MultiLinkHostControlLayout;
import com.quavatro.cyvozo.business.room.multilives.widget.MultiLinkUserControlLayout;
import com.quavatro.cyvozo.business.room.multilives.widget.SendGiftSelectView;
import com.quavatro.cyvozo.business.room.multilives.presenter.GuestMultiLivePresenter;
import com.quavatro.cyvozo.business.room.link.entity.LiveLinkModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.cyvozo.gift.giftwall.delegate.model.req.ReqExtraParam;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.image.FrescoAppDelegate;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import backend.Backend;
import backend.RoomLinks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Multi-live: gifts sent to a chosen seat add up to the seat's gold, and the seat's love-rank list
 * shows its givers, most gold first, as the multi-live requests ask for them. The host's seat
 * entry opens the apply list with the users who asked for a seat. An audience's gift panel lists
 * the host and the seats, and picking a seat makes its guest the gift's receiver.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MultiLiveSeatTest {
    private static Backend backend;
    private static RoomLinks links;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new Backend().start(0).install();
        links = RoomLinks.install(backend);
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ResourceUtils.init(app);
        if (!Fresco.hasBeenInitialized()) {
            new FrescoAppDelegate().onAppCreate(app);
        }
        MainLooperAwait.fetchServiceInfo("ROOM_PLAY_RTC_RANK");
    }

    @Test
    public void seatGiftsMakeTheSeatsGoldAndLoveRank() throws Exception {
        links.takeSeat("live-multi", 1, 1001, "guest1001");
        links.takeSeat("live-multi", 2, 1002, "guest1002");
        assertTrue(links.giftToSeat("live-multi", 1, 2001, "giver2001", 10));
        assertTrue(links.giftToSeat("live-multi", 1, 2002, "giver2002", 50));
        assertTrue(links.giftToSeat("live-multi", 1, 2001, "giver2001", 5));

        RoomMultiRankInRequestItem seat = new RoomMultiRankInRequestItem();
        seat.setLiveid("live-multi");
        seat.setLink_uid(1001);
        seat.setCount(20);
        List<RoomMultiRankInRequestItem> items = Collections.singletonList(seat);

        RoomMultiInResult gold = MainLooperAwait.first(MultiLinkNetManager.enterMultiRoomRtc(items, null)).getData();
        assertTrue(gold.isSuccess());
        assertEquals(65, gold.getRtc_in().get(0).getIn_gold());

        RoomMultiRankResult rank = MainLooperAwait.first(MultiLinkNetManager.getMultiRoomRank(items, null)).getData();
        List<MultiRank> givers = rank.getRanks().get(0).getRank();
        assertEquals(2, givers.size());
        assertEquals(2002, givers.get(0).getUser().id);
        assertEquals(50, givers.get(0).getGold());
        assertEquals(2001, givers.get(1).getUser().id);
        assertEquals(15, givers.get(1).getGold());
    }

    @Test
    public void theHostsSeatEntryOpensTheApplyList() throws Exception {
        links.applyLink("live-multi-apply", 1101, "fan1101", 0);
        links.applyLink("live-multi-apply", 1102, "fan1102", 0);
        LiveModel room = new LiveModel();
        room.id = "live-multi-apply";
        room.live_type = LiveModel.FRIEND_LIVE;
        LoginResultModel login = new LoginResultModel();
        login.uid = 1100;
        login.session = "session-1100";
        UserManager.getInstance().onLogin(login);

        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        FrameLayout enterContainer = new FrameLayout(activity);
        activity.setContentView(enterContainer);
        MultiLinkHostManager host = new MultiLinkHostManager(room, new MultiLinkHostControlLayout(activity));
        host.addEnterView(activity, enterContainer);
        MultiLinkEnterView enter = (MultiLinkEnterView) enterContainer.getChildAt(0);
        enter.findViewById(enter.findViewById(R.id.link_user_info).getVisibility() == android.view.View.VISIBLE
                ? R.id.link_user_info : R.id.default_enter).performClick();

        MultiLinkApplyListDialog dialog = (MultiLinkApplyListDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        MultiLinkApplyListAdapter applies = (MultiLinkApplyListAdapter) ((RecyclerView) dialog.findViewById(R.id.apply_list)).getAdapter();
        MainLooperAwait.until(() -> applies.getItemCount() == 2);
        assertEquals(1101, applies.getUsers().get(0).id);
        assertEquals("fan1101", applies.getUsers().get(0).nick);
        assertEquals(1102, applies.getUsers().get(1).id);
    }

    @Test
    public void aSeatPickedInTheGiftPanelReceivesTheGift() throws Exception {
        LoginResultModel login = new LoginResultModel();
        login.uid = 1200;
        login.session = "session-1200";
        UserManager.getInstance().onLogin(login);
        LiveModel room = new LiveModel();
        room.id = "live-multi-gift";
        room.live_type = LiveModel.FRIEND_LIVE;
        room.creator = new UserModel();
        room.creator.id = 1210;
        room.creator.nick = "host1210";
        List<LiveLinkModel> seats = new ArrayList<>();
        for (int slot = 0; slot < 2; slot++) {
            LiveLinkModel seat = new LiveLinkModel();
            seat.slot = slot;
            seat.link_id = "link-" + (1211 + slot);
            seat.user = new UserModel();
            seat.user.id = 1211 + slot;
            seat.user.nick = "guest" + (1211 + slot);
            seats.add(seat);
        }

        // as the room's multi-live module builds it, then opens the gift wall
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        MultiLinkUserManager audience = new MultiLinkUserManager(activity, room, new MultiLinkUserControlLayout(activity));
        SendGiftSelectView panel = new SendGiftSelectView(activity);
        activity.setContentView(panel);
        audience.linkController.attachSelectGiftView(panel);
        audience.updateLinkState(room, seats, 0);
        GuestMultiLivePresenter presenter = audience.linkController;
        presenter.applyLinkRequest(presenter.getRoomState().getExtraParam(), true);
        assertTrue(panel.isPanelShowing());

        RecyclerView choices = (RecyclerView) panel.findViewById(R.id.sent_select);
        MainLooperAwait.until(() -> choices.getChildCount() == 3);
        // the host first, then the seats by slot
        choices.getChildAt(2).performClick();
        ReqExtraParam receiver = presenter.getRoomState().getRequestExtraParam();
        assertEquals(1212, receiver.rcv);
        assertEquals(1, receiver.link_num);
        assertEquals("link-1212", receiver.link_id);

        choices.getChildAt(0).performClick();
        assertEquals(1210, presenter.getRoomState().getRequestExtraParam().rcv);
        assertTrue(presenter.getRoomState().getRequestExtraParam().isHost);
    }
}
