/*
 * Robolectric tests of how SinaWeiboShareActivity turns Weibo's share answer into a message for
 * the share's listeners. A listener for message 50001 is registered with MessageDispatcher before
 * each test and collects arg1 of every message. Each test launches the screen with an intent that
 * may carry RESP_ERRCODE, lets the main looper run, then checks the collected outcomes and whether
 * the screen finished.
 */
package com.quavatro.cyvozo.mechanism.thirdpart.sinaweibo;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.event.MessageListener;
import com.sina.weibo.sdk.share.WbShareHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Weibo answers a share by opening SinaWeiboShareActivity with its result (or handing it to the
 * open screen as a new intent): the screen tells the share's listeners (message 50001: 1 shared,
 * 2 cancelled, 4 failed) and closes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SinaWeiboShareActivityTest {

    /**
     * Outcome codes in the order the listener received them. Assertions index into the list, so
     * order matters.
     */
    private final List<Integer> outcomes = new CopyOnWriteArrayList<>();
    private final MessageListener shareListener = new MessageListener() {
        @Override
        public void handleMessage(int what, int arg1, int arg2, Object obj) {
            outcomes.add(arg1);
        }
    };

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        ResourceUtils.init(app);
        // Registered for each test and removed in tearDown. MessageDispatcher is a single shared
        // instance, so a listener left behind would keep collecting outcomes from later tests.
        MessageDispatcher.getInstance().register(50001, shareListener);
    }

    @After
    public void tearDown() {
        MessageDispatcher.getInstance().unregister(50001, shareListener);
    }

    /**
     * Builds the launch intent the way Weibo's answer arrives, with errCode under the SDK's
     * RESP_ERRCODE key.
     */
    private static Intent weiboAnswer(int errCode) {
        return new Intent(RuntimeEnvironment.getApplication(), SinaWeiboShareActivity.class)
                .putExtra(WbShareHandler.RESP_ERRCODE, errCode);
    }

    /**
     * idleFor moves the main looper's clock forward one second and runs whatever falls due, so
     * messages the screen posts with a delay are included.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    @Test
    public void aSharedAnswerIsToldToTheListenersAndClosesTheScreen() {
        // errCode 0 yields outcome 1 and finishes the screen. create() alone is enough for this,
        // without start or resume.
        SinaWeiboShareActivity screen = Robolectric.buildActivity(SinaWeiboShareActivity.class, weiboAnswer(0)).create().get();
        idle();
        assertTrue(screen.isFinishing());
        assertEquals(1, outcomes.size());
        assertEquals(1, (int) outcomes.get(0));
    }

    @Test
    public void cancelAndFailureReachTheOpenScreenAsNewIntents() {
        // errCode 1 yields outcome 2.
        ActivityController<SinaWeiboShareActivity> controller =
                Robolectric.buildActivity(SinaWeiboShareActivity.class, weiboAnswer(1)).create();
        idle();
        assertEquals(2, (int) outcomes.get(0));

        ActivityController<SinaWeiboShareActivity> second =
                Robolectric.buildActivity(SinaWeiboShareActivity.class, new Intent(RuntimeEnvironment.getApplication(), SinaWeiboShareActivity.class)).create();
        idle();
        // a launch without Weibo's answer counts as a failed share
        assertEquals(4, (int) outcomes.get(1));
        assertFalse(outcomes.contains(1));

        // errCode 2, delivered through newIntent to the screen that is already open, also yields
        // outcome 4.
        second.newIntent(weiboAnswer(2));
        idle();
        assertEquals(4, (int) outcomes.get(2));
        // The first screen, which reported the cancel, has finished as well.
        assertTrue(controller.get().isFinishing());
    }
}
