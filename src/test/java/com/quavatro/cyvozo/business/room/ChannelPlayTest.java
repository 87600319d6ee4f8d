/*
 * A check of the channel play list served by a Backend with HomeFeed and Rooms parts, shared by
 * the whole class and started once. The test opens two rooms and schedules them into a new
 * channel, one an hour ahead and one a minute ago. It requests the list through
 * LiveNetManager.getChannelPlay and checks the channel fields, the order and the statuses, then
 * ends the playing live and requests the list again. Each test first fetches the service info for
 * PUBLIC_LIVE_LIVE_LIST.
 */
package com.quavatro.cyvozo.business.room;

import android.app.Application;

import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.room.entity.live.ChannelPlayModel;
import com.quavatro.cyvozo.business.room.model.live.manager.LiveNetManager;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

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
import static org.junit.Assert.assertTrue;

/**
 * Channels: a channel's play list, as the room's channel menu asks for it, names the channel and
 * its account, lists its lives by start time with the one playing now first, counts them as
 * waiting, and drops a live once it has ended.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChannelPlayTest {
    private static Backend backend;
    private static Rooms rooms;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new Backend().start(0).install();
        // Rooms is installed on top of the HomeFeed part.
        rooms = Rooms.install(backend, HomeFeed.install(backend));
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void setUp() throws Exception {
        ResourceUtils.init(RuntimeEnvironment.getApplication());
        // The service info for this key is fetched before each test, ahead of any list request.
        MainLooperAwait.fetchServiceInfo("PUBLIC_LIVE_LIVE_LIST");
    }

    private ChannelPlayModel playList(int channelId) throws Exception {
        // MainLooperAwait.first waits for the first emission of the request, and a failed response
        // stops the test at the assertion below.
        BeanResponse<ChannelPlayModel> response = MainLooperAwait.first(LiveNetManager.getChannelPlay(null, channelId));
        assertTrue(response.isSuccess());
        return response.getData();
    }

    @Test
    public void thePlayListFollowsTheProgramme() throws Exception {
        // Seconds rather than milliseconds, because start_at is compared in seconds at the end of
        // the test.
        long now = System.currentTimeMillis() / 1000;
        String later = rooms.openRoom("late show", "Hangzhou", "chat", 612, "host612");
        String playing = rooms.openRoom("early show", "Hangzhou", "chat", 611, "host611");
        int channelId = rooms.openChannel("night shows", 601, "channel601");
        // The later live is scheduled first, so the playing-first order in the response cannot
        // come from insertion order.
        rooms.schedule(channelId, later, now + 3600);
        // A start 60 seconds ago makes this live the one playing now, shown by live_status 1,
        // while the later one has 0.
        rooms.schedule(channelId, playing, now - 60);

        ChannelPlayModel list = playList(channelId);
        assertEquals(channelId, list.channel.channel_id);
        assertEquals("night shows", list.channel.name);
        assertEquals(601, list.channel.account_info.id);
        // waiting_count is 2 while one of the two is playing, so the playing live is counted too.
        assertEquals(2, list.channel.waiting_count);
        assertEquals(2, list.live_list.size());
        assertEquals(playing, list.live_list.get(0).id);
        assertEquals(1, list.live_list.get(0).live_status);
        assertEquals(611, list.live_list.get(0).creator.id);
        assertEquals(later, list.live_list.get(1).id);
        assertEquals(0, list.live_list.get(1).live_status);
        assertEquals(now + 3600, list.live_list.get(1).start_at);

        // After the end, both the count and the list drop to the later live alone, from 2 to 1.
        rooms.endLive(playing);
        ChannelPlayModel afterEnd = playList(channelId);
        assertEquals(1, afterEnd.channel.waiting_count);
        assertEquals(later, afterEnd.live_list.get(0).id);
    }
}
