/*
 * Runs the live preview list page for the "music" tab against an in-process back end and checks
 * what it shows and what its order button does. Three previews are planted before the page opens:
 * two in "music" and one in "game". The test expects only the two music rows, soonest first, and
 * expects a tap on "order" to book user 701 at the back end and relabel the row. The back end
 * starts once per class and is shared. setUp logs user 701 in before each test and logOut clears
 * that after it, so no login carries over. await drives the paused main looper until a condition
 * holds.
 */
package com.quavatro.cyvozo.business.tab.livepreview;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.room.MainLooperAwait;
import com.quavatro.cyvozo.business.tab.livepreview.activity.LivePreviewListActivity;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.image.FrescoAppDelegate;
import com.quavatro.cyvozo.mechanism.http.HttpParamsManager;
import com.quavatro.cyvozo.mechanism.user.UserManager;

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
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import backend.Backend;
import backend.HomeFeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The live preview list of a tab shows the lives announced there, soonest first, with their
 * appointment counts; tapping "appoint" books the user on the back end and the row turns booked.
 */
@RunWith(RobolectricTestRunner.class)
// a tall screen, so that both rows are laid out
@Config(application = Application.class, qualifiers = "w360dp-h1600dp")
public class LivePreviewListTest {
    /**
     * Shared by every test in the class; started once in startBackend and stopped once in
     * stopBackend.
     */
    private static Backend backend;
    /**
     * The back end's home feed part: the test plants previews here and reads back who booked them.
     */
    private static HomeFeed feed;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Backend.startAll(0).install();
        feed = backend.part(HomeFeed.class);
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ResourceUtils.init(app);
        AppContexts.setAppContext(app);
        // the start's image module, as InKeApplication runs it
        new FrescoAppDelegate().onAppCreate(app);
        // Runs before any activity is built, so the page's preview request finds its service info
        // already fetched.
        MainLooperAwait.fetchServiceInfo("FETCH_PREVIEWS");
        LoginResultModel login = new LoginResultModel();
        login.uid = 701;
        login.session = "s701";
        // Fails right here if the login is refused, instead of later with a page that shows
        // nothing.
        assertTrue(UserManager.getInstance().onLogin(login));
        // what the http module does on login: the request's uid follows the session
        HttpParamsManager.getInstance().refreshUser();
    }

    @After
    public void logOut() {
        // Paired with refreshUser so the next test's requests carry no uid left over from this
        // one.
        UserManager.getInstance().logout();
        HttpParamsManager.getInstance().refreshUser();
    }

    /** Idles the paused main looper (answers, then the frames that lay them out) until the condition holds. */
    private static void await(BooleanSupplier condition) {
        // The 30 s limit is wall-clock time; on timeout the AssertionError fails the test rather
        // than letting it hang.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("not in time");
            }
            // Each turn advances 16 ms of looper time, about one frame, so delayed layout passes
            // run. The 10 ms real sleep gives back end threads time to answer; an answer that
            // takes about 50 ms passes after roughly five turns.
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and keeps polling; only the condition or the
                // deadline ends the loop.
                Thread.currentThread().interrupt();
            }
        }
    }

    private static String text(View row, int id) {
        // Assumes the view with this id is a TextView; a row without it fails with a
        // NullPointerException.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void tabPreviewsListSoonestFirstAndAppointingBooksTheUser() {
        // Seconds, the same unit as the start times passed to addPreview below.
        long now = System.currentTimeMillis() / 1000;
        // Starts in 7200 s. Its id is kept so the test can read its bookings later.
        int later = feed.addPreview(801, "host801", "late night songs", "", now + 7200, "music", false);
        feed.addPreview(802, "host802", "morning talk", "", now + 3600, "music", false);
        // Starts soonest, in 600 s, but belongs to "game", so the music tab must leave it out.
        feed.addPreview(803, "host803", "a game night", "", now + 600, "game", false);
        // One booking by user 9 already exists, so the row's count reads 1 before the tap.
        feed.preview(later).appointed.add(9);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LivePreviewListActivity.class).putExtra("tab_key", "music");
        LivePreviewListActivity activity = Robolectric.buildActivity(LivePreviewListActivity.class, intent).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.details_list_livepreview_recyleview);
        // Waits for the adapter's items and also for the laid-out children, because getChildAt
        // needs real row views.
        await(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);

        View first = list.getChildAt(0);
        View second = list.getChildAt(1);
        // 802 (now + 3600) comes before 801 (now + 7200), which is soonest-first order.
        assertEquals("morning talk", text(first, R.id.details_list_livepreview_subject_tv));
        assertEquals("late night songs", text(second, R.id.details_list_livepreview_subject_tv));
        // Before booking, the button shows the unbooked label.
        assertEquals(activity.getString(R.string.live_preview_order), text(second, R.id.details_list_livepreview_order_tv));
        assertTrue(text(second, R.id.details_list_livepreview_ordered_num_tv).contains("1"));

        second.findViewById(R.id.details_list_livepreview_order_tv).performClick();
        // First waits for the back end to record user 701, then for the page to relabel the row.
        await(() -> feed.preview(later).appointed.contains(701));
        // The row is fetched again from the list because the row view may have been rebound after
        // the answer.
        await(() -> activity.getString(R.string.live_preview_ordered).equals(text(list.getChildAt(1), R.id.details_list_livepreview_order_tv)));
        // The count goes from 1 to 2: user 9 plus user 701.
        assertTrue(text(list.getChildAt(1), R.id.details_list_livepreview_ordered_num_tv).contains("2"));
    }
}
