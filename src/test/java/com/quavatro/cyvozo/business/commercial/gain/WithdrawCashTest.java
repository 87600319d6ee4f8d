/*
 * Checks the cash button on the my-gain page against a local back end. Setup logs in ME, fetches
 * CONVERSION_INFO service info and adds a gift worth exactly the least withdrawal, but sends
 * nothing. Each test therefore sets ME's gain before calling tapWithdraw. That helper opens the
 * page and waits for the expected points, then taps the button and returns whatever dialog
 * appears. One test expects the customer-service dialog, the other expects no dialog at all.
 */
package com.quavatro.cyvozo.business.commercial.gain;

import android.app.Application;
import android.app.Dialog;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.commercial.gain.ui.MyGainActivity;
import com.quavatro.cyvozo.business.room.MainLooperAwait;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.image.FrescoAppDelegate;
import com.quavatro.cyvozo.mechanism.http.HttpParamsManager;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.serviceinfo.ServiceInfoState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import backend.Backend;
import backend.Gifts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Withdrawing from my gain (MyGainActivity, the cash button): a gain that reaches the least
 * withdrawal the back end names opens the dialog with the customer service that pays it out; a
 * smaller gain opens nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WithdrawCashTest {
    private static final int ME = 410404;
    private static final int FAN = 410505;

    private Backend backend;
    private Gifts gifts;

    @Before
    public void logIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ResourceUtils.init(app);
        AppContexts.setAppContext(app);
        if (!Fresco.hasBeenInitialized()) {
            new FrescoAppDelegate().onAppCreate(app);
        }
        ServiceInfoState.reset();
        backend = new Backend().start(0).install();
        gifts = Gifts.install(backend);
        MainLooperAwait.fetchServiceInfo("CONVERSION_INFO");
        LoginResultModel login = new LoginResultModel();
        login.uid = ME;
        login.session = "s" + ME;
        UserManager.getInstance().onLogin(login);
        HttpParamsManager.getInstance().refreshUser();
        // A gift priced at MIN_WITHDRAW_CENTS / POINT_CENTS points, so sending it once puts the
        // gain exactly at the least withdrawal.
        gifts.addGift(3, "castle", Gifts.MIN_WITHDRAW_CENTS / Gifts.POINT_CENTS, 0, 2);
        // Gold that FAN spends on whichever gift a test sends.
        gifts.setGold(FAN, 100000);
    }

    @After
    public void stop() throws Exception {
        backend.stop();
        ServiceInfoState.reset();
    }

    /** Opens my gain, waits for its points, taps the cash button and waits for the answer. */
    private Dialog tapWithdraw(String points) throws Exception {
        ActivityController<MyGainActivity> page = Robolectric.buildActivity(MyGainActivity.class).setup();
        TextView shown = (TextView) page.get().findViewById(R.id.tv_yingbi);
        long end = System.currentTimeMillis() + 30000;
        while (!points.contentEquals(shown.getText()) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals(points, shown.getText().toString());
        // The tap comes only after the points matched, because the page's decision depends on the
        // loaded gain.
        page.get().findViewById(R.id.tv_bignum_cash).performClick();
        // The shorter 3 s bound limits the test that expects no dialog, since that test always
        // waits the full time.
        end = System.currentTimeMillis() + 3000;
        while (ShadowDialog.getLatestDialog() == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aGainThatReachesTheLeastOpensTheCustomerService() throws Exception {
        gifts.sendGift(FAN, ME, 3, 1, 1);
        // The points text the page should show for a gain equal to the least withdrawal.
        Dialog dialog = tapWithdraw(String.valueOf(Gifts.MIN_WITHDRAW_CENTS / Gifts.POINT_CENTS));
        TextView id = (TextView) dialog.findViewById(R.id.tv_id);
        // The dialog shows the customer service's uid after an "ID" label and a full-width colon.
        assertEquals("ID：" + Gifts.CUSTOMER_SERVICE_UID, id.getText().toString());
    }

    @Test
    public void aSmallerGainOpensNothing() throws Exception {
        // A one-point gift, so the gain of 1 point stays below the least withdrawal.
        gifts.addGift(4, "rose", 1, 0, 2);
        gifts.sendGift(FAN, ME, 4, 1, 1);
        // No dialog within the wait counts as the page opening nothing.
        assertNull(tapWithdraw("1"));
    }
}
