/*
 * Records once with a new AudioRecorder and checks that its file's parent folder still exists
 * afterwards. ResourceUtils is initialised and external storage is marked mounted first, before
 * the recorder is built and its path is read.
 */
package com.quavatro.cyvozo.common.audio;

import android.app.Application;
import android.os.Environment;

import com.quavatro.cyvozo.base.utils.ResourceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import static org.junit.Assert.assertTrue;

/**
 * The chat's voice recorder: a record of a new recorder goes to the recorder's own file, and the recordings' folder
 * stays.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AudioRecorderTest {

    @Test
    public void aRecordOfANewRecorderKeepsTheRecordingsFolder() {
        ResourceUtils.init(RuntimeEnvironment.getApplication());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AudioRecorder recorder = new AudioRecorder();
        // The folder is read before record(), so the check covers the directory that the recorder
        // started with.
        File folder = new File(recorder.getFilePath()).getParentFile();

        recorder.record();

        assertTrue("the recordings' folder is gone", folder.isDirectory());
    }
}
