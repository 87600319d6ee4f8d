/*
 * Checks a notification DAO against a few stored rows, and the notification screen against a
 * rotation. The first test saves two rows, reads the unread total and the newest row's text and
 * time, saves one row again with a changed read count, then deletes the newest row and reads
 * again; each assertion depends on the saves and deletes before it. The second test builds the
 * screen, switches to landscape and checks that nothing was started.
 */
package com.quavatro.cyvozo.business.main.notification;

import android.app.Application;

import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.main.notification.dao.FeedNotifyDao;
import com.quavatro.cyvozo.business.main.notification.model.DynamicNotifyDaoModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The notification entrance reads the stored rows: how many notifications are unread, and the
 * text and time of the newest one. A row saved again replaces the stored one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NotificationStoreTest {

    /**
     * Builds one row; only the id, counts, time and text vary, the feed id comes from the id's
     * hash and the type is always "like".
     */
    private static DynamicNotifyDaoModel row(String id, int total, int read, long time, String text) {
        DynamicNotifyDaoModel model = new DynamicNotifyDaoModel();
        model.setId(id);
        model.setFeed_id(id.hashCode());
        model.setNotify_type("like");
        model.setTotal_count(total);
        model.setRead_count(read);
        model.setUpdate_time(time);
        model.setLast_text(text);
        return model;
    }

    @Test
    public void unreadCountAndNewestRowFollowTheStoredRows() {
        ResourceUtils.init(RuntimeEnvironment.getApplication());
        FeedNotifyDao dao = new FeedNotifyDao();
        DynamicNotifyDaoModel liked = row("1like", 5, 2, 100L, "a liked your video");
        dao.save(liked);
        dao.save(row("2comment", 3, 3, 200L, "b commented"));

        // Unread is total minus read, summed over the rows: 5 - 2 = 3 for the liked row plus 3 - 3
        // = 0 for the comment gives 3.
        assertEquals(3, dao.getUnreadCount());
        assertEquals("b commented", dao.getLatestText());
        assertEquals(200L, dao.getLatestUpdateTime());

        liked.setRead_count(5);
        // Saving the same id again replaces the row: unread drops to 5 - 5 = 0, and the list still
        // holds two rows, not three.
        dao.save(liked);
        assertEquals(0, dao.getUnreadCount());
        assertEquals(2, dao.queryList(10).size());

        // Removing the row with time 200 leaves the liked row, at 100, as the newest.
        dao.deleteById("2comment");
        assertEquals("a liked your video", dao.getLatestText());
        assertEquals(100L, dao.getLatestUpdateTime());
    }

    /** Turning the phone recreates the notification screen (opened without the home), which opens nothing over it. */
    @Test
    public void aTurnedNotificationScreenOpensNoHomeOverItself() {
        ResourceUtils.init(RuntimeEnvironment.getApplication());
        ActivityController<NotificationActivity> screen = Robolectric.buildActivity(NotificationActivity.class).setup();
        RuntimeEnvironment.setQualifiers("+land");
        screen.configurationChange();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
