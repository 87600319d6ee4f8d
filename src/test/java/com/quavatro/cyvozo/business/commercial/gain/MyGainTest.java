/*
 * Checks the gain presenter's rate and bind answers against a local back end. After ME receives
 * one 500-point gift, the presenter is given a recording callback and asked for both the
 * conversion rate and the bind state. The two requests answer on the main looper through the
 * callback, and await pumps the looper until both fields are set. The asserts then compare the
 * counts the back end made.
 */
package com.quavatro.cyvozo.business.commercial.gain;

import android.app.Application;

import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.commercial.gain.entity.CashMoneyNewModel;
import com.quavatro.cyvozo.business.commercial.gain.entity.ConversionIsBindModel;
import com.quavatro.cyvozo.business.commercial.gain.entity.ConversionRateModel;
import com.quavatro.cyvozo.business.commercial.gain.presenter.CashGainPresenter;
import com.quavatro.cyvozo.business.commercial.gain.ui.view.CashMoneyCallback;
import com.quavatro.cyvozo.business.room.MainLooperAwait;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.mechanism.http.HttpParamsManager;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.serviceinfo.ServiceInfoState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import backend.Backend;
import backend.Gifts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * My gain: the gifts a user received are his points, and the gain page's presenter shows them
 * with the money they are worth, as the back end counts them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MyGainTest {
    private static final int ME = 400101;
    private static final int FAN = 400202;

    private Backend backend;
    private Gifts gifts;

    /**
     * Records only the two answers under test. The cash-money callback is left empty because
     * nothing here requests it.
     */
    private static class GainPage implements CashMoneyCallback {
        ConversionRateModel rate;
        ConversionIsBindModel bind;

        @Override
        public void onIsBindLoaded(ConversionIsBindModel model) {
            bind = model;
        }

        @Override
        public void onRateLoaded(ConversionRateModel model) {
            rate = model;
        }

        @Override
        public void onCashMoneyLoaded(CashMoneyNewModel model) {
        }
    }

    @Before
    public void logIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ResourceUtils.init(app);
        AppContexts.setAppContext(app);
        ServiceInfoState.reset();
        backend = new Backend().start(0).install();
        gifts = Gifts.install(backend);
        MainLooperAwait.fetchServiceInfo("CONVERSION_RATE");
        LoginResultModel login = new LoginResultModel();
        login.uid = ME;
        login.session = "s" + ME;
        UserManager.getInstance().onLogin(login);
        HttpParamsManager.getInstance().refreshUser();
    }

    @After
    public void stop() throws Exception {
        backend.stop();
        ServiceInfoState.reset();
    }

    /**
     * Waits for up to 30 s until both answers are in. It does not assert, so the asserts below
     * report which answer is missing.
     */
    private static void await(GainPage page) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while ((page.rate == null || page.bind == null) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    @Test
    public void receivedGiftsAreThePointsAndTheirMoney() throws Exception {
        gifts.addGift(2, "yacht", 500, 0, 2);
        gifts.setGold(FAN, 1000);
        // ME receives one 500-point gift, which becomes his whole gain.
        gifts.sendGift(FAN, ME, 2, 1, 1);

        GainPage page = new GainPage();
        CashGainPresenter presenter = new CashGainPresenter(page);
        // Both requests are issued before waiting, so they run at the same time and await covers
        // both.
        presenter.loadConversionRate();
        presenter.loadConversionIsBind();
        await(page);

        assertNotNull("no rate in time", page.rate);
        // The rate reports the 500 points received.
        assertEquals(500, page.rate.point);
        // The back end values those 500 points at 5.0 in money.
        assertEquals(5.0, page.rate.money, 0.0);
        // No phone has been bound in this test, so the bind state is 0.
        assertEquals(0, page.bind.bind);
    }
}
