/*
 * Opens a temporary clip through FastVideoEditor inside a bare Robolectric activity, then checks
 * the duration it reports and the file that compile produces. setUp registers the clip's duration,
 * width and height with ShadowMediaMetadataRetriever under the file's absolute path, and the
 * editor's reported length is expected to follow those values. openClip adds the clip and then
 * attaches a live window and a compile listener, whose callbacks append to compileResults.
 */
package com.quavatro.meelivevideo.meishe;

import android.app.Activity;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import com.meicam.sdk.NvsLiveWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The clip screen's editor (VideoClipActivity: addVideoAndSeepd, initWithLiveWindow, setSpeed,
 * complie) on the editing SDK's stand-in; the clip's length is what the platform reads from the
 * file (10 s here).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.quavatro.meelivevideo"})
public class FastVideoEditorTest {
    private Activity activity;
    private File video;
    private final List<String> compileResults = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        video = File.createTempFile("clip", ".mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        }
        String path = video.getAbsolutePath();
        // The duration is registered in milliseconds, while getDurtion is asserted in
        // microseconds, so 10000 ms must read back as 10_000_000.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "720");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1280");
    }

    private FastVideoEditor openClip() {
        FastVideoEditor editor = new FastVideoEditor(activity);
        // Speed 1.0 leaves the clip's length as recorded, which the first test relies on for both
        // the duration and the byte comparison.
        editor.addVideoAndSeepd(video.getAbsolutePath(), 1.0f);
        editor.initWithLiveWindow(new NvsLiveWindow(activity));
        editor.setCompileProgressListener(new FastVideoEditor.CompileListener() {
            @Override
            public void onCompileFinished() {
                compileResults.add("finished");
            }

            @Override
            public void onCompileFailed() {
                compileResults.add("failed");
            }

            @Override
            public void onCompileProgress(int progress) {
            }
        });
        return editor;
    }

    @Test
    public void clipIsSavedAsRecorded() throws Exception {
        FastVideoEditor editor = openClip();
        assertEquals(10_000_000L, editor.getDurtion());

        File out = new File(activity.getCacheDir(), "clip_out.mp4");
        // The assertions run only after the main looper is idled, so a callback posted there is
        // counted. Exactly one callback, "finished", is required.
        editor.complie(out.getAbsolutePath(), 8000000, true);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, compileResults.size());
        assertEquals("finished", compileResults.get(0));
        assertTrue(out.isFile());
        // Byte-for-byte equality with the source requires a compile at speed 1 to reproduce the
        // clip unchanged.
        assertArrayEquals(Files.readAllBytes(video.toPath()), Files.readAllBytes(out.toPath()));
        editor.release();
    }

    @Test
    public void speedChangesTheClipLength() {
        FastVideoEditor editor = openClip();

        // The length is the source length divided by the speed: 10_000_000 / 2.0 = 5_000_000, and
        // 10_000_000 / 0.5 = 20_000_000. The second setSpeed must replace the first rather than
        // compound it, or 0.5 applied after 2.0 would give 10_000_000.
        editor.setSpeed(2.0f);
        assertEquals("twice as fast, half as long", 5_000_000L, editor.getDurtion());

        editor.setSpeed(0.5f);
        assertEquals(20_000_000L, editor.getDurtion());
        editor.release();
    }
}
