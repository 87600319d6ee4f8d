/*
 * Registers the headset receiver with a listener that records each plug state, then sends
 * ACTION_HEADSET_PLUG broadcasts and idles the main looper for 500 ms after each, so delivery and
 * any toast happen before the checks. The checks cover the recorded states, the toast count, a
 * broadcast without a state, and silence after unregister.
 */
package com.quavatro.cyvozo.business.audio;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.quavatro.cyvozo.base.ui.UiInitializer;
import com.quavatro.cyvozo.business.audio.headset.HeadsetDetectReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The mic link registers the headset receiver: the listener hears every plug state, the first one
 * without a toast; a broadcast without a state is dropped; after unregister nothing is heard.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HeadsetDetectReceiverTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        UiInitializer.init(app);
    }

    /**
     * A null state sends the broadcast without a "state" extra.
     */
    private void plug(Integer state) {
        Intent intent = new Intent(Intent.ACTION_HEADSET_PLUG);
        if (state != null) {
            intent.putExtra("state", state);
        }
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
    }

    @Test
    public void listenerHearsEveryStateAndOnlyChangesToast() {
        final List<Integer> states = new ArrayList<>();
        HeadsetDetectReceiver receiver = HeadsetDetectReceiver.register(app, states::add);

        // State 1, then no state, then 0: the first state shows no toast, the broadcast without a
        // state records nothing, and 0 gives the single toast, so the list ends as [1, 0].
        plug(1);
        assertEquals(0, ShadowToast.shownToastCount());
        plug(null);
        plug(0);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(Arrays.asList(1, 0), states);

        HeadsetDetectReceiver.unregister(app, receiver);
        // Unregistering the same receiver twice must not throw, and the later plug must not reach
        // the listener.
        HeadsetDetectReceiver.unregister(app, receiver);
        plug(1);
        assertEquals(Arrays.asList(1, 0), states);
    }
}
