/*
 * Checks the host's record list and its view counter against a local back end that is started once
 * for the class and shared by both tests. Rooms are opened and ended on the back end's Rooms part,
 * and the LiveRecordCtrl calls are then awaited through MainLooperAwait.first. The tests use
 * different host ids (601 and 602 in the first, 603 in the second), so rooms left over from the
 * other test never enter a list that is checked.
 */
package com.quavatro.cyvozo.business.room;

import android.app.Application;

import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.room.entity.live.JoinRecordResult;
import com.quavatro.cyvozo.business.room.entity.live.LiveRecordListModel;
import com.quavatro.cyvozo.business.room.model.live.LiveRecordCtrl;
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
 * Live records: a live that ended is listed among its host's records, newest first, with the
 * address to play it back; opening a record counts its views; a live still on is no record.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LiveRecordListTest {
    private static Backend backend;
    private static Rooms rooms;

    @BeforeClass
    public static void startBackend() throws Exception {
        // One back end serves the whole class, so state written by either test stays on it until
        // stopBackend.
        backend = new Backend().start(0).install();
        rooms = Rooms.install(backend, HomeFeed.install(backend));
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void setUp() throws Exception {
        ResourceUtils.init(RuntimeEnvironment.getApplication());
        // The service info is fetched again before each test, and the wait ends only when it names
        // RECORD_LIST, so the record calls below have an address to go to.
        MainLooperAwait.fetchServiceInfo("RECORD_LIST");
    }

    @Test
    public void endedLivesBecomeTheHostsRecordsNewestFirst() throws Exception {
        String first = rooms.openRoom("first live", "Chengdu", "chat", 601, "host601");
        String second = rooms.openRoom("second live", "Chengdu", "chat", 601, "host601");
        // A still-running room of another host, which must not show up among host 601's records.
        rooms.openRoom("other host", "Chengdu", "chat", 602, "host602");
        rooms.endLive(first);
        rooms.endLive(second);

        LiveRecordListModel list = MainLooperAwait.first(LiveRecordCtrl.getRecordList(null, 601, 0, 0, 20)).getData();
        // Only host 601's two ended lives count here, which gives 2.
        assertEquals(2, list.records.size());
        // The second live was opened and ended last, so it comes first.
        assertEquals(second, list.records.get(0).id);
        assertEquals(first, list.records.get(1).id);
        assertTrue(list.records.get(0).record_url.endsWith("/files/record_" + second));

        JoinRecordResult views = MainLooperAwait.first(LiveRecordCtrl.joinRecord(null, first)).getData();
        // Each joinRecord of the same record adds one to stat: the first open reads 1 and the
        // second reads 2.
        assertEquals(1, views.stat);
        views = MainLooperAwait.first(LiveRecordCtrl.joinRecord(null, first)).getData();
        assertEquals(2, views.stat);
    }

    @Test
    public void aLiveStillOnIsNoRecord() throws Exception {
        String on = rooms.openRoom("still on", "Xian", "music", 603, "host603");
        ObjectResponse<LiveRecordListModel> rsp = MainLooperAwait.first(LiveRecordCtrl.getRecordInfo(null, on));
        assertFalse(rsp.isSuccess());
        // The record info of a running room is refused with error code 1404, and its host's list
        // stays empty.
        assertEquals(1404, rsp.getErrorCode());
        assertTrue(MainLooperAwait.first(LiveRecordCtrl.getRecordList(null, 603, 0, 0, 20)).getData().records.isEmpty());
    }
}
