/*
 * Drives PaymentRepository against a back end started fresh for each test. Setup runs in a fixed
 * order: it clears the service info, starts the back end with its Gifts part, fetches the
 * PAYMENT_CREATE service info, logs in as ME and refreshes the HTTP parameters. Only after that
 * does the test issue its requests. The test lists two products, creates an Alipay order for one
 * of them, and reads the account. It checks that the back end holds the order unpaid and the gold
 * is unchanged.
 */
package com.quavatro.cyvozo.business.commercial.pay;

import android.app.Application;

import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.commercial.pay.entity.PaymentCreateModel;
import com.quavatro.cyvozo.business.commercial.pay.entity.PaymentInfoListModel;
import com.quavatro.cyvozo.business.commercial.pay.model.PaymentRepository;
import com.quavatro.cyvozo.business.room.MainLooperAwait;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.mechanism.http.HttpParamsManager;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;
import com.quavatro.cyvozo.serviceinfo.ServiceInfoState;
import com.quavatro.cyvozo.user.account.UserAccountResultModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import backend.Backend;
import backend.Gifts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

/**
 * Charging: the charge page lists the back end's products, and an order made for one stays
 * unpaid (the pay SDKs are stand-ins), so the balance doesn't rise.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChargeOrderTest {
    /**
     * One uid serves as the login uid, in the session string and as the back end's gold account,
     * so these always match.
     */
    private static final int ME = 600101;

    private Backend backend;
    private Gifts gifts;

    @Before
    public void logIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ResourceUtils.init(app);
        AppContexts.setAppContext(app);
        // Cleared before the back end starts so no service info from an earlier test is reused.
        ServiceInfoState.reset();
        backend = new Backend().start(0).install();
        gifts = Gifts.install(backend);
        MainLooperAwait.fetchServiceInfo("PAYMENT_CREATE");
        LoginResultModel login = new LoginResultModel();
        login.uid = ME;
        login.session = "s" + ME;
        UserManager.getInstance().onLogin(login);
        // Runs after onLogin, so the refreshed parameters carry uid ME and session "s600101".
        HttpParamsManager.getInstance().refreshUser();
    }

    @After
    public void stop() throws Exception {
        backend.stop();
        // Cleared again so the next test does not start with this back end's service info.
        ServiceInfoState.reset();
    }

    @Test
    public void anOrderForAListedProductStaysUnpaid() throws Exception {
        gifts.addProduct(11, 60, 600);
        gifts.addProduct(12, 300, 3000);
        gifts.setGold(ME, 5);

        // MainLooperAwait.first waits for the request's first response.
        ObjectResponse<PaymentInfoListModel> products = MainLooperAwait.first(
                PaymentRepository.getInstance().getPaymentInfoList());
        assertEquals(2, products.getData().payments.size());
        // Products come back in the order added: index 1 is product 12, whose num is 300.
        assertEquals(300, products.getData().payments.get(1).num);

        ObjectResponse<PaymentCreateModel> order = MainLooperAwait.first(
                PaymentRepository.getInstance().createPayment(12, "alipay"));
        assertNotNull(order.getData().order);
        // The order id from the response looks up the back end's own record of the order.
        assertFalse(gifts.order(order.getData().order).paid);

        ObjectResponse<UserAccountResultModel> account = MainLooperAwait.first(
                PaymentRepository.getInstance().getUserStatusInfo());
        // Gold is a double; a delta of 0.0 demands exactly the 5 set above.
        assertEquals(5.0, account.getData().account.gold, 0.0);
    }
}
