/*
 * Drives the full-screen gift layer through EventBus. Setup inflates the live record layout, takes
 * its spine_container as the layer, prepares it, sets its gift count to 3 and switches on full
 * screen, then registers the test so that onEventMainThread counts each finish event. Each test
 * posts a play event and pumps the main looper until the expected number of finishes arrives or
 * ten seconds pass, and only then asserts. Teardown unregisters from the bus before it releases
 * the layer.
 */
package com.cyvozo.gift.spine;

import android.app.Activity;
import android.app.Application;
import android.widget.TextView;

import com.cyvozo.gift.spine.spine.SpineFinishedEvent;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.image.FrescoAppDelegate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;

/**
 * The full-screen gift layer as the live record page holds it (R.id.spine_container, used as a
 * SpineGiftBuilder): a Spine gift that the full-screen queue posts plays to its end, which frees
 * the queue (SpineFinishedEvent), and the sender line shows who sent it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SpineGiftTest {
    private SpineGiftBuilder layer;
    /**
     * Counts finish events since setup. JUnit makes a new instance for each test, so every test
     * starts this at zero.
     */
    private int finished;

    /**
     * EventBus delivers this on the main thread, so it only runs while idleUntilFinished pumps the
     * main looper. It must stay public for the bus to find it.
     */
    public void onEventMainThread(SpineFinishedEvent event) {
        finished++;
    }

    @Before
    public void openPage() {
        Application app = RuntimeEnvironment.getApplication();
        ResourceUtils.init(app);
        AppContexts.setAppContext(app);
        // The initialized flag lasts for the whole process, so later tests in the same run skip
        // this set-up.
        if (!Fresco.hasBeenInitialized()) {
            // As the start does (the hint line shows Fresco pictures).
            new FrescoAppDelegate().onAppCreate(app);
        }
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        page.setContentView(R.layout.activity_liverecord);
        // A layout that put any other view type under this id would fail here with a
        // ClassCastException.
        layer = (SpineGiftBuilder) page.findViewById(R.id.spine_container);
        layer.prepare();
        layer.setGiftCount(3).enableFullScreen();
        // Registered after the layer is set up, so any finish event the setup itself posts is not
        // counted.
        EventBus.getDefault().register(this);
    }

    @After
    public void close() {
        // Unregistering first keeps the default bus from holding this instance, and its counter,
        // into the next test.
        EventBus.getDefault().unregister(this);
        layer.release();
    }

    /**
     * The wait is bounded by a ten-second wall-clock deadline and ends quietly either way, so
     * callers must assert the count afterwards. The 10 ms sleep gives work on other threads time
     * to post back to the main looper.
     */
    private void idleUntilFinished(int count) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (finished < count && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    @Test
    public void aSpineGiftPlaysToItsEndAndItsSenderIsShown() throws Exception {
        // The gift's directory holds only a config.json with a play action and empty params. The
        // layer is handed its absolute path.
        File gift = new File(RuntimeEnvironment.getApplication().getFilesDir(), "spine_resource/rocket");
        gift.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(gift, "config.json"))) {
            out.write("{\"action\":\"play\",\"param\":[]}".getBytes("UTF-8"));
        }

        BigGiftSenderNameEvent sender = new BigGiftSenderNameEvent("Ann sent a rocket", true, 0);
        sender.giftName = "1";
        // The sender line is posted ahead of the play event that shows it.
        EventBus.getDefault().post(sender);
        EventBus.getDefault().post(new SpineGiftEvent("start_play", gift.getAbsolutePath(), "", "", 1));
        idleUntilFinished(1);

        assertEquals(1, finished);
        TextView senderLine = (TextView) ((android.view.View) layer).findViewById(R.id.spine_sender);
        assertEquals("Ann sent a rocket", senderLine.getText().toString());
    }

    @Test
    public void aGiftWithoutItsFilesEndsAtOnce() throws Exception {
        // An empty path names no files. The test still expects exactly one finish event, so a gift
        // without its files must free the queue rather than leave it waiting.
        EventBus.getDefault().post(new SpineGiftEvent("start_play", "", "", "", 1));
        idleUntilFinished(1);

        assertEquals(1, finished);
    }
}
