/*
 * Checks the points-to-gold conversion page against a local back end. Setup boots the app's
 * resource and context singletons, starts the back end, installs gift data on it, fetches service
 * info for the CONVERSION_LIST key and logs in a fixed user. Each test seeds offers, then has a
 * plain host activity ask the router to open the page. It rebuilds the recorded intent into a real
 * page and pumps the main looper until the back end's answers reach the views. Teardown stops the
 * back end and resets the service info again.
 */
package com.quavatro.cyvozo.business.commercial.gain;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.commercial.gain.ui.ConversionListActivity;
import com.quavatro.cyvozo.business.room.MainLooperAwait;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.mechanism.http.HttpParamsManager;
import com.quavatro.cyvozo.mechanism.route.DMGT;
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
import static org.robolectric.Shadows.shadowOf;

/**
 * The conversion list, opened as my gain opens it (DMGT.openConvertPoint, TYPE_POINT): it lists
 * the back end's points-to-gold offers, each row with its gold and its points.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConversionListPageTest {
    private static final int ME = 410303;

    private Backend backend;
    private Gifts gifts;

    @Before
    public void logIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ResourceUtils.init(app);
        AppContexts.setAppContext(app);
        // Reset before the back end starts and again in teardown, so this test's service-info
        // fetch does not meet what an earlier test in the same process left behind.
        ServiceInfoState.reset();
        backend = new Backend().start(0).install();
        gifts = Gifts.install(backend);
        // Runs after install, so the fetch goes to the back end that was just started.
        MainLooperAwait.fetchServiceInfo("CONVERSION_LIST");
        LoginResultModel login = new LoginResultModel();
        login.uid = ME;
        login.session = "s" + ME;
        // Order matters here: refreshUser runs after onLogin, so the request parameters pick up
        // the new uid and session.
        UserManager.getInstance().onLogin(login);
        HttpParamsManager.getInstance().refreshUser();
    }

    @After
    public void stop() throws Exception {
        backend.stop();
        ServiceInfoState.reset();
    }

    @Test
    public void theOffersOfTheBackEndAreListed() throws Exception {
        // Arguments are id, points and gold, as the row check below shows for the second offer:
        // 1000 points for 110 gold.
        gifts.addConversion(1, 100, 10);
        gifts.addConversion(2, 1000, 110);

        Activity gain = Robolectric.buildActivity(Activity.class).setup().get();
        // Robolectric records the started intent instead of launching it, so the intent is read
        // back from the host's shadow and passed to buildActivity.
        DMGT.openConvertPoint(gain, 1000, "TYPE_POINT");
        Intent open = shadowOf(gain).getNextStartedActivity();
        ActivityController<ConversionListActivity> page = Robolectric.buildActivity(ConversionListActivity.class, open).setup();
        ListView list = (ListView) page.get().findViewById(R.id.listview_chargeinfos);
        // Polls for up to 30 s. Idling the main looper runs the callbacks that deliver the HTTP
        // answer, and the short sleep gives the request time to finish in between.
        long end = System.currentTimeMillis() + 30000;
        while (list.getAdapter().getCount() < 2 && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // Only reached after the loop ends. If the offers did not arrive in time, the failure
        // shows here with the count actually seen.
        assertEquals(2, list.getAdapter().getCount());
        // A ListView creates no child rows until it is measured and laid out. Measuring with 0,
        // which is MeasureSpec UNSPECIFIED, and then a 1080 by 4000 layout leaves room for both
        // rows, so getChildAt(1) exists.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        TextView gold = (TextView) list.getChildAt(1).findViewById(R.id.txt_diamonds);
        TextView points = (TextView) list.getChildAt(1).findViewById(R.id.txt_points);
        // Child 1 is the offer added second, so its gold column reads 110.
        assertEquals("110", gold.getText().toString());
        // The points column is the number 1000 followed by the app's point-unit string resource.
        assertEquals("1000" + ResourceUtils.getString(R.string.charge_cyvozo_point), points.getText().toString());
        page.pause().stop().destroy();
    }

    @Test
    public void anOwnAmountCanBeTyped() throws Exception {
        // A single offer of 1 point for 2 gold, so any typed amount should convert at 2 gold per
        // point.
        gifts.addConversion(1, 1, 2);
        Activity gain = Robolectric.buildActivity(Activity.class).setup().get();
        DMGT.openConvertPoint(gain, 1000, "TYPE_POINT");
        ActivityController<ConversionListActivity> page = Robolectric.buildActivity(ConversionListActivity.class, shadowOf(gain).getNextStartedActivity()).setup();
        // The own-amount row opens a dialog, and each view below is looked up in the latest dialog
        // Robolectric has seen.
        page.get().findViewById(R.id.layout_self_charge).performClick();
        EditText input = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_exchange_num);
        input.setText("5");
        // The field's text is expected to be the typed 5 followed by the suffix the page adds.
        assertEquals("5音票", input.getText().toString());
        // The expected 10 is 5 points times 2 gold per point from the one offer. The wait is
        // needed because the converted text may show up only after looper work.
        MainLooperAwait.until(() -> "10钻石".contentEquals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_exchange_num)).getText()));
        // The confirm button is checked to take taps once an amount has been converted.
        assertEquals(true, ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).isClickable());
        page.pause().stop().destroy();
    }
}
