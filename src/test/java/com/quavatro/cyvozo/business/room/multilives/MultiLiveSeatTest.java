package com.quavatro.cyvozo.business.room.multilives;

import android.app.Application;

import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.room.MainLooperAwait;
import com.quavatro.cyvozo.business.room.multilives.entity.MultiRank;
import com.quavatro.cyvozo.business.room.multilives.entity.RoomMultiInResult;
import com.quavatro.cyvozo.business.room.multilives.entity.RoomMultiRankInRequestItem;
import com.quavatro.cyvozo.business.room.multilives.entity.RoomMultiRankResult;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;

import backend.Backend;
import backend.RoomLinks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Multi-live: gifts sent to a chosen seat add up to the seat's gold, and the seat's love-rank list
 * shows its givers, most gold first, as the multi-live requests ask for them.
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
        ResourceUtils.init(RuntimeEnvironment.getApplication());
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
}
