/*
 * Builds a VideoPlayer for a local file path, starts it, and checks the integer codes its event
 * listener reports once the main looper is drained. An existing file must lead to the first-frame
 * and playing codes with no error code, while a path with no file behind it must lead to the error
 * code and no first frame. Each test gets a fresh instance, so the events list holds only what
 * that test's player emitted.
 */
package com.quavatro.meelivevideo;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The media engine's player, as the short video pages drive it (setStreamType, setStreamUrl,
 * start, the event listener), on the player SDK's stand-in. The engine's own native methods are
 * left to Robolectric (instrumented packages: no-ops), as the engine's native libraries are not here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.quavatro.meelivevideo", "com.zalvolix"})
public class VideoPlayerTest {

    private final List<Integer> events = new ArrayList<>();

    private VideoPlayer playerFor(String path) {
        Application app = RuntimeEnvironment.getApplication();
        VideoPlayer player = new VideoPlayer(app);
        // The listener is registered before setStreamType and setStreamUrl, so any code emitted
        // while the stream is set up is also recorded in order.
        player.setEventListener(events::add);
        player.setStreamType(VideoPlayer.PlayerStreamType.PLAYER_STREAM_TYPE_LOCAL_FILE);
        player.setStreamUrl(path, false);
        return player;
    }

    @Test
    public void localVideoOpensAndReportsItsFirstFrame() throws Exception {
        File video = File.createTempFile("feed", ".mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        VideoPlayer player = playerFor(video.getAbsolutePath());

        // Code 5 is read before the looper is idled, so start must report it synchronously. The
        // later codes appear only after the posted main-looper work has run.
        player.start();
        assertEquals("opening (5) is told at once", Integer.valueOf(5), events.get(0));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue("first frame rendered (602): " + events, events.contains(602));
        assertTrue("playing (6): " + events, events.contains(6));
        assertFalse("no error: " + events, events.contains(3));
        assertTrue(player.isPlaying());

        player.release();
        assertFalse(player.isPlaying());
    }

    @Test
    public void missingVideoReportsAnError() {
        // The cache directory exists, but nothing in this test creates gone.mp4, so opening it
        // must fail.
        VideoPlayer player = playerFor(new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.mp4").getAbsolutePath());

        player.start();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue("error (3): " + events, events.contains(3));
        assertFalse(events.contains(602));
        assertFalse(player.isPlaying());
        player.release();
    }
}
