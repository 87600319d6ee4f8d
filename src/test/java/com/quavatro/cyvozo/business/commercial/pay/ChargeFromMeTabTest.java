package com.quavatro.cyvozo.business.commercial.pay;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.quavatro.cyvozo.InKeApplication;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.business.commercial.pay.ui.ChargeActivity;
import com.quavatro.cyvozo.business.commercial.pay.ui.dialog.ChargeCardDialog;
import com.quavatro.cyvozo.business.imchat.activity.IMChatRoomActivity;
import com.quavatro.cyvozo.business.main.MainFrames;
import com.quavatro.cyvozo.business.main.ui.MainActivity;
import com.quavatro.cyvozo.business.user.FromStart;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;
import backend.Gifts;
import backend.Users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Charging from the me tab: the account button opens the charge dialog with the back end's
 * cards and the user's balance; a card paid with Alipay makes an order that the pay SDK (a
 * stand-in) leaves unpaid, so the app says the payment was cancelled and the balance stays. The
 * charge button of a private chat's gift wall opens the charge page with the back end's cards.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = InKeApplication.class)
public class ChargeFromMeTabTest {
    private static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Backend.startAll(0).install();
    }

    /** As in a new process: the charge's one-second guard forgets an earlier test's open (each test's clock starts again). */
    @Before
    public void forgetLastOpen() {
        ReflectionHelpers.setStaticField(ChargeRouter.class, "lastClickTime", -1L);
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Test
    public void anAlipayChargeEndsUnpaidAndTheBalanceStays() throws Exception {
        Users users = backend.part(Users.class);
        Gifts gifts = backend.part(Gifts.class);
        Users.Account me = users.addUser("8613800022501", "payer");
        gifts.addProduct(31, 60, 600);
        gifts.addProduct(32, 300, 3000);
        gifts.setGold(me.id, 25);

        MainActivity main = FromStart.main(users, me);
        ((ViewGroup) main.findViewById(R.id.tab_host)).getChildAt(2).performClick();
        MainFrames.next();
        main.findViewById(R.id.btn_my_account).performClick();
        assertTrue(MainFrames.until(() -> ShadowDialog.getLatestDialog() instanceof ChargeCardDialog));
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView cards = (RecyclerView) dialog.findViewById(R.id.rv_paycard);
        assertTrue("no cards", MainFrames.until(() -> cards.getAdapter().getItemCount() == 2));
        TextView balance = (TextView) dialog.findViewById(R.id.txt_charge_card_balance);
        assertEquals("25", balance.getText().toString());

        // the second card, paid with Alipay
        FromStart.tap(cards.getChildAt(1));
        // the list redraws its cards on the next frames, the tapped one selected
        for (int i = 0; i < 5; i++) {
            MainFrames.next();
        }
        dialog.findViewById(R.id.charge_confirm).performClick();
        // the app's toast (ToastUtil) holds its text in a view of its own
        String cancelled = AppContexts.getString4(R.string.charge_user_cancel_pay);
        assertTrue("the app did not say so", MainFrames.until(() -> ShadowToast.getLatestToast() != null
                && FromStart.findText(ShadowToast.getLatestToast().getView(), cancelled) != null));
        // the stand-in's first order
        Gifts.Order order = gifts.order("order_1");
        assertNotNull(order);
        assertEquals(32, order.product.id);
        assertFalse(order.paid);
        assertEquals(25, gifts.gold(me.id));
        assertEquals("25", balance.getText().toString());
    }

    @Test
    public void theChatsGiftWallChargeShowsTheCards() throws Exception {
        Users users = backend.part(Users.class);
        Gifts gifts = backend.part(Gifts.class);
        Users.Account me = users.addUser("8613800022511", "giver");
        Users.Account friend = users.addUser("8613800022512", "gift friend");
        gifts.addProduct(31, 60, 600);
        gifts.addProduct(32, 300, 3000);
        FromStart.writes(backend, me, friend.id, "hi");
        FromStart.writes(backend, friend, me.id, "hello there");

        MainActivity main = FromStart.main(users, me);
        IMChatRoomActivity chat = FromStart.chatWith(main, "gift friend");
        assertNotNull(FromStart.shown(chat, "hello there"));
        chat.findViewById(R.id.giftButton).performClick();
        View charge = chat.findViewById(R.id.gift_view).findViewById(R.id.btn_charge);
        assertTrue(MainFrames.until(charge::isShown));
        charge.performClick();

        ChargeActivity page = FromStart.opened(ChargeActivity.class);
        assertNotNull(page);
        GridView cards = (GridView) page.findViewById(R.id.gridview_chargeinfos);
        assertTrue("no cards", MainFrames.until(() -> cards.getAdapter().getCount() == 2));
    }
}
