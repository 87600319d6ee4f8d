/*
 * Opens an audio room's record the way the app does: the back end first opens a live and ends it,
 * then the router is called with a model of that record, and the screen is built from the intent
 * the router started. Both tests share one back end for the class and the Rooms part that opens
 * and ends the lives. One test checks the record's fragment and the back end's view count; the
 * other checks how the chat list hides and comes back around the gift wall.
 */
package com.quavatro.cyvozo.business.audio;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.audio.record.ui.AudioLiveRecordActivity;
import com.quavatro.cyvozo.business.audio.record.ui.AudioLiveRecordFragment;
import com.quavatro.cyvozo.business.room.MainLooperAwait;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.image.FrescoAppDelegate;
import com.quavatro.cyvozo.mechanism.route.DMGT;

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

import backend.Backend;
import backend.Rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Playing an audio room's record: the router opens the record screen on the record, which shows
 * the record's room fragment and joins the record on the back end (one more view of it).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AudioRecordTest {
    private static Backend backend;
    private static Rooms rooms;

    @BeforeClass
    public static void startBackend() throws Exception {
        // One back end for the whole class; each test opens its own live with its own host id
        // (371, 372).
        backend = Backend.startAll(0).install();
        rooms = backend.part(Rooms.class);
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
        if (!Fresco.hasBeenInitialized()) {
            // as the start does (the record's avatars are Fresco views)
            new FrescoAppDelegate().onAppCreate(app);
        }
        // Loads the host table for this service key before the record screen's join request needs
        // it.
        MainLooperAwait.fetchServiceInfo("RECORD_JOIN");
    }

    /** The live ends; its record, opened as the app's record cells do, shows on its screen. */
    private static AudioLiveRecordActivity openRecord(String liveId, int hostId) throws Exception {
        // The live is ended before the record is opened, so it is opened as a record and not as a
        // running room.
        rooms.endLive(liveId);
        LiveModel record = new LiveModel();
        record.id = liveId;
        record.live_type = "audiolive";
        record.creator = new UserModel();
        record.creator.id = hostId;
        record.creator.nick = "host" + hostId;
        Application app = RuntimeEnvironment.getApplication();

        DMGT.gotoAudioRecord(app, record, 0, "");
        // The intent is read straight away, with no wait, so the router has to start the record
        // screen at once.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(AudioLiveRecordActivity.class.getName(), intent.getComponent().getClassName());
        AudioLiveRecordActivity activity = Robolectric.buildActivity(AudioLiveRecordActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void recordScreenShowsTheRecordAndJoinsIt() throws Exception {
        String liveId = rooms.openRoom("late songs", "Nice", "radio_music", 371, "host371");
        AudioLiveRecordActivity activity = openRecord(liveId, 371);
        assertFalse(activity.isFinishing());
        // Keeps the last AudioLiveRecordFragment the fragment manager holds.
        AudioLiveRecordFragment fragment = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof AudioLiveRecordFragment) {
                fragment = (AudioLiveRecordFragment) f;
            }
        }
        assertTrue(fragment != null && fragment.isAdded());
        assertEquals(liveId, fragment.getLiveModel().id);
        // Waits up to 30 seconds, idling the main looper and sleeping 10 ms between checks, until
        // the back end counts a view of the record; it fails with an AssertionError if none comes.
        long end = System.currentTimeMillis() + 30000;
        while (rooms.live(liveId).recordViews.get() == 0) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the record was never joined");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // Exactly one view, so the screen's opening joins the record once and not again.
        assertEquals(1, rooms.live(liveId).recordViews.get());
    }

    @Test
    public void theChatShowsAgainWhenTheGiftWallCloses() throws Exception {
        AudioLiveRecordActivity activity = openRecord(rooms.openRoom("night talk", "Nice", "radio_music", 372, "host372"), 372);
        View chat = activity.findViewById(R.id.room_chatter_view);
        activity.findViewById(R.id.img_like).performClick();
        // One second of looper time lets the chat list finish hiding.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.INVISIBLE, chat.getVisibility());

        // With the gift wall open, back closes the wall and leaves the screen open, which is what
        // makes the chat show again.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(activity.isFinishing());
        assertEquals(View.VISIBLE, chat.getVisibility());
    }
}
