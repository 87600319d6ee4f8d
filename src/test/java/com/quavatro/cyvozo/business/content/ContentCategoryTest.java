/*
 * Starts a full back end once for the class with two rooms, one in category "music" and one in
 * "game". The test logs in and opens the music category through its route. It then builds the
 * activity from the intent the route started and waits until the music room's host shows. It
 * checks that the game room's host does not. Last, it taps the cell's cover, collects the started
 * intents until a RoomActivity one appears, and compares its live id with the music room's.
 */
package com.quavatro.cyvozo.business.content;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavatro.cyvozo.InKeApplication;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.content.discover.category.view.ContentCategoryActivity;
import com.quavatro.cyvozo.business.main.MainFrames;
import com.quavatro.cyvozo.business.room.MainLooperAwait;
import com.quavatro.cyvozo.business.room.entity.roomparam.LiveParcelableParam;
import com.quavatro.cyvozo.business.room.ui.activity.RoomActivity;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import backend.Backend;
import backend.HomeFeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A content category: its route (DMGT.openContentCategory, what a category cell's tap calls) opens
 * ContentCategoryActivity, which lists the back end's rooms of that category by their hosts, and a
 * tap on one opens that room.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = InKeApplication.class)
public class ContentCategoryTest {
    private static Backend backend;
    /**
     * The id addRoom returned, matched later against the room the tap opens.
     */
    private static String musicRoom;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Backend.startAll(0).install();
        HomeFeed feed = backend.part(HomeFeed.class);
        musicRoom = feed.addRoom("late piano", "Xiamen", "music", 521, "pianist521", 40);
        feed.addRoom("card table", "Xiamen", "game", 522, "player522", 90);
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /** The first visible view whose text is the given one, or null. */
    private static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void categoryListsItsRoomsAndATapOpensTheRoom() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a logged-in user: a visitor's tap on a room asks for the login first
        LoginResultModel login = new LoginResultModel();
        login.uid = 523;
        login.session = "s523";
        // Logged in before the route runs, so the tap later opens the room instead of asking for
        // login.
        UserManager.getInstance().onLogin(login);
        MainLooperAwait.fetchServiceInfo("THEME_SEARCH");

        DMGT.openContentCategory(app, "Music", "music", "hot", "1");
        // The route starts the activity on the application, so Robolectric only records the
        // intent; the page is built from it next.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ContentCategoryActivity.class.getName(), opened.getComponent().getClassName());

        ContentCategoryActivity category = MainFrames.show(Robolectric.buildActivity(ContentCategoryActivity.class, opened));
        View decor = category.getWindow().getDecorView();
        assertEquals("Music", ((TextView) decor.findViewById(R.id.title)).getText().toString());
        // A one-slot array lets the lambda hand the found view out.
        final View[] host = new View[1];
        assertTrue("the category shows none of its rooms", MainFrames.until(() -> (host[0] = findText(decor, "pianist521")) != null));
        // only the category's rooms
        assertNull(findText(decor, "player522"));

        // the cell's cover is what a tap opens the room by
        View cover = ((View) host[0].getParent()).findViewById(R.id.content_category_list_item_cover);
        cover.performClick();
        final Intent[] started = new Intent[1];
        // Each round drains every started intent, since the tap may start others too. A
        // RoomActivity intent is kept; until's result is ignored and the null check follows.
        MainFrames.until(() -> {
            for (Intent next = shadowOf(app).getNextStartedActivity(); next != null; next = shadowOf(app).getNextStartedActivity()) {
                if (RoomActivity.class.getName().equals(next.getComponent().getClassName())) {
                    started[0] = next;
                }
            }
            return started[0] != null;
        });
        Intent room = started[0];
        assertNotNull("the tap opened no room", room);
        // The room's live info is a parcel named live_info inside a nested bundle_extra bundle.
        LiveParcelableParam live = room.getBundleExtra("bundle_extra").getParcelable("live_info");
        assertEquals(musicRoom, live.id);
    }
}
