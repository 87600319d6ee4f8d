package com.quavatro.cyvozo.business.main;

import android.app.Activity;
import android.os.Looper;
import android.view.WindowManager;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the main screens on the paused main looper frame by frame. The pull-to-refresh's scroll
 * checker posts itself until its scroller ends, which only a moving clock ends: whatever idles the
 * main looper until it is empty at one time (setup(), visible(), idle()) never returns once the
 * home page is shown.
 */
public final class MainFrames {
    private MainFrames() {
    }

    /** Creates, starts, resumes and shows the activity as setup() does, without idling the main looper. */
    public static <T extends Activity> T show(ActivityController<T> controller) {
        // the paused clock's wall time starts near 0 ms: a device's is far past the guards that
        // drop a second tap within 1 s of the epoch's "last tap" (DMGT.gotoLiveRoom)
        if (System.currentTimeMillis() < 10000) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        }
        T activity = controller.create().start().postCreate(null).resume().get();
        // what the system's resume does (and visible() before it idles): the window is added
        activity.getWindow().getAttributes().type = WindowManager.LayoutParams.TYPE_BASE_APPLICATION;
        ReflectionHelpers.setField(activity, "mDecor", activity.getWindow().getDecorView());
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "makeVisible");
        return activity;
    }

    /** One frame: the clock moves 16 ms, then the tasks due run (a bounded number). */
    public static void next() {
        ShadowSystemClock.advanceBy(Duration.ofMillis(16));
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int task = 0; task < 1000 && !looper.isIdle(); task++) {
            looper.runOneTask();
        }
    }

    /** Frames, with the other threads given time, until the condition holds or 30 s pass; whether it holds. */
    public static boolean until(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; ) {
            next();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }
}
