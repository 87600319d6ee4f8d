/*
 * Runs the apply-list data source against one back end shared by the whole class, with RoomLinks
 * installed to hold applies and links. setUp fetches the LIVE_LINK_LIST service info before each
 * test. applyList takes the first response and asserts it succeeded. The test reads the list after
 * applies, after an accept and after a refuse.
 */
package com.quavatro.cyvozo.business.room.link;

import android.app.Application;

import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.room.MainLooperAwait;
import com.quavatro.cyvozo.business.room.link.data.LinkApplyListDataSourceImpl;
import com.quavatro.cyvozo.business.room.link.entity.LinkApplyListEntity;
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
import backend.RoomLinks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Linking mics: audiences apply, the host's apply list (the data source its list presenter reads)
 * shows who waits; once the host accepts one and refuses the other, the list is empty.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LinkApplyListTest {
    /**
     * Static, so it is started once for the class and stopped in stopBackend.
     */
    private static Backend backend;
    private static RoomLinks links;

    @BeforeClass
    public static void startBackend() throws Exception {
        // Started bare, with only RoomLinks installed on it below.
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
        MainLooperAwait.fetchServiceInfo("LIVE_LINK_LIST");
    }

    private LinkApplyListEntity applyList(String liveId) throws Exception {
        // Takes the first emission of the request; the second argument is passed as null.
        ObjectResponse<LinkApplyListEntity> response =
                MainLooperAwait.first(new LinkApplyListDataSourceImpl().requestApplyList(liveId, null));
        LinkApplyListEntity list = response.getData();
        assertTrue(list.isSuccess());
        return list;
    }

    @Test
    public void applicantsWaitUntilTheHostAcceptsOrRefuses() throws Exception {
        links.applyLink("live-link", 801, "fan801", 0);
        links.applyLink("live-link", 802, "fan802", 1);
        // 801 applies a second time; the two-entry count below shows a repeat apply adds no entry.
        links.applyLink("live-link", 801, "fan801", 0);

        LinkApplyListEntity waiting = applyList("live-link");
        assertEquals(2, waiting.users.size());
        assertEquals(801, waiting.users.get(0).user_info.id);
        assertEquals("fan802", waiting.users.get(1).user_info.nick);
        // Carries the link type 802 applied with, 1, while 801 applied with 0.
        assertEquals(1, waiting.users.get(1).link_type);

        // Accepting returns the slot linked, 0 here for the first accept; the last line confirms
        // 801 sits on slot 0.
        assertEquals(0, links.acceptLink("live-link", 801));
        LinkApplyListEntity afterAccept = applyList("live-link");
        assertEquals(1, afterAccept.users.size());
        assertEquals(802, afterAccept.users.get(0).user_info.id);

        // Refusing answers true, and the list read after it is empty.
        assertTrue(links.refuseLink("live-link", 802));
        assertTrue(applyList("live-link").users.isEmpty());
        assertEquals(801, links.linked("live-link", 0));
    }
}
