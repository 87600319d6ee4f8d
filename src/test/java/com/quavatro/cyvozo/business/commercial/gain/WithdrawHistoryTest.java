/*
 * Checks that the history presenter lists a withdrawal made from gift gain. The test gives ME a
 * 20000-point gift and withdraws it directly on the back end. It then asks the presenter for
 * history through a callback that records either the list or a failure. await pumps the main
 * looper until one of the two arrives, and the asserts check the single entry and that ME's gain
 * is now empty.
 */
package com.quavatro.cyvozo.business.commercial.gain;

import android.app.Application;

import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.commercial.gain.entity.ConversionHistoryListModel;
import com.quavatro.cyvozo.business.commercial.gain.entity.PointToCoinHistoryListModel;
import com.quavatro.cyvozo.business.commercial.gain.presenter.ConversionHistoryPresenter;
import com.quavatro.cyvozo.business.commercial.gain.ui.view.ConversionHistoryCallback;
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
 * The withdraw history: a withdrawal of the gain that gifts brought is listed by the history
 * page's presenter.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WithdrawHistoryTest {
    private static final int ME = 400101;
    private static final int FAN = 400202;

    private Backend backend;
    private Gifts gifts;

    /**
     * Keeps the loaded history or a failure flag. The other callbacks are left empty because this
     * test does not use them.
     */
    private static class HistoryPage implements ConversionHistoryCallback {
        ConversionHistoryListModel history;
        /**
         * Set by the failure callback, so await can stop early instead of running out its 30 s.
         */
        boolean failed;

        @Override
        public void onHistoryLoaded(ConversionHistoryListModel model) {
            history = model;
        }

        @Override
        public void onPointHistoryLoaded(PointToCoinHistoryListModel model) {
        }

        @Override
        public void onLoadStart() {
        }

        @Override
        public void getConversionHistoryFail() {
            failed = true;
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
        MainLooperAwait.fetchServiceInfo("CASH_CONVERSION_MONEY_HISTORY");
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
     * Stops on the first answer, good or failed, or after 30 s. It does not assert, so the asserts
     * below report a missing history.
     */
    private static void await(HistoryPage page) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (page.history == null && !page.failed && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    @Test
    public void aWithdrawalOfTheGiftGainIsListed() throws Exception {
        gifts.addGift(3, "plane", 20000, 0, 2);
        gifts.setGold(FAN, 20000);
        gifts.sendGift(FAN, ME, 3, 1, 1);
        // The back end's withdraw returns the amount it took, which is the whole 20000-point gain.
        assertEquals(20000, gifts.withdraw(ME));

        HistoryPage page = new HistoryPage();
        // Loads history with the arguments 0 and 10, which are enough here because only one
        // withdrawal exists.
        new ConversionHistoryPresenter(page).loadConversionHistory(0, 10);
        await(page);

        assertNotNull("no history in time", page.history);
        // Exactly one entry, for the single withdrawal above.
        assertEquals(1, page.history.history.size());
        // The entry records the 20000 points withdrawn.
        assertEquals(20000, page.history.history.get(0).point);
        // Its money field also reads 20000, the value the back end stored for this withdrawal.
        assertEquals(20000, page.history.history.get(0).money);
        // After the withdrawal, ME has no points left on the back end.
        assertEquals(0, gifts.silver(ME));
    }
}
