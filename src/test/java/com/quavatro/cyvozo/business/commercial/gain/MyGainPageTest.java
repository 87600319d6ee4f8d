/*
 * Checks that the my-gain page shows the points of the gifts the user has received. Setup starts a
 * local back end with gift data, fetches CONVERSION_RATE service info and logs in ME. The test has
 * FAN send ME one 500-point gift and builds the page. It then pumps the main looper until the
 * page's request comes back and fills in the points view.
 */
package com.quavatro.cyvozo.business.commercial.gain;

import android.app.Application;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.commercial.gain.ui.MyGainActivity;
import com.quavatro.cyvozo.business.room.MainLooperAwait;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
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
import org.robolectric.shadows.ShadowLooper;

import backend.Backend;
import backend.Gifts;

import static org.junit.Assert.assertEquals;

/**
 * The my-gain page (MyGainActivity showing MyGainView): once shown, it asks the back end for the
 * points that the user's received gifts are worth and shows them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MyGainPageTest {
    private static final int ME = 410101;
    private static final int FAN = 410202;

    private Backend backend;
    private Gifts gifts;

    @Before
    public void logIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ResourceUtils.init(app);
        AppContexts.setAppContext(app);
        ServiceInfoState.reset();
        // Reset runs first, so service info cached by an earlier test is not reused against this
        // new back end.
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

    @Test
    public void thePageShowsThePointsOfTheGiftsReceived() throws Exception {
        // A gift worth 500 points. The fourth and fifth arguments are passed as they stand.
        gifts.addGift(2, "yacht", 500, 0, 2);
        gifts.setGold(FAN, 1000);
        // One gift from FAN to ME, so ME's gain is 500 points.
        gifts.sendGift(FAN, ME, 2, 1, 1);

        // setup runs the page up to resume, which is where it is shown and sends its request.
        ActivityController<MyGainActivity> page = Robolectric.buildActivity(MyGainActivity.class).setup();
        TextView points = (TextView) page.get().findViewById(R.id.tv_yingbi);
        long end = System.currentTimeMillis() + 30000;
        // Polls for up to 30 s, running posted callbacks, until the view reads 500.
        while (!"500".contentEquals(points.getText()) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals("500", points.getText().toString());
        // Destroys the page, so it does not outlive this test's back end.
        page.pause().stop().destroy();
    }
}
