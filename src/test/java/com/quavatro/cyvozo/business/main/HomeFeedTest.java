package com.quavatro.cyvozo.business.main;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavatro.cyvozo.InKeApplication;
import com.quavatro.cyvozo.business.main.ui.MainActivity;
import com.quavatro.cyvozo.business.room.entity.roomparam.LiveParcelableParam;
import com.quavatro.cyvozo.business.room.ui.activity.RoomActivity;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.mechanism.http.HttpParamsManager;
import com.quavatro.cyvozo.mechanism.permission.NetworkState;
import com.quavatro.cyvozo.mechanism.user.UserSessionManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import backend.Backend;
import backend.HomeFeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home feed: the hall's first tab lists the rooms that the back end holds, and a tap on a
 * room's card opens that room.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = InKeApplication.class, qualifiers = "w360dp-h1600dp")
public class HomeFeedTest {
    private static Backend backend;
    private static String roomId;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Backend.startAll(0).install();
        roomId = backend.part(HomeFeed.class).addRoom("harbour nights", "Qingdao", "music", 511, "anchor511", 300);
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
    public void hallListsTheBackEndsRoomsAndATapOpensTheRoom() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(NetworkState.START_PERMISSIONS);
        LoginResultModel login = new LoginResultModel();
        login.uid = 512;
        login.session = "s512";
        UserSessionManager.getInstance().login(login);
        HttpParamsManager.getInstance().refreshUser();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View decor = main.getWindow().getDecorView();
        // the hall asks the back end for its cards; answers and frames run on the paused main looper
        View name = null;
        long end = System.currentTimeMillis() + 20000;
        while (name == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
            name = findText(decor, "harbour nights");
        }
        assertNotNull("the hall shows no card of the room", name);

        View card = name;
        while (!card.isClickable()) {
            card = (View) card.getParent();
        }
        card.performClick();
        ShadowLooper.idleMainLooper();

        Intent room = null;
        for (Intent next = shadowOf(app).getNextStartedActivity(); next != null; next = shadowOf(app).getNextStartedActivity()) {
            if (RoomActivity.class.getName().equals(next.getComponent().getClassName())) {
                room = next;
            }
        }
        assertNotNull("the tap opened no room", room);
        LiveParcelableParam live = room.getBundleExtra("bundle_extra").getParcelable("live_info");
        assertEquals(roomId, live.id);
    }
}
