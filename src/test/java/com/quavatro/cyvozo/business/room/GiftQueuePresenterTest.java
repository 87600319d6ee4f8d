package com.quavatro.cyvozo.business.room;

import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.main.MainFrames;
import com.quavatro.cyvozo.business.room.bottomvp.MessageQueueContract;
import com.quavatro.cyvozo.business.room.bottomvp.entity.GiftItemEntity;
import com.quavatro.cyvozo.business.room.bottomvp.presenter.GiftQueuePresenter;
import com.quavatro.cyvozo.business.room.model.live.manager.LiveNetManager;
import com.quavatro.cyvozo.business.room.model.manager.PublicMessageDispatcher;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.room.socketio.connection.broadcast.BroadcastManager;
import com.quavatro.cyvozo.business.room.socketio.connection.userconnection.UserConnection;
import com.quavatro.cyvozo.business.room.socketio.connection.userconnection.UserConnectionManager;
import com.quavatro.cyvozo.business.room.ui.activity.CreateRoomActivity;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.Backend;
import backend.Gifts;
import backend.Rooms;
import rx.Subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The host's gift list (the gift page of his bottom pager, its second tab): a gift a viewer gives
 * in the live comes to the room as its gift message and stands in the list with its giver, name
 * and seq, the page's totals show the gold he got in the live and how many gave, and the room
 * keeps his gold count; the list
 * keeps the newest first and stops growing past its limit by dropping the oldest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GiftQueuePresenterTest {
    private static final int HOST = 9711;
    private static final int FAN = 9712;
    private static final int ROSE = 63;

    private Backend backend;
    private Subscription subscription;
    private ActivityController<CreateRoomActivity> screen;
    private int changes;

    @After
    public void tearDown() throws Exception {
        if (subscription != null) {
            subscription.unsubscribe();
        }
        if (backend != null) {
            HostGoLive.end(screen, backend);
        }
    }

    @Test
    public void aViewersGiftStandsInTheHostsGiftList() throws Exception {
        backend = HostGoLive.login(HOST, "host9711", "LIVE_CREATE");
        Gifts gifts = backend.part(Gifts.class);
        gifts.addGift(ROSE, "rose", 20, 1, 2);
        gifts.setGold(FAN, 100);
        backend.part(Rooms.class).addUser(FAN, "fan9712", 5);
        UserConnectionManager.connectAll();
        MainLooperAwait.until(() -> {
            UserConnection connection = UserConnectionManager.getConnection();
            return connection != null && connection.isActive() && connection.getGid() != null;
        });
        LiveModel live = MainLooperAwait.first(LiveNetManager.createLive(null)).getData();
        List<JSONObject> roomMessages = new CopyOnWriteArrayList<>();
        subscription = BroadcastManager.observeMessages().subscribe(roomMessages::add);
        screen = HostGoLive.open(live);
        View root = screen.get().getCurrentFragment().getView();
        MainLooperAwait.until(() -> backend.conn().members(live.id).contains(HOST) && backend.conn().subscribers(live.id) == 1);

        gifts.giveInRoom(FAN, live.id, ROSE, 1, 1, 0);
        // the gift's message, then the host's totals in the live and the room's gold count
        MainLooperAwait.until(() -> roomMessages.toString().contains("\"gift\"") && roomMessages.toString().contains("bblc")
                && roomMessages.toString().contains("\"iu\""));
        // the room's messages as its connection hands them on (their event names are blank here)
        for (JSONObject message : roomMessages) {
            PublicMessageDispatcher.getInstance().dispatchJson(message);
        }

        // the control bar's second tab, the gift page; its second tab, the gift list
        ((ViewGroup) root.findViewById(R.id.bottom_tabs)).getChildAt(1).performClick();
        assertTrue(MainFrames.until(() -> root.findViewById(R.id.viewpagertabs_giftitem) != null));
        ViewGroup giftTabs = (ViewGroup) ((ViewGroup) root.findViewById(R.id.viewpagertabs_giftitem)).getChildAt(0);
        giftTabs.getChildAt(1).performClick();
        assertTrue(MainFrames.until(() -> root.findViewById(R.id.lv_gift_list) != null));
        RecyclerView list = (RecyclerView) root.findViewById(R.id.lv_gift_list);
        assertTrue(MainFrames.until(() -> list.getChildCount() == 1));
        View row = list.getChildAt(0);
        assertEquals("fan9712", ((TextView) row.findViewById(R.id.tv_gift_list_nickname)).getText().toString());
        assertEquals("rose", ((TextView) row.findViewById(R.id.gift_list_gift_name)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(R.id.gift_list_gift_count)).getText().toString());
        assertEquals(View.GONE, root.findViewById(R.id.tv_list_empty).getVisibility());
        // the page's totals: the gold the host got in the live and how many gave
        assertEquals("20", ((TextView) root.findViewById(R.id.tv_total_inke_money)).getText().toString());
        assertEquals("1", ((TextView) root.findViewById(R.id.tv_total_pay_person)).getText().toString());
        // the room's gold count: the points the gift brought the host
        assertEquals(20, RoomManager.ins().goldCount);
    }

    @Test
    public void oldestGiftsAreDroppedPastTheLimit() {
        GiftQueuePresenter presenter = new GiftQueuePresenter();
        presenter.addListener(new MessageQueueContract.QueueListener() {
            @Override
            public void onChanged() {
                changes++;
            }
        });
        for (int i = 0; i < 250; i++) {
            presenter.addGift(new GiftItemEntity("gift" + i, 0, "u", i, null));
        }
        LinkedList items = presenter.getItems();
        assertEquals(201, items.size());
        assertEquals("gift249", ((GiftItemEntity) items.getFirst()).getGiftName());
        assertEquals("gift49", ((GiftItemEntity) items.getLast()).getGiftName());
        assertEquals(250, changes);
    }
}
