/*
 * Checks the room page's calls in LiveNetManager against room state that the test writes straight
 * into a shared back end. The back end is started once for the class. Before each test the service
 * info is awaited until it names LIVE_INFO, and then each call's first answer is awaited through
 * MainLooperAwait.first. The calls cover the room itself, its audience list, an unknown id, and
 * the announcement.
 */
package com.quavatro.cyvozo.business.room;

import android.app.Application;

import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.room.entity.live.LiveAnnouncementModel;
import com.quavatro.cyvozo.business.room.entity.live.LiveResultModel;
import com.quavatro.cyvozo.business.room.entity.live.LiveUsersResultModel;
import com.quavatro.cyvozo.business.room.model.live.manager.LiveNetManager;
import com.quavatro.cyvozo.network.http.response.BeanResponse;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Watching a room: the room page asks the back end for the room (its host, name and audience
 * count) and for its audience, highest level first, a page at a time; the notice dialog asks for
 * the host's announcement.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LiveRoomInfoTest {
    private static Backend backend;
    private static Rooms rooms;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new Backend().start(0).install();
        // Both tests open rooms on the same Rooms part, each under its own host id (501 and 502).
        rooms = Rooms.install(backend, HomeFeed.install(backend));
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void setUp() throws Exception {
        ResourceUtils.init(RuntimeEnvironment.getApplication());
        MainLooperAwait.fetchServiceInfo("LIVE_INFO");
    }

    @Test
    public void roomInfoAndAudienceComeFromTheRoomsState() throws Exception {
        String liveId = rooms.openRoom("night talk", "Hangzhou", "chat", 501, "anchor501");
        // Three viewers enter, with levels 3, 12 and 3, so 7 and 9 are tied on level.
        rooms.enter(liveId, 7, "seven", 3);
        rooms.enter(liveId, 8, "eight", 12);
        rooms.enter(liveId, 9, "nine", 3);

        BeanResponse<LiveResultModel> info = MainLooperAwait.first(LiveNetManager.getLiveInfo(null, liveId));
        assertTrue(info.isSuccess());
        assertEquals("night talk", info.getData().live.name);
        assertEquals(501, info.getData().live.creator.id);
        assertEquals("anchor501", info.getData().live.creator.nick);
        // online_users counts the three viewers who entered; the host is not counted.
        assertEquals(3, info.getData().live.online_users);

        LiveUsersResultModel page = MainLooperAwait.first(LiveNetManager.getLiveUsers(liveId, 0, 2)).getData();
        // total is the whole audience (3), not the two users on this page.
        assertEquals(3, page.total);
        assertEquals(2, page.users.size());
        // Viewer 8, the one with level 12, leads. Viewer 7 comes next, ahead of 9, who has the
        // same level but the higher id and entered later.
        assertEquals(8, page.users.get(0).id);
        assertEquals(7, page.users.get(1).id);

        // Once 8 leaves, the total drops to 2 and the two level-3 viewers keep their order.
        rooms.leave(liveId, 8);
        page = MainLooperAwait.first(LiveNetManager.getLiveUsers(liveId, 0, 20)).getData();
        assertEquals(2, page.total);
        assertEquals(7, page.users.get(0).id);
        assertEquals(9, page.users.get(1).id);
    }

    @Test
    public void unknownRoomIsRefused() throws Exception {
        // An unknown room is answered with a failed response carrying error code 1404; nothing is
        // thrown, so first returns it.
        BeanResponse<LiveResultModel> info = MainLooperAwait.first(LiveNetManager.getLiveInfo(null, "no-such-room"));
        assertFalse(info.isSuccess());
        assertEquals(1404, info.getErrorCode());
    }

    @Test
    public void announcementCarriesTheRoomTitleAndText() throws Exception {
        String liveId = rooms.openRoom("morning songs", "Wuhan", "music", 502, "anchor502");
        // The announcement is written straight into the back end's room state, and the call below
        // must read it from there.
        rooms.live(liveId).announcement = "songs every morning at eight";

        ObjectResponse<LiveAnnouncementModel> rsp = MainLooperAwait.first(LiveNetManager
                .fetchLiveAnnouncement(liveId, "normal_live", "", 502));
        assertTrue(rsp.isSuccess());
        // dm_error is 0 on success, and title is the room's name.
        assertEquals(0, rsp.getData().dm_error);
        assertEquals("morning songs", rsp.getData().title);
        assertEquals("songs every morning at eight", rsp.getData().announcement);
    }
}
