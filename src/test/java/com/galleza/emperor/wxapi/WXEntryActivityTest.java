/*
 * Hands built WeChat response objects straight to WXEntryActivity.onResp and watches two channels.
 * MessageDispatcher code 50000 has a listener that records arg1. The default EventBus has a public
 * listener that records LoginEvent and ShareItemHolder posts in order of arrival. Setup registers
 * both listeners and teardown removes those same instances. Share answers are checked after the
 * main looper is idled, while sign-in answers are read right after the calls.
 */
package com.galleza.emperor.wxapi;

import android.app.Application;
import android.os.Looper;

import com.quavatro.cyvozo.base.share.core.ShareTarget;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.mechanism.event.LoginEvent;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.event.MessageListener;
import com.quavatro.cyvozo.widget.share.ShareItemHolder;
import com.quavatro.cyvozo.widget.share.core.ShareManager;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * WeChat's answers come back to WXEntryActivity: a share outcome goes out as message 50000
 * (1 shared, 2 cancelled), a sign-in answer as a LoginEvent carrying the code, or none when refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WXEntryActivityTest {

    /**
     * Copy-on-write lists let deliveries add from any thread while the test thread reads them.
     */
    private final List<Integer> shareOutcomes = new CopyOnWriteArrayList<>();
    private final List<Object> events = new CopyOnWriteArrayList<>();
    /**
     * Keeps only arg1, which carries the share outcome. The other arguments are ignored.
     */
    private final MessageListener shareListener = new MessageListener() {
        @Override
        public void handleMessage(int what, int arg1, int arg2, Object obj) {
            shareOutcomes.add(arg1);
        }
    };
    /**
     * Held in a field so that tearDown unregisters the same instance that setUp registered.
     */
    private final Object eventListener = new EventListener();

    /** Public, as EventBus calls its onEvent methods by reflection (an anonymous class is not reachable). */
    public class EventListener {
        @SuppressWarnings("unused")
        public void onEvent(LoginEvent event) {
            events.add(event);
        }

        @SuppressWarnings("unused")
        public void onEvent(ShareItemHolder event) {
            events.add(event);
        }
    }

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        ResourceUtils.init(app);
        // The same listener instance must reach unregister in tearDown, otherwise the dispatcher
        // keeps it for later tests.
        MessageDispatcher.getInstance().register(50000, shareListener);
        EventBus.getDefault().register(eventListener);
    }

    @After
    public void tearDown() {
        MessageDispatcher.getInstance().unregister(50000, shareListener);
        EventBus.getDefault().unregister(eventListener);
    }

    /**
     * Idles the main looper three times in a row, so work that queues more work also runs before
     * the asserts.
     */
    private static void idle() {
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void shareAnswersBecomeShareOutcomes() {
        // Set before the activity is built, so the share answers below are handled with this
        // target in place.
        ShareManager.getInstance().setCurrentShareType(ShareTarget.WEIXIN_MONMENT);
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).create().get();
        // The entry screen finishes during create, yet onResp is still called on the finishing
        // instance.
        assertTrue(entry.isFinishing());

        SendMessageToWX.Resp shared = new SendMessageToWX.Resp();
        shared.errCode = BaseResp.ErrCode.ERR_OK;
        entry.onResp(shared);
        SendMessageToWX.Resp cancelled = new SendMessageToWX.Resp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        entry.onResp(cancelled);
        idle();

        // Only membership is checked, so neither the order of the outcomes nor any extra outcomes
        // fail the test.
        assertTrue(shareOutcomes.contains(1));
        assertTrue(shareOutcomes.contains(2));
        ShareItemHolder holder = null;
        // Keeps the last ShareItemHolder seen. The test only needs at least one to have been
        // posted.
        for (Object event : events) {
            if (event instanceof ShareItemHolder) {
                holder = (ShareItemHolder) event;
            }
        }
        assertNotNull(holder);
    }

    @Test
    public void signInAnswerCarriesTheCodeOrNothingWhenRefused() {
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).create().get();

        SendAuth.Resp granted = new SendAuth.Resp();
        granted.errCode = BaseResp.ErrCode.ERR_OK;
        granted.code = "code-123";
        entry.onResp(granted);
        SendAuth.Resp refused = new SendAuth.Resp();
        refused.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        entry.onResp(refused);

        // Read by index with no idling, so the two LoginEvents must be posted during onResp, in
        // call order. Any other recorded event posted in between would shift the indexes.
        LoginEvent first = (LoginEvent) events.get(0);
        assertEquals("get_weixin_code", first.loginKind);
        assertEquals("code-123", first.loginBundle.getString("_wxapi_sendauth_resp_token"));
        LoginEvent second = (LoginEvent) events.get(1);
        // A refused answer still posts a LoginEvent, only with no bundle.
        assertNull(second.loginBundle);
    }
}
