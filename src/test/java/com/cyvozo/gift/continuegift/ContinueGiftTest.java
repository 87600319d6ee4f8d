/*
 * Runs the continuous-gift presenter against a local back end under Robolectric. Each test builds
 * a room with a fresh channel and feeds gift messages through deliver, which polls the main looper
 * until the channel shows the expected count. The test then checks the sender text and the count
 * shown. Setup installs the back end and gifts and fetches the gift resource info before building
 * the presenter; teardown releases the presenter before stopping the back end.
 */
package com.cyvozo.gift.continuegift;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.cyvozo.gift.util.GiftMessage;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.room.MainLooperAwait;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.image.FrescoAppDelegate;
import com.quavatro.cyvozo.serviceinfo.ServiceInfoState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import backend.Backend;
import backend.Gifts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Continuous gifts in a room: gift messages queue in the presenter, which fetches each gift's
 * resource from the back end and shows it in the channel: the first send of a combo gift opens
 * the channel with the sender and the count, a further send of the same sender to the same
 * receiver only raises the count, and a one-off gift shows no count.
 */
@RunWith(RobolectricTestRunner.class)
public class ContinueGiftTest {
    private Backend backend;
    private Gifts gifts;
    private Activity activity;
    private ContinueGiftPresenter presenter;
    private ContinueGiftView channel;

    @Before
    public void openRoom() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ResourceUtils.init(activity.getApplication());
        AppContexts.setAppContext(activity.getApplication());
        // This is guarded so that tests after the first, which find Fresco already set up, don't
        // set it up again.
        if (!Fresco.hasBeenInitialized()) {
            new FrescoAppDelegate().onAppCreate(activity.getApplication());
        }
        ServiceInfoState.reset();
        backend = new Backend().start(0).install();
        gifts = Gifts.install(backend);
        // The two gifts differ only in the fourth argument; the tests expect gift 1 to show a
        // count and gift 2 to show none.
        gifts.addGift(1, "rose", 1, 1, 2);
        gifts.addGift(2, "kiss", 1, 0, 2);
        MainLooperAwait.fetchServiceInfo("GIFT_RESOURCE");

        ContinueGiftViewContainer container = new ContinueGiftViewContainer(activity, ContinueGiftPresenter.SINGLE_LOOP_TAG);
        activity.setContentView(container);
        presenter = new ContinueGiftPresenter(ContinueGiftPresenter.SINGLE_LOOP_TAG, container, user(9, "host"), "live1");
        channel = container.getSingleGiftChannel();
    }

    @After
    public void closeRoom() throws Exception {
        presenter.release();
        backend.stop();
        ServiceInfoState.reset();
    }

    private static UserModel user(int id, String nick) {
        UserModel user = new UserModel();
        user.id = id;
        user.nick = nick;
        return user;
    }

    private static GiftMessage message(int giftId, String name, int seq) {
        GiftMessage msg = new GiftMessage();
        msg.giftId = giftId;
        msg.giftName = name;
        // resId is taken from giftId, so each message points at the resource of the gift added in
        // setup.
        msg.resId = giftId;
        msg.seq = seq;
        // Every message has the same sender and receiver, which is what lets a second send count
        // on the first.
        msg.fromUser = user(7, "ann");
        msg.toUser = user(9, "host");
        return msg;
    }

    private static String text(View channel, int id) {
        return ((TextView) channel.findViewById(id)).getText().toString();
    }

    /** The room's timer flushes the queue; the answer of the resource request comes on the main looper. */
    private void deliver(GiftMessage msg, String expectedTimes) throws Exception {
        presenter.addMessage(msg);
        presenter.flush(ContinueGiftPresenter.SINGLE_LOOP_TAG);
        // The wait gives up after 30 seconds without failing; the assertions that follow report a
        // message that never showed.
        long end = System.currentTimeMillis() + 30000;
        while (!(channel.isShowing() && expectedTimes.equals(text(channel, R.id.txt_times)))
                && System.currentTimeMillis() < end) {
            // Running the main looper's tasks due within 100 ms delivers the answer that has
            // arrived, and the short sleep gives other threads time to send it.
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    @Test
    public void comboRaisesTheCountOfTheSameSenderAndReceiver() throws Exception {
        assertFalse(channel.isShowing());
        deliver(message(1, "rose", 1), "1");
        assertTrue(channel.isShowing());
        assertEquals("ann", text(channel, R.id.txt_gift_info));
        assertEquals("1", text(channel, R.id.txt_times));

        deliver(message(1, "rose", 2), "2");
        assertEquals("2", text(channel, R.id.txt_times));
    }

    @Test
    public void oneOffGiftShowsNoCount() throws Exception {
        deliver(message(2, "kiss", 1), "");
        // Advancing the main looper by 1.5 seconds checks that the banner of a one-off gift is
        // still up afterwards.
        ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(channel.isShowing());
        assertEquals("ann", text(channel, R.id.txt_gift_info));
        assertEquals("", text(channel, R.id.txt_times));
    }

    @Test
    public void aFurtherSendKeepsTheBannerOfAOneOffGiftUp() throws Exception {
        deliver(message(2, "kiss", 1), "");
        ShadowLooper.idleMainLooper(2000, java.util.concurrent.TimeUnit.MILLISECONDS);
        // The second send of the one-off gift, 2 seconds later, shows the count 2.
        deliver(message(2, "kiss", 2), "2");

        // After a further 1.5 seconds the banner still shows the raised count.
        ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(channel.isShowing());
        assertEquals("2", text(channel, R.id.txt_times));
    }
}
