/*
 * Runs a BackgroundTask whose work throws, and checks that no uncaught exception reaches the main
 * thread. The test puts in a handler that records any exception, waits for the work to run and
 * then one more second, and always puts the old handler back in finally.
 */
package com.quavatro.cyvozo.common.task;

import android.app.Application;

import com.quavatro.cyvozo.business.room.MainLooperAwait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertNull;

/**
 * Work that a task runs off the main thread: a failure of it does not reach the main thread as an
 * uncaught exception, which on a phone ends the app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BackgroundTaskTest {

    @Test
    public void aFailedWorkDoesNotCrashTheMainThread() throws Exception {
        Thread main = Thread.currentThread();
        Thread.UncaughtExceptionHandler handler = main.getUncaughtExceptionHandler();
        AtomicReference<Throwable> crash = new AtomicReference<>();
        // Records rather than rethrows, so a crash becomes a value the final assertion can read.
        main.setUncaughtExceptionHandler((thread, e) -> crash.set(e));
        AtomicBoolean ran = new AtomicBoolean();
        try {
            new BackgroundTask() {
                @Override
                protected void runInBackground() {
                    ran.set(true);
                    throw new IllegalStateException("no space left");
                }
            }.execute();
            // The first wait ends once the work has run; the one-second wait after it leaves time
            // for any failure posted to the main thread to arrive.
            MainLooperAwait.until(ran::get);
            long end = System.currentTimeMillis() + 1000;
            MainLooperAwait.until(() -> System.currentTimeMillis() > end);
        } finally {
            // Put back even when a wait fails, so later tests keep the original handler.
            main.setUncaughtExceptionHandler(handler);
        }
        assertNull(crash.get());
    }
}
