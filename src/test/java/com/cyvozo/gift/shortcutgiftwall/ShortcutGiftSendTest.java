/*
 * Tests ShortcutGiftController on its own, with a callback that records each GiftSendParam in the
 * sent list instead of sending it, so the tests read the sequence, combo code and gift type the
 * controller fills in. JUnit makes a new test instance for each test, so sent starts empty every
 * time.
 */
package com.cyvozo.gift.shortcutgiftwall;

import android.app.Application;

import com.cyvozo.gift.giftwall.delegate.model.GiftFreePkg;
import com.cyvozo.gift.giftwall.delegate.model.GiftModel;
import com.cyvozo.gift.giftwall.delegate.model.req.GiftSendParam;
import com.cyvozo.gift.giftwall.delegate.model.req.ReqContinueGiftEndParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/**
 * Sending from the room's shortcut gift: a combo's follow-up sends (seq 2) go out under the code
 * of the send that started it, a new start gets a new code, and a package gift is sent as such.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShortcutGiftSendTest {

    /**
     * Every GiftSendParam the controller hands to its callback, in call order.
     */
    private final List<GiftSendParam> sent = new ArrayList<>();

    private ShortcutGiftController controller() {
        return new ShortcutGiftController(RuntimeEnvironment.getApplication(), 9, "live1", "live",
                new ShortcutGiftWallCallback() {
                    @Override
                    public void sendGift2(GiftSendParam param) {
                        sent.add(param);
                    }

                    @Override
                    public void sendContinueGiftEnd(ReqContinueGiftEndParam param) {
                    }
                });
    }

    private static GiftModel gift(int id, int type) {
        GiftModel gift = new GiftModel();
        gift.id = id;
        gift.name = "rose";
        gift.type = type;
        return gift;
    }

    @Test
    public void comboSendsShareTheCodeOfTheirStart() throws Exception {
        ShortcutGiftController controller = controller();
        GiftModel rose = gift(1, 1);

        // Sequence 1 starts a combo, and the two following calls with 2 continue it.
        controller.sendGift(rose, 1);
        controller.sendGift(rose, 2);
        controller.sendGift(rose, 2);
        // A short pause before the next start, whose code must then differ from the first.
        Thread.sleep(2);
        controller.sendGift(rose, 1);

        assertEquals(4, sent.size());
        assertEquals(1, sent.get(0).giftId);
        assertEquals(1, sent.get(0).sequence);
        assertEquals(2, sent.get(1).sequence);
        assertEquals(sent.get(0).comboCode, sent.get(1).comboCode);
        assertEquals(sent.get(0).comboCode, sent.get(2).comboCode);
        assertNotEquals(sent.get(0).comboCode, sent.get(3).comboCode);
        // A GiftModel with type 1 goes out with giftType 0.
        assertEquals(0, sent.get(0).giftType);
    }

    @Test
    public void aPackageGiftIsSentAsOne() {
        ShortcutGiftController controller = controller();
        GiftModel free = gift(2, 0);
        free.bag_item = new GiftFreePkg();
        free.bag_item.tp = 1;
        free.bag_item.num = 5;
        GiftModel other = gift(3, 0);
        other.bag_item = new GiftFreePkg();
        other.bag_item.tp = 2;
        other.bag_item.num = 1;

        // bag_item.tp decides the sent type: tp 1 gives giftType 3, and tp 2 gives 4.
        controller.sendGift(free, 0);
        controller.sendGift(other, 0);

        assertEquals(3, sent.get(0).giftType);
        assertEquals(4, sent.get(1).giftType);
    }
}
