/*
 * Checks that an unpaid answer from the pay SDK, handed to AlipayHandler as a Message with what 1,
 * ends in exactly one OrderResultEvent on the default EventBus. A Recorder is registered before
 * each test and unregistered after it. It collects every OrderResultEvent, GiftWallEvent and
 * GiftPackageChargeSuccessEvent posted meanwhile, so the assertions can see which ones the handler
 * sent.
 */
package com.quavatro.cyvozo.business.commercial.pay;

import android.app.Activity;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.cyvozo.gift.giftwall.event.GiftPackageChargeSuccessEvent;
import com.cyvozo.gift.giftwall.event.GiftWallEvent;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.business.commercial.pay.model.alipay.AlipayHandler;
import com.quavatro.cyvozo.mechanism.event.OrderResultEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;

/**
 * Charging with Alipay: PayPresenter hands the pay SDK's raw answer to AlipayHandler in a
 * Message with what 1. The SDK is a stand-in that answers unpaid, so the handler reports a
 * failed order and never posts the events that refresh the balance.
 */
@RunWith(RobolectricTestRunner.class)
public class AlipayChargeTest {

    /**
     * EventBus finds each onEvent method by its parameter type; all three append to one list, so
     * the list keeps the order of posting across types.
     */
    public static class Recorder {
        final List<Object> events = new ArrayList<>();

        public void onEvent(GiftWallEvent event) {
            events.add(event);
        }

        public void onEvent(GiftPackageChargeSuccessEvent event) {
            events.add(event);
        }

        public void onEvent(OrderResultEvent event) {
            events.add(event);
        }
    }

    private final Recorder recorder = new Recorder();

    @Before
    public void register() {
        AppContexts.setAppContext(RuntimeEnvironment.getApplication());
        EventBus.getDefault().register(recorder);
    }

    @After
    public void unregister() {
        // Each test gets a new Recorder, so without this every earlier recorder would stay
        // subscribed and keep collecting.
        EventBus.getDefault().unregister(recorder);
    }

    @Test
    public void unpaidAnswerOfThePaySdkFailsTheOrderAndLeavesTheBalance() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The raw result string is passed on unparsed, as the handler receives it.
        String raw = new PayTask(activity).pay("order=1", true);

        Message msg = new Message();
        msg.what = 1;
        msg.obj = raw;
        new AlipayHandler().handleMessage(msg);

        // One event only: neither balance-refresh event may follow the failed order.
        assertEquals(1, recorder.events.size());
        assertEquals(OrderResultEvent.class, recorder.events.get(0).getClass());
    }
}
