package com.quavatro.cyvozo;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.quavatro.cyvozo.business.audio.audience.ui.AudioRoomActivity;
import com.quavatro.cyvozo.business.main.HomeFeedTest;
import com.quavatro.cyvozo.business.main.MainFrames;
import com.quavatro.cyvozo.business.main.ui.MainActivity;
import com.quavatro.cyvozo.business.room.entity.roomparam.LiveParcelableParam;
import com.quavatro.cyvozo.business.room.ui.activity.RoomActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import backend.Backend;
import backend.Rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Right after the start of a user logged in before the host table arrives (as a returning user
 * is), a tap on a card of the hall's feed opens its room: a video room in RoomActivity, an audio
 * room in AudioRoomActivity, and the room's screen comes up on its long connection.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = InKeApplication.class)
public class StartRoomsTest {
    private static Backend backend;
    private static String videoRoom;
    private static String audioRoom;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Backend.startAll(0).install();
        Rooms rooms = backend.part(Rooms.class);
        videoRoom = rooms.openRoom("city lights", "Hangzhou", "music", 601, "anchor601");
        audioRoom = rooms.openRoom("night radio", "Hangzhou", "music", 602, "anchor602");
        rooms.live(audioRoom).type = "audiolive";
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /** The card of the room with the given name, once the feed shows it. */
    private static View card(View decor, String name) throws InterruptedException {
        final View[] text = new View[1];
        assertTrue("the feed shows no " + name, MainFrames.until(() -> (text[0] = HomeFeedTest.findText(decor, name)) != null));
        View card = text[0];
        while (!card.isClickable()) {
            card = (View) card.getParent();
        }
        return card;
    }

    /** A tap on the card opens the room's screen on that live, and the user enters it on the long connection. */
    private static void tapOpens(View card, Class<? extends Activity> screen, String liveId) throws InterruptedException {
        card.performClick();
        Intent room = HomeFeedTest.started(screen);
        assertNotNull("the tap opened no " + screen.getSimpleName(), room);
        LiveParcelableParam live = room.getBundleExtra("bundle_extra").getParcelable("live_info");
        assertEquals(liveId, live.id);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, room);
        MainFrames.show(controller);
        // StartTest's user (501)
        assertTrue("the room was not entered", MainFrames.until(() -> backend.conn().members(liveId).contains(501)));
        controller.pause().stop().destroy();
    }

    @Test
    public void aTapOnACardRightAfterTheStartOpensItsRoom() throws Exception {
        ActivityController<MainActivity> main = StartTest.launch(backend);
        View decor = main.get().getWindow().getDecorView();

        tapOpens(card(decor, "city lights"), RoomActivity.class, videoRoom);
        tapOpens(card(decor, "night radio"), AudioRoomActivity.class, audioRoom);
    }
}
