/*
 * Checks InkeReceiver by calling onReceive directly with system-style intents and watching three
 * outlets. These are MessageDispatcher messages for codes 3011, 3030 and 3031, EventBus
 * NetworkChangeEvents, and broadcasts recorded by the application shadow. setUp registers the
 * listener and this class as subscriber, and tearDown removes them, because both dispatchers are
 * shared singletons.
 */
package com.quavatro.cyvozo.mechanism.config;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.event.MessageListener;
import com.quavatro.cyvozo.mechanism.network.NetworkChangeEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InkeReceiverTest {

    private Application app;
    /**
     * Each dispatched message is recorded as "what:arg1", so order and values can be compared as
     * one list.
     */
    private final List<String> messages = new ArrayList<>();
    private final List<Object> events = new ArrayList<>();
    private final MessageListener listener = new MessageListener() {
        @Override
        public void handleMessage(int what, int arg1, int arg2, Object obj) {
            messages.add(what + ":" + arg1);
        }
    };

    /** EventBus subscriber. */
    public void onEvent(NetworkChangeEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ResourceUtils.init(app);
        MessageDispatcher.getInstance().addListener(3011, listener, true);
        MessageDispatcher.getInstance().addListener(3030, listener, true);
        MessageDispatcher.getInstance().addListener(3031, listener, true);
        // Registering this instance routes NetworkChangeEvents to onEvent.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        MessageDispatcher.getInstance().removeListener(3011, listener);
        MessageDispatcher.getInstance().removeListener(3030, listener);
        MessageDispatcher.getInstance().removeListener(3031, listener);
    }

    @Test
    public void theReceiverIsDeclaredInTheManifest() throws PackageManager.NameNotFoundException {
        // getReceiverInfo throws NameNotFoundException when the receiver is not declared in the
        // manifest.
        assertNotNull(app.getPackageManager().getReceiverInfo(new ComponentName(app, InkeReceiver.class), 0));
    }

    @Test
    public void networkChangeUpdatesTheStateAndTellsTheApp() {
        // -1 is set first, so any value the receiver writes shows up as a change.
        AppConfig.networkState = -1;

        new InkeReceiver().onReceive(app, new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        // Work the receiver posts to the main looper only runs once it is idled.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(AppConfig.networkState != -1);
        assertEquals(1, events.size());
        boolean atomChangeSent = false;
        // All broadcasts sent during the test are scanned, since the receiver may send others too.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            atomChangeSent |= "com.quavatro.cyvozo.common.atom.change".equals(sent.getAction());
        }
        assertTrue(atomChangeSent);
    }

    @Test
    public void headsetAndPhoneStatesBecomeAppMessages() {
        // HEADSET_PLUG state 1 and 0 are expected as 3011 with arg1 1 and 0. PHONE_STATE "RINGING"
        // is expected as 3030 and "idle" as 3031, both with arg1 0.
        Intent plugged = new Intent("android.intent.action.HEADSET_PLUG").putExtra("state", 1);
        Intent unplugged = new Intent("android.intent.action.HEADSET_PLUG").putExtra("state", 0);
        Intent ringing = new Intent("android.intent.action.PHONE_STATE").putExtra("state", "RINGING");
        Intent idle = new Intent("android.intent.action.PHONE_STATE").putExtra("state", "idle");

        InkeReceiver receiver = new InkeReceiver();
        receiver.onReceive(app, plugged);
        receiver.onReceive(app, unplugged);
        receiver.onReceive(app, ringing);
        receiver.onReceive(app, idle);
        shadowOf(Looper.getMainLooper()).idle();

        // The list is compared in order, so messages must arrive in the order the intents were
        // given.
        assertEquals(java.util.Arrays.asList("3011:1", "3011:0", "3030:0", "3031:0"), messages);
    }
}
