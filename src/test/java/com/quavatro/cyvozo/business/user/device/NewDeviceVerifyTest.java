/*
 * Starts from a logged-out app with LoginModule attached, asks LoginService for a login, and
 * builds the login dialog from the intent that request starts. It then posts a WxUserInfo on the
 * default EventBus, the way WeChat's answer reaches the dialog. The back end knows the union id as
 * a third-party account with a guarded phone, but not this device, so the dialog starts
 * DevIndifyActivity with the phone and country instead of logging in. That page is then built, and
 * its verify button is shown to start DevTelCodeIndifyActivity once the network reads as connected
 * Wi-Fi and the clock has moved forward.
 */
package com.quavatro.cyvozo.business.user.device;

import android.app.Application;
import android.content.Intent;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import com.quavatro.cyvozo.mechanism.network.Network;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;
import java.time.Duration;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.AppContext;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.login.LoginModule;
import com.quavatro.cyvozo.business.login.ui.dialog.LoginDialogActivity;
import com.quavatro.cyvozo.business.room.MainLooperAwait;
import com.quavatro.cyvozo.business.user.account.device.DevIndifyActivity;
import com.quavatro.cyvozo.business.user.account.device.DevTelCodeIndifyActivity;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.login.LoginService;
import com.quavatro.cyvozo.mechanism.thirdpart.weixin.bean.WxUserInfo;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import backend.Backend;
import backend.Users;
import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * Device safety at login: a WeChat sign-in (WeChat's answer, as WXAccount hands it to the login
 * dialog) to an account whose devices a phone guards, from a device the back end has not seen,
 * is not logged in: the dialog opens the device check, which shows the guarding phone masked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NewDeviceVerifyTest {
    /**
     * Shared by the class; the account is added inside the test.
     */
    private static Backend backend;
    private static Users users;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new Backend().start(0).install();
        users = Users.install(backend);
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Test
    public void aSignInFromAnUnseenDeviceAsksToVerifyThePhone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ResourceUtils.init(app);
        AppContexts.setAppContext(app);
        AppContexts.setApplication(app);
        AppContext.setContext(app);
        // Logs out first, so a session left over in the shared UserManager cannot let the sign-in
        // through.
        UserManager.getInstance().logout();
        // Attached before ServiceCenter.get asks for LoginService below.
        new LoginModule().onAppAttach(app);
        // The union id matches the one in the posted answer, which is how the back end finds this
        // account.
        Users.Account account = users.addThirdPartyUser("weixin", "union-7001", "wei");
        users.protectDevices(account, "86", "13800007001");
        MainLooperAwait.fetchServiceInfo("USER_ACCOUNT_SECRET");

        // Requests a login; the intent it starts is taken from the application's shadow right
        // after.
        ServiceCenter.get(LoginService.class).loginWithAccount(app, "home_follow");
        Intent opened = shadowOf(app).getNextStartedActivity();
        LoginDialogActivity dialog = Robolectric.buildActivity(LoginDialogActivity.class, opened).setup().get();

        WxUserInfo answer = new WxUserInfo();
        answer.unionid = "union-7001";
        answer.openid = "open-7001";
        answer.refresh_token = "refresh-7001";
        // The dialog was set up before this post, so it is already there to receive WeChat's
        // answer.
        EventBus.getDefault().post(answer);

        // The wait ends only once the dialog's next started intent targets DevIndifyActivity.
        MainLooperAwait.until(() -> {
            Intent next = shadowOf(dialog).peekNextStartedActivity();
            return next != null && DevIndifyActivity.class.getName().equals(next.getComponent().getClassName());
        });
        Intent check = shadowOf(dialog).getNextStartedActivity();
        // The guarding phone arrives unmasked in the extras; the masking is done on the page.
        assertEquals("13800007001", check.getStringExtra("TEL_NUM"));
        assertEquals("86", check.getStringExtra("COUNTRY_NUM"));
        assertFalse("logged in from an unseen device", UserManager.getInstance().isLoggedIn());

        DevIndifyActivity page = Robolectric.buildActivity(DevIndifyActivity.class, check).setup().get();
        // 13800007001 is shown with its first three and last three digits and five stars between
        // them.
        assertEquals("138*****001", ((TextView) page.findViewById(R.id.tel_num)).getText().toString());

        // the user is not logged in yet: the check's own button still asks for the voice code
        // (on a known network, as the start's receiver finds it)
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network, then detectNetworkType so the app's network state picks it
        // up.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Network.detectNetworkType(app);
        // Moves the system clock 10 seconds forward before the verify button is clicked.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        page.findViewById(R.id.indify_now).performClick();
        // The voice code page must start from the check page even though no one is logged in.
        MainLooperAwait.until(() -> {
            Intent next = shadowOf(page).peekNextStartedActivity();
            return next != null && DevTelCodeIndifyActivity.class.getName().equals(next.getComponent().getClassName());
        });
    }
}
