/*
 * Drives the record list page against a back end shared by the whole class. Rooms are opened and
 * ended through the Rooms part, and the page is opened through the route the user pages use. The
 * test then reads the list's adapter or the empty view once the page's request has come back. The
 * back end and its Rooms and HomeFeed parts are created once in startBackend, while service info
 * is reset and fetched again before each test. Each test seeds a different user, 711 or 712, so
 * rooms left by one test do not reach the other's list.
 */
package com.quavatro.cyvozo.record.list;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.room.MainLooperAwait;
import com.quavatro.cyvozo.image.FrescoAppDelegate;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.serviceinfo.ServiceInfoState;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import backend.Backend;
import backend.HomeFeed;
import backend.Rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The record list: opened for a user (DMGT.openRecordList, as the user pages do), it lists the
 * lives that user ended, as the back end keeps them; a user with no record gets no list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecordListPageTest {

    private static Backend backend;

    private static Rooms rooms;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new Backend().start(0).install();
        // Rooms is built on the HomeFeed part, so HomeFeed is installed first and handed in.
        rooms = Rooms.install(backend, HomeFeed.install(backend));
    }

    @AfterClass
    public static void stopBackend() {
        System.clearProperty("cyvozo.backend");
        backend.stop();
    }

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContexts.setApplication(app);
        AppContexts.setAppContext(app);
        ResourceUtils.init(app);
        if (!Fresco.hasBeenInitialized()) {
            // As the start does: the record cells are Fresco views.
            new FrescoAppDelegate().onAppCreate(app);
        }
        // Reset and fetched per test, so each page resolves its request through service info
        // freshly loaded from this back end.
        ServiceInfoState.reset();
        MainLooperAwait.fetchServiceInfo("RECORD_LIST");
    }

    @After
    public void tearDown() throws Exception {
        ServiceInfoState.reset();
    }

    /**
     * Routes through DMGT.openRecordList with the "otheruc" argument and the uid, then builds and
     * resumes RecordListActivity from the recorded intent. The page thus receives its extras
     * exactly as the route packs them.
     */
    private RecordListActivity openRecords(int uid) {
        Application app = RuntimeEnvironment.getApplication();
        DMGT.openRecordList(app, "otheruc", uid);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        return Robolectric.buildActivity(RecordListActivity.class, started).setup().get();
    }

    /**
     * Idles the main looper and checks done every 20 ms for up to 5 seconds. On timeout it returns
     * quietly after one last idle, leaving the caller's assertions to fail on the real state.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theUsersEndedLivesAreListed() throws Exception {
        // Three lives for user 711, two of them ended: the list should hold only the two ended
        // ones, not the one still on.
        String first = rooms.openRoom("morning live", "Wuhan", "chat", 711, "host711");
        String second = rooms.openRoom("evening live", "Wuhan", "chat", 711, "host711");
        rooms.openRoom("still on", "Wuhan", "chat", 711, "host711");
        rooms.endLive(first);
        rooms.endLive(second);

        RecordListActivity activity = openRecords(711);
        final RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Waiting for at least two items and then asserting exactly two catches a third row, such
        // as the live that has not ended.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 2);

        assertNotNull(list.getAdapter());
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void aUserWithoutRecordsGetsNoList() throws Exception {
        // User 712 has only a live on air and no ended one, so there is no record for him.
        rooms.openRoom("on air", "Hefei", "chat", 712, "host712");

        RecordListActivity activity = openRecords(712);
        final RecyclerView list = activity.findViewById(R.id.recyclerView);
        final View empty = activity.findViewById(R.id.list_emptyview);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);

        // The page asked for the list once, and with nothing to show it makes the empty view
        // visible and never sets an adapter.
        assertEquals(1, backend.count("/api/record/list"));
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertNull(list.getAdapter());
    }
}
