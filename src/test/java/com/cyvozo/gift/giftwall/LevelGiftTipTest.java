/*
 * Drives the app's real room screen: HostGoLive.login starts a back end with the viewer logged in,
 * the host's room is opened on it, and RoomActivity is launched from the intent a hot-feed tap
 * yields. The test taps the bottom bar's img_like view, waits for the level-letters request and
 * for both gift names on the wall, taps star's cell and reads the toast. tearDown hands the room
 * controller and back end to HostGoLive.end.
 */
package com.cyvozo.gift.giftwall;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.room.HostGoLive;
import com.quavatro.cyvozo.business.room.MainLooperAwait;
import com.quavatro.cyvozo.business.room.ShownToast;
import com.quavatro.cyvozo.business.room.ui.activity.RoomActivity;
import com.quavatro.cyvozo.business.room.ui.fragment.RoomFragment;
import com.quavatro.cyvozo.business.user.FromStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import backend.Gifts;
import backend.Rooms;

import static org.junit.Assert.assertEquals;

/**
 * A level gift's tip: the room's gift wall, opened from the room's bottom bar, asks the back end
 * for the user's level letters of its gifts; a level gift chosen on the wall, one the user has not
 * gained yet (level 1), shows the tip of his level.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LevelGiftTipTest {
    private static final int VIEWER = 7701;
    private static final int HOST = 7700;
    private static final int ROSE = 5;
    private static final int STAR = 8;

    private Backend backend;
    private ActivityController<RoomActivity> room;

    @Before
    public void setUp() throws Exception {
        backend = HostGoLive.login(VIEWER, "viewer" + VIEWER, "USER_GIFT_LETTERS");
        Gifts gifts = backend.part(Gifts.class);
        gifts.addGift(ROSE, "rose", 10, 0, 2);
        gifts.addGift(STAR, "star", 50, 0, 2);
        // Star has texts for levels 1 and 2; the viewer has never sent it, so the level-1 text is
        // the one the toast must show.
        gifts.addLevelLetters(STAR, 1, "light the star: send it once");
        gifts.addLevelLetters(STAR, 2, "the star shines");
    }

    @After
    public void tearDown() throws Exception {
        HostGoLive.end(room, backend);
    }

    @Test
    public void aLevelGiftChosenOnTheRoomsWallShowsTheTipOfTheUsersLevel() throws Exception {
        String liveId = backend.part(Rooms.class).openRoom("evening talk", "Hangzhou", "chat", HOST, "host" + HOST);
        Intent opened = FromStart.tapOnHotFeed(backend, liveId, "evening talk", HOST);
        room = Robolectric.buildActivity(RoomActivity.class, opened).setup();
        RoomActivity screen = room.get();
        // The room's fragment must exist before its bottom bar can be tapped.
        MainLooperAwait.until(() -> screen.getLiveFragment() instanceof RoomFragment);

        screen.findViewById(R.id.img_like).performClick();
        // Waiting for the letters request before choosing a gift keeps the tap from racing the
        // letters' arrival.
        MainLooperAwait.until(() -> backend.count("/api/gift/user_gift_letters") == 1);
        List<View> names = new ArrayList<>();
        // The list is cleared on each poll so a repeated walk does not count the same views twice.
        MainLooperAwait.until(() -> {
            names.clear();
            collect(screen.getWindow().getDecorView(), R.id.txt_gift_name, names);
            return names.size() == 2;
        });
        // Star is second on the wall, after rose, as the two were added.
        assertEquals("star", ((TextView) names.get(1)).getText().toString());
        ((View) names.get(1).getParent()).performClick();

        assertEquals("light the star: send it once", ShownToast.text());
    }

    /**
     * Collects every view with the given id in depth-first order, hidden or not.
     */
    private static void collect(View view, int id, List<View> out) {
        if (view.getId() == id) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, out);
            }
        }
    }
}
