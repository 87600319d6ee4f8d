/*
 * Drives the audio channel page against an in-process back end that is started once for the class
 * and stopped after all its tests. setUp prepares the app's resources, context and Fresco before
 * each test. Each test opens AudioNewChannelActivity through its start method, so the intent is
 * the one the app itself sends. The first test seeds rooms in HomeFeed and polls the main looper
 * until the loaded data shows in the views. The second only needs the activity's share button.
 */
package com.quavatro.cyvozo.business.audio;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.audio.audience.ui.AudioRoomActivity;
import com.quavatro.cyvozo.business.audio.channel.AudioNewChannelActivity;
import com.quavatro.cyvozo.business.room.MainLooperAwait;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.business.room.ui.dialog.ChannelShareDialog;
import com.quavatro.cyvozo.image.FrescoAppDelegate;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import backend.Backend;
import backend.HomeFeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An audio channel's page: it lists the channel's live rooms from the back end (rooms of other
 * channels left out) and counts their hosts and listeners; its share button opens the share dialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AudioChannelTest {
    /**
     * Static, so the back end is started only once per class, in startBackend.
     */
    private static Backend backend;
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
        // Fresco keeps its state across tests, so it is set up only while still uninitialized.
        if (!Fresco.hasBeenInitialized()) {
            // as the start does (the room cards are Fresco views)
            new FrescoAppDelegate().onAppCreate(app);
        }
        MainLooperAwait.fetchServiceInfo("THEME_SEARCH");
    }

    @Test
    public void channelListsItsRoomsWithHostAndListenerCounts() throws Exception {
        // Only the two radio_music rooms, 351 and 353, belong to the channel opened below. Their
        // listener counts of 10 and 5 give the 15 checked later, and room 352 in dance is left
        // out.
        feed.addRoom("night radio", "Paris", "radio_music", 351, "host351", 10);
        feed.addRoom("video show", "Paris", "dance", 352, "host352", 40);
        feed.addRoom("old songs", "Lyon", "radio_music", 353, "host353", 5);
        Application app = RuntimeEnvironment.getApplication();

        AudioNewChannelActivity.start(app, "radio_music");
        // start only queues the intent on the shadow application; the activity is built from that
        // intent next.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(AudioNewChannelActivity.class.getName(), intent.getComponent().getClassName());
        AudioNewChannelActivity channel = Robolectric.buildActivity(AudioNewChannelActivity.class, intent).setup().get();

        final TextView hosts = (TextView) channel.findViewById(R.id.new_channel_creators);
        // Rooms load asynchronously, so the loop idles the main looper every 10 ms until the host
        // count reads 2. It gives up after 30 seconds and reports the text it last saw.
        long end = System.currentTimeMillis() + 30000;
        while (!"2人在直播".equals(hosts.getText().toString())) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the channel's rooms never came: " + hosts.getText());
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals("15人在听", ((TextView) channel.findViewById(R.id.new_channel_visitors)).getText().toString());
        RecyclerView rooms = (RecyclerView) channel.findViewById(R.id.rv);
        // Two rows, one for each radio_music room.
        assertEquals(2, rooms.getAdapter().getItemCount());

        // a tap on a room's row opens the room for a logged-in user
        LoginResultModel login = new LoginResultModel();
        login.uid = 354;
        login.session = "s354";
        // Opening a room from its row needs a logged-in user, so the login result is handed to
        // UserManager before the tap.
        UserManager.getInstance().onLogin(login);
        // A row's view holder exists only after the list lays out, so the test waits for it before
        // clicking.
        MainLooperAwait.until(() -> rooms.findViewHolderForAdapterPosition(0) != null);
        rooms.findViewHolderForAdapterPosition(0).itemView.performClick();
        MainLooperAwait.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(AudioRoomActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shareButtonOpensTheChannelsShareDialog() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AudioNewChannelActivity.start(app, "radio_talk");
        AudioNewChannelActivity channel = Robolectric.buildActivity(AudioNewChannelActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();

        channel.findViewById(R.id.new_channel_share_btn).performClick();
        // The dialog is shown through the main looper, which is idled before the checks.
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ChannelShareDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
