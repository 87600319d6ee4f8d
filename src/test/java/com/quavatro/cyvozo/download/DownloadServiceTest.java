/*
 * Robolectric tests of DownloadService against a Backend. The first test serves 50,000 patterned
 * bytes, starts the service with "action.DOWNLOAD" and the file's URL, and polls for up to 30 s
 * until an activity start appears. It then checks that inke.apk in the files directory matches
 * byte for byte, that the server served the file exactly once, and that the started intent is a
 * content-scheme package view. The second test shows that any other action leaves the server
 * untouched.
 */
package com.quavatro.cyvozo.download;

import android.app.Application;
import android.content.Intent;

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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import backend.Backend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * DownloadService fetches the file that its intent names from the stand-in back end, writes it to
 * the app's own files directory and then asks to install it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadServiceTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = new Backend().start(0);
        // Removes any inke.apk left over from an earlier run, so the byte check sees only this
        // download.
        new File(RuntimeEnvironment.getApplication().getFilesDir(), "inke.apk").delete();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void downloadsTheFileAndOpensTheInstaller() throws Exception {
        byte[] content = new byte[50_000];
        for (int i = 0; i < content.length; i++) {
            // (byte)(i*31) wraps: for i = 9, 279 is stored as 23. The pattern varies along the
            // file, so a truncated or shifted copy fails assertArrayEquals.
            content[i] = (byte) (i * 31);
        }
        String url = backend.putFile("update-2.apk", content);
        Application app = RuntimeEnvironment.getApplication();

        Intent intent = new Intent(app, DownloadService.class);
        intent.setAction("action.DOWNLOAD");
        intent.putExtra("extra.DOWNLOAD_URL", url);
        // startCommand gets flags 0 and start id 1.
        Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);

        // The package lies in the app's own files directory, which no other app can write.
        File apk = new File(app.getFilesDir(), "inke.apk");
        Intent install = null;
        long end = System.currentTimeMillis() + 30000;
        // The download completes asynchronously. The loop runs the main looper and polls for the
        // installer intent until one appears or 30 s pass.
        while (install == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            install = org.robolectric.Shadows.shadowOf(app).getNextStartedActivity();
            Thread.sleep(20);
        }

        assertArrayEquals(content, Files.readAllBytes(apk.toPath()));
        // backend.count returns the number of requests for that path, so a retried or duplicated
        // download would fail here.
        assertEquals(1, backend.count("/files/update-2.apk"));
        // The installer gets the package through the app's FileProvider.
        assertNotNull("no installer started", install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // A content URI, not a file path, is handed to the installer.
        assertEquals("content", install.getData().getScheme());
    }

    @Test
    public void otherActionsDownloadNothing() throws Exception {
        String url = backend.putFile("x.apk", "x".getBytes(StandardCharsets.UTF_8));
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, DownloadService.class);
        intent.setAction("action.OTHER");
        intent.putExtra("extra.DOWNLOAD_URL", url);

        Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
        // A fixed 300 ms gives a wrongly started download time to reach the server before the
        // count is checked.
        Thread.sleep(300);

        assertEquals(0, backend.count("/files/x.apk"));
    }
}
