/*
 * Robolectric tests of the two sub-pages reached from PrivacyActivity, run against a local Backend
 * with Users. Before each test a new user is added and logged in, the DmService route is
 * registered with ServiceCenter, and the privacy page is built. One test opens the distance picker
 * and follows its static state through open and a confirmed close. The other stores a comment
 * switch on the back end, opens the short-video comment page, and waits until its marks show that
 * value. Both tests share the back end.
 */
package com.quavatro.cyvozo.business.user;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.guava.Supplier;
import com.quavatro.cyvozo.business.room.MainLooperAwait;
import com.quavatro.cyvozo.business.user.account.ui.PrivacyActivity;
import com.quavatro.cyvozo.business.user.account.ui.PrivateDistanceSettingActivity;
import com.quavatro.cyvozo.business.user.account.ui.PrivateShortVideoOnlineSettingActivity;
import com.quavatro.cyvozo.business.user.account.ui.view.PrivateDistanceSettingView;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.mechanism.http.HttpParamsManager;
import com.quavatro.cyvozo.mechanism.route.DmRouteImpl;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.dm.DmService;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import backend.Backend;
import backend.Users;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The privacy page's two sub-pages: the distance picker (recommend, open, close after a confirm)
 * and the short-video comment setting, which shows the switch the back end keeps.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PrivacySubPagesTest {
    /**
     * Static, so the back end started once per class serves every test.
     */
    private static Backend backend;
    private static Users users;
    /**
     * Per test: openPrivacy sets both before each test, so each test gets its own user and page.
     */
    private Users.Account me;
    private PrivacyActivity privacy;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new Backend().start(0).install();
        users = Users.install(backend);
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void openPrivacy() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ResourceUtils.init(app);
        AppContexts.setAppContext(app);
        AppContexts.setApplication(app);
        // as the app's component registers it at the start
        ServiceCenter.register(DmService.class, (Supplier<DmService>) DmRouteImpl::new);
        me = users.addUser("8613800041414", "private");
        LoginResultModel login = new LoginResultModel();
        login.uid = me.id;
        login.session = users.openSession(me);
        UserManager.getInstance().onLogin(login);
        HttpParamsManager.getInstance().refreshUser();
        MainLooperAwait.fetchServiceInfo("FEED_COMMENT_GET_SWITCH");
        // Built last, after login and service info, so the page opens as the new user.
        privacy = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
    }

    @Test
    public void theDistancePickerKeepsTheChoiceAndClosingAsksFirst() {
        privacy.findViewById(R.id.private_setting_distance).performClick();
        // The distance entry starts its page from the privacy activity, so the intent is read off
        // that activity's shadow.
        Intent opened = shadowOf(privacy).getNextStartedActivity();
        assertEquals(PrivateDistanceSettingActivity.class.getName(), opened.getComponent().getClassName());
        // The sub-page is built from the recorded intent, extras included.
        PrivateDistanceSettingActivity page = Robolectric.buildActivity(PrivateDistanceSettingActivity.class, opened).setup().get();

        page.findViewById(R.id.private_open_container).performClick();
        // distanceState is static on PrivateDistanceSettingView, so it is read straight from the
        // class; choosing open sets it to 2.
        assertEquals(2, PrivateDistanceSettingView.distanceState);
        assertEquals(View.VISIBLE, page.findViewById(R.id.private_open_img).getVisibility());

        page.findViewById(R.id.private_close_container).performClick();
        // After idling, the state is still 2: close only shows a confirm dialog and changes
        // nothing yet.
        ShadowLooper.idleMainLooper();
        assertEquals(2, PrivateDistanceSettingView.distanceState);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_confirm).performClick();
        // Confirming sets the state to 0 and swaps the marks, so close is shown and open hidden.
        assertEquals(0, PrivateDistanceSettingView.distanceState);
        assertEquals(View.VISIBLE, page.findViewById(R.id.private_close_img).getVisibility());
        assertEquals(View.INVISIBLE, page.findViewById(R.id.private_open_img).getVisibility());
    }

    @Test
    public void theShortVideoSettingShowsTheBackEndsSwitch() throws Exception {
        // Set before the sub-page opens, so the page must show the stored 0.
        users.commentSwitchesOf(me.id)[0] = 0;
        privacy.findViewById(R.id.ll_shortvideo_online).performClick();
        // The start may be recorded on the application or on the privacy activity, so both are
        // tried, application first.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (opened == null) {
            opened = shadowOf(privacy).getNextStartedActivity();
        }
        assertEquals(PrivateShortVideoOnlineSettingActivity.class.getName(), opened.getComponent().getClassName());
        PrivateShortVideoOnlineSettingActivity page = Robolectric.buildActivity(PrivateShortVideoOnlineSettingActivity.class, opened).setup().get();

        View open = page.findViewById(R.id.private_comment_open_img);
        // Waits until the page's answer hides the open mark; the close mark must then be visible.
        MainLooperAwait.until(() -> open.getVisibility() == View.INVISIBLE);
        assertEquals(View.VISIBLE, page.findViewById(R.id.private_comment_close_img).getVisibility());
    }
}
