/*
 * Drives downloads through DownloadClient and DownloadManager2 against a local Backend that serves
 * files the test puts there. Each test first initialises the shared OkHttp client, starts and
 * installs the backend, and stores an ERROR download record keyed "failed-before" in the download
 * database. Listeners record success or error, and the test thread polls them while draining the
 * main looper, where the callbacks arrive. The tests check four cases: a file saved byte for byte
 * and registered under its URL; an error for an unknown file; task naming in DownloadManager2; and
 * a stored failed task reset by cancel.
 */
package com.quavatro.cyvozo.network;

import android.app.Application;

import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.network.download.DownloadClient;
import com.quavatro.cyvozo.network.download.DownloadDBManager;
import com.quavatro.cyvozo.network.download.DownloadInfo;
import com.quavatro.cyvozo.network.download.DownloadManager;
import com.quavatro.cyvozo.network.download.DownloadManager2;
import com.quavatro.cyvozo.network.download.DownloadTask;
import com.quavatro.cyvozo.network.download.DownloadTaskListener;
import com.quavatro.cyvozo.network.download.DownloadListener2;
import com.quavatro.cyvozo.network.download.param.ReqDonwloadParam;
import com.quavatro.cyvozo.network.http.OkHttpClientHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import backend.Backend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Downloads through DownloadClient (the download manager and its tasks) from the stand-in back
 * end: a file arrives whole, and a missing one ends in an error.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadClientTest {

    private Backend backend;
    private File folder;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContexts.setApplication(app);
        AppContexts.setAppContext(app);
        // The shared client is set before any download starts, so downloads go through it.
        OkHttpClientHolder.init(OkHttpClientHolder.createClient(), app);
        backend = new Backend().start(0).install();
        folder = new File(app.getFilesDir(), "downloads");
        // Stored before every test, but only the last test reloads it through loadTasks and
        // cancels it.
        DownloadInfo failed = new DownloadInfo(); // a download that failed in an earlier run
        failed.setTaskKey("failed-before");
        failed.setUrl(backend.origin() + "/files/none.zip");
        failed.setState(DownloadInfo.ERROR);
        DownloadDBManager.INSTANCE.replace(failed);
    }

    @After
    public void tearDown() {
        // The cyvozo.backend setting is cleared before the server stops, so later tests do not
        // resolve requests to this closed server.
        System.clearProperty("cyvozo.backend");
        backend.stop();
    }

    @Test
    public void fileIsDownloadedWholeAndReportedAsFinished() throws Exception {
        byte[] content = new byte[200_000];
        // Bytes cycle through 0..250; since 251 is prime the cycle never lines up with a
        // power-of-two buffer, so a chunk written at the wrong offset or written twice changes the
        // file and fails the array comparison.
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) (i % 251);
        }
        String url = backend.putFile("gift.zip", content);
        ReqDonwloadParam param = new ReqDonwloadParam(url);
        param.folder = folder.getAbsolutePath();
        param.fileName = "gift.zip";
        Outcome outcome = new Outcome();

        // The download only starts on subscribe; the outcome arrives through the listener, not
        // through the observable.
        DownloadClient.downloadWithListener(outcome, param).subscribe();
        outcome.await();

        assertNotNull(outcome.success.get());
        DownloadInfo info = outcome.success.get();
        assertTrue(info.isSuccess());
        assertEquals(content.length, info.getTotalLength());
        assertArrayEquals(content, Files.readAllBytes(new File(folder, "gift.zip").toPath()));
        // Finished downloads can be looked up by their URL and yield the same DownloadInfo the
        // listener received.
        assertEquals(info, DownloadClient.getDownloadInfo(url));
    }

    @Test
    public void missingFileEndsInAnError() throws Exception {
        // Nothing was put under none.zip, so the backend has no such file and the download must
        // end in onError with state ERROR.
        ReqDonwloadParam param = new ReqDonwloadParam(backend.origin() + "/files/none.zip");
        param.folder = folder.getAbsolutePath();
        param.fileName = "none.zip";
        Outcome outcome = new Outcome();

        DownloadClient.downloadWithListener(outcome, param).subscribe();
        outcome.await();

        assertNotNull(outcome.error.get());
        assertEquals(DownloadInfo.ERROR, outcome.error.get().getState());
    }

    @Test
    public void downloadManager2HandsTheTaskToItsListenerUnderTheTaskNames() throws Exception {
        byte[] content = "pk effect bundle".getBytes(java.nio.charset.StandardCharsets.UTF_8);
        String url = backend.putFile("pk.bundle", content);
        ReqDonwloadParam param = new ReqDonwloadParam(url);
        // The trailing separator matters: the file path is later rebuilt as getFolder() +
        // getFileName() with nothing in between.
        param.folder = folder.getAbsolutePath() + File.separator;
        param.fileName = "pk.bundle";
        AtomicReference<String> added = new AtomicReference<>();
        AtomicReference<DownloadTask> succeeded = new AtomicReference<>();
        AtomicReference<DownloadTask> emitted = new AtomicReference<>();

        DownloadManager2.download(new DownloadTaskListener() {
            @Override
            public void onTaskAdded(String taskKey) {
                added.set(taskKey);
            }

            @Override
            public void onTaskSuccess(DownloadTask downloadTask) {
                succeeded.set(downloadTask);
            }
        }, param).subscribe(emitted::set);
        long end = System.currentTimeMillis() + 30000;
        while ((succeeded.get() == null || emitted.get() == null) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }

        // The task key reported on add is the download URL itself.
        assertEquals(url, added.get());
        assertNotNull(succeeded.get());
        DownloadTask task = emitted.get();
        assertTrue(task.isSuccess());
        assertArrayEquals(content, Files.readAllBytes(new File(task.getFolder() + task.getFileName()).toPath()));
        assertEquals(DownloadInfo.FINISH, DownloadManager2.getDownloadInfo(url).getState());
    }

    @Test
    public void downloadThatFailedInAnEarlierRunIsCancelledToItsStart() {
        // loadTasks reads stored records, including the ERROR record saved in setUp, so the task
        // can be found by its key.
        DownloadManager.getInstance().loadTasks();
        DownloadTask task = DownloadManager2.getDownloadInfo("failed-before");

        task.cancelDownload();

        // Cancelling a task that had failed returns it to NONE rather than leaving it in ERROR.
        assertEquals(DownloadInfo.NONE, task.getState());
    }

    /**
     * Only the final outcome is kept; progress is ignored. await stops at whichever of success or
     * error comes first.
     */
    static final class Outcome extends DownloadListener2 {
        final AtomicReference<DownloadInfo> success = new AtomicReference<>();
        final AtomicReference<DownloadInfo> error = new AtomicReference<>();

        @Override
        public void onProgress(DownloadInfo downloadInfo) {
        }

        @Override
        public void onError(DownloadInfo downloadInfo, String message, Exception e) {
            error.set(downloadInfo);
        }

        @Override
        public void onSuccess(DownloadInfo downloadInfo) {
            success.set(downloadInfo);
        }

        void await() throws InterruptedException {
            long end = System.currentTimeMillis() + 30000;
            while (success.get() == null && error.get() == null) {
                if (System.currentTimeMillis() > end) {
                    // Thirty seconds without either callback fails the test instead of hanging it.
                    throw new AssertionError("no outcome in time");
                }
                ShadowLooper.idleMainLooper();
                Thread.sleep(10);
            }
        }
    }
}
