/*
 * Starts the local back end once for the class, then builds WXPayEntryActivity twice and gives
 * each a PayResp. A public listener records GiftWallEvent and GiftPackageChargeSuccessEvent posts
 * on the default EventBus. The order id goes in through the static currentOrderId before the first
 * build. Counts are checked right after onResp with no looper idling, so the events must be posted
 * during the call.
 */
package com.galleza.emperor.wxapi;

import android.app.Application;

import com.cyvozo.gift.giftwall.event.GiftPackageChargeSuccessEvent;
import com.cyvozo.gift.giftwall.event.GiftWallEvent;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.Backend;
import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * WeChat's pay answer comes back to WXPayEntryActivity: a paid order is announced to the charge
 * screens (GiftWallEvent with the order, GiftPackageChargeSuccessEvent); a cancelled one
 * is not. The screen closes after either.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WXPayEntryActivityTest {
    /**
     * Static because the class-level hooks that start and stop it are static. One back end serves
     * every test in the class.
     */
    private static Backend backend;
    /**
     * A new list for each test instance, shared by both answers within the one test.
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();
    private final Object listener = new EventListener();

    /** Public, as EventBus calls its onEvent methods by reflection. */
    public class EventListener {
        @SuppressWarnings("unused")
        public void onEvent(GiftWallEvent event) {
            events.add(event);
        }

        @SuppressWarnings("unused")
        public void onEvent(GiftPackageChargeSuccessEvent event) {
            events.add(event);
        }
    }

    /**
     * Runs once before any test. stopBackend shuts the back end down after the last test.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Backend.startAll(0).install();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        ResourceUtils.init(app);
        AppContexts.setAppContext(app);
        EventBus.getDefault().register(listener);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(listener);
    }

    @Test
    public void paidOrderIsAnnouncedAndCancelledOneIsNot() {
        // A static field, so it must be set before the activity handles the answer. The paid
        // answer's GiftWallEvent must carry this id.
        WXPayEntryActivity.currentOrderId = "order_7";
        WXPayEntryActivity paid = Robolectric.buildActivity(WXPayEntryActivity.class).create().get();
        PayResp ok = new PayResp();
        ok.errCode = BaseResp.ErrCode.ERR_OK;
        paid.onResp(ok);

        assertTrue(paid.isFinishing());
        // Exactly two events, in order: the GiftWallEvent first, then the charge-success event.
        assertEquals(2, events.size());
        assertEquals("order_7", ((GiftWallEvent) events.get(0)).orderId);
        assertTrue(events.get(1) instanceof GiftPackageChargeSuccessEvent);

        WXPayEntryActivity cancelled = Robolectric.buildActivity(WXPayEntryActivity.class).create().get();
        PayResp cancel = new PayResp();
        cancel.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        cancelled.onResp(cancel);

        assertTrue(cancelled.isFinishing());
        // Still two, because the same list spans both answers. The cancelled answer must post
        // neither event.
        assertEquals(2, events.size());
    }
}
