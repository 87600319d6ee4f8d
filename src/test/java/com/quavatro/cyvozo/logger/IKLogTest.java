package com.quavatro.cyvozo.logger;

import android.app.Application;
import android.content.Context;

import com.quavatro.cyvozo.logger.config.LogConfig;
import com.quavatro.cyvozo.logger.util.StringFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Before init, lines go to logcat under BadIKLog. init trims the log folder, oldest files first,
 * until it is below maxLogSize, and from then on lines land in the folder's log file. A second
 * init is refused.
 */
@RunWith(RobolectricTestRunner.class)
// IKLog's init holds for the life of its class loader, and tests that start the app init it: naming the
// logger's config package here gives this class a sandbox (and IKLog) of its own.
@Config(application = Application.class, instrumentedPackages = {"com.quavatro.cyvozo.logger.config"})
public class IKLogTest {

    private static File write(File dir, String name, long modified) throws IOException {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[100]);
        }
        assertTrue(file.setLastModified(modified));
        return file;
    }

    @Test
    public void initTrimsTheFolderAndLinesLandInIt() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        IKLog.info("before init");
        assertTrue(ShadowLog.getLogsForTag("BadIKLog").stream().anyMatch(line -> line.msg.contains("before init")));

        File dir = new File(context.getFilesDir(), "iklog-test");
        assertTrue(dir.mkdirs());
        File oldest = write(dir, "a.xlog", 1_000_000L);
        File middle = write(dir, "b.xlog", 2_000_000L);
        File newest = write(dir, "c.xlog", 3_000_000L);

        LogConfig config = new LogConfig();
        config.logDir = dir.getAbsolutePath();
        config.namePrefix = "ik";
        config.maxLogSize = 250;
        IKLog.init(context, config, null);

        assertFalse(oldest.exists());
        assertTrue(middle.exists());
        assertTrue(newest.exists());

        IKLog.info("hello %s", "world");
        com.tencent.mars.xlog.Log.appenderFlush(true);
        File[] logFiles = dir.listFiles((d, name) -> name.startsWith("ik_"));
        assertEquals(1, logFiles.length);
        String text = new String(Files.readAllBytes(logFiles[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("hello world"));

        try {
            IKLog.init(context, config, null);
            fail("a second init must be refused");
        } catch (IllegalStateException expected) {
            // refused
        }
    }

    @Test
    public void placeholdersTakeArgumentsInTurnAndExtrasAreListed() {
        assertEquals("link: a, id 7", StringFormatter.format("link: %s, id %s", "a", 7));
        assertEquals("done [1, 2]", StringFormatter.format("done", 1, 2));
        assertEquals("x %s", StringFormatter.format("x %s"));
    }
}
