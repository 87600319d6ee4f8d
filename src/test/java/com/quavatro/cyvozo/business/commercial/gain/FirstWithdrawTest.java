/*
 * Drives the first-withdrawal flow against a local back end. Setup also initialises the image
 * library once per process and fetches CONVERSION_MONEY service info. It then logs in ME and has
 * FAN send one gift worth exactly the least withdrawal in points. askVoiceCode opens the bind page
 * and waits until a voice code has been sent, after which the tests type either the back end's
 * code or a different one. Later pages are chained by hand: nextStarted captures each started
 * intent and Robolectric rebuilds it. idleUntil pumps the main looper until each back-end answer
 * lands.
 */
package com.quavatro.cyvozo.business.commercial.gain;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.commercial.gain.ui.FirstWithdrawCashBindPhoneNumActivity;
import com.quavatro.cyvozo.business.commercial.gain.ui.WithDrawCashConfirmActivity;
import com.quavatro.cyvozo.business.commercial.gain.ui.WithDrawCashSuccessActivity;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import backend.Backend;
import backend.Gifts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The first withdrawal (FirstWithdrawCashBindPhoneNumActivity, which nothing in the program opens,
 * driven by its declared activity): the user binds his phone with the voice code the back end
 * calls it with, the page then opens the confirmation with the money he can withdraw today, and
 * confirming withdraws his gain and opens the success page with the money paid out. A wrong code
 * binds no phone and the page stays.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FirstWithdrawTest {
    private static final int ME = 420404;
    private static final int FAN = 420505;
    /**
     * The back end keys bindings and voice codes by this number prefixed with "86", as every
     * lookup below does.
     */
    private static final String PHONE = "13800042404";

    private Backend backend;
    private Gifts gifts;

    @Before
    public void logIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ResourceUtils.init(app);
        AppContexts.setAppContext(app);
        // The guard is there because Fresco keeps static state for the whole test process, and
        // several tests run in that process.
        if (!Fresco.hasBeenInitialized()) {
            new FrescoAppDelegate().onAppCreate(app);
        }
        ServiceInfoState.reset();
        backend = new Backend().start(0).install();
        gifts = Gifts.install(backend);
        MainLooperAwait.fetchServiceInfo("CONVERSION_MONEY");
        LoginResultModel login = new LoginResultModel();
        login.uid = ME;
        login.session = "s" + ME;
        UserManager.getInstance().onLogin(login);
        HttpParamsManager.getInstance().refreshUser();
        // The gift's points are MIN_WITHDRAW_CENTS / POINT_CENTS, so ME's single gift below makes
        // his gain exactly the least withdrawal.
        gifts.addGift(3, "castle", Gifts.MIN_WITHDRAW_CENTS / Gifts.POINT_CENTS, 0, 2);
        // Gives FAN enough gold to pay for the gift.
        gifts.setGold(FAN, 100000);
        gifts.sendGift(FAN, ME, 3, 1, 1);
    }

    @After
    public void stop() throws Exception {
        backend.stop();
        ServiceInfoState.reset();
    }

    /**
     * Polls the condition for up to 30 s while running main-looper callbacks. The closing assert
     * makes a timeout fail the test rather than letting it go on with stale views.
     */
    private static void idleUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!done.call() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    /**
     * A page may start its next activity through itself or through the application context, so
     * both shadows are checked. A null result means neither recorded a start.
     */
    private static Intent nextStarted(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent != null ? intent : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Opens the page, types the phone, asks for the voice code and waits until it is sent. */
    private Activity askVoiceCode() throws Exception {
        // The page is built with no intent, the same way its declared activity is launched.
        Activity bind = Robolectric.buildActivity(FirstWithdrawCashBindPhoneNumActivity.class).setup().get();
        ((TextView) bind.findViewById(R.id.edit_phonenum)).setText(PHONE);
        View verify = bind.findViewById(R.id.btn_verify);
        // Asserted after the phone is typed, so a button that stays disabled fails here rather
        // than as a silent no-op click.
        assertTrue(verify.isEnabled());
        verify.performClick();
        // The tip becoming visible is the sign the page uses to show that the code request
        // succeeded.
        idleUntil(() -> bind.findViewById(R.id.txt_verifycode_tip).getVisibility() == View.VISIBLE);
        return bind;
    }

    @Test
    public void aBoundPhoneLeadsThroughTheConfirmationToTheWithdrawal() throws Exception {
        Activity bind = askVoiceCode();
        ((TextView) bind.findViewById(R.id.edit_verifycode)).setText(gifts.voiceCodeFor("86" + PHONE));
        bind.findViewById(R.id.btn_ok).performClick();
        // The bind page finishes itself once the binding succeeds.
        idleUntil(bind::isFinishing);
        assertEquals(Integer.valueOf(ME), gifts.phoneOwner("86" + PHONE));

        Intent toConfirm = nextStarted(bind);
        assertEquals(WithDrawCashConfirmActivity.class.getName(), toConfirm.getComponent().getClassName());
        Activity confirm = Robolectric.buildActivity(WithDrawCashConfirmActivity.class, toConfirm).setup().get();
        TextView money = (TextView) confirm.findViewById(R.id.txt_money);
        // The confirmation shows the amount as a double in whole money units. For example, 5000
        // cents gives the text "50.0".
        String today = String.valueOf(Gifts.MIN_WITHDRAW_CENTS / 100.0);
        idleUntil(() -> today.contentEquals(money.getText()));

        confirm.findViewById(R.id.btn_ok).performClick();
        // The gain is considered withdrawn once ME has no points left on the back end.
        idleUntil(() -> gifts.silver(ME) == 0);
        // A one-element array, because the lambda cannot assign to a local. Short-circuiting on
        // the stored intent stops further nextStarted calls, each of which would consume a
        // recorded start.
        Intent[] toSuccess = new Intent[1];
        idleUntil(() -> toSuccess[0] != null || (toSuccess[0] = nextStarted(confirm)) != null);
        assertEquals(WithDrawCashSuccessActivity.class.getName(), toSuccess[0].getComponent().getClassName());
        Activity success = Robolectric.buildActivity(WithDrawCashSuccessActivity.class, toSuccess[0]).setup().get();
        TextView paid = (TextView) success.findViewById(R.id.txt_widthdraw_money);
        assertNotNull(paid);
        // Integer division here, unlike the double above, so 5000 cents formats as "50" in the
        // success string.
        assertEquals(ResourceUtils.getString(R.string.charge_withdraw_cash_money, String.valueOf(Gifts.MIN_WITHDRAW_CENTS / 100)),
                paid.getText().toString());
    }

    @Test
    public void aWrongCodeBindsNoPhoneAndStaysOnThePage() throws Exception {
        Activity bind = askVoiceCode();
        String code = gifts.voiceCodeFor("86" + PHONE);
        ((TextView) bind.findViewById(R.id.edit_verifycode)).setText("9999".equals(code) ? "9998" : "9999");
        bind.findViewById(R.id.btn_ok).performClick();
        // An error dialog showing is the signal that the back end's refusal was handled.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertNull(gifts.phoneOwner("86" + PHONE));
        assertFalse(bind.isFinishing());
        // The gain is untouched: still exactly the one gift's points.
        assertEquals(Gifts.MIN_WITHDRAW_CENTS / Gifts.POINT_CENTS, gifts.silver(ME));
    }
}
