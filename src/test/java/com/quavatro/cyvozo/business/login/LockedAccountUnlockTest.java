/*
 * Starts one Backend with Users for the class, then walks a locked WeChat account through the
 * unlock. The test clears any signed-in user, attaches LoginModule, makes the app see a connected
 * Wi-Fi network and marks the new account locked. It then opens the login dialog through
 * LoginService and posts a WxUserInfo on EventBus. The phone check page that follows is filled
 * with a number and the code stored for it, and the test waits until the account object is
 * unlocked and MainActivity is started.
 */
package com.quavatro.cyvozo.business.login;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import com.quavatro.cyvozo.business.main.ui.MainActivity;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.AppContext;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.common.helper.Md5Utils;
import com.quavatro.cyvozo.business.login.ui.PhoneVerifyActivity;
import com.quavatro.cyvozo.business.login.ui.dialog.LoginDialogActivity;
import com.quavatro.cyvozo.business.room.MainLooperAwait;
import com.quavatro.cyvozo.mechanism.network.Network;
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
import org.robolectric.shadows.ShadowNetworkInfo;

import java.nio.charset.Charset;

import backend.Backend;
import backend.Users;
import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * A locked account at login: the WeChat sign-in (WeChat's answer, as WXAccount hands it to the
 * login dialog) is answered 1403, so the dialog opens the phone check for that account; a phone's
 * texted code unlocks it at the back end and the app goes on to the main screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LockedAccountUnlockTest {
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
    public void aPhoneCodeUnlocksTheAccount() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ResourceUtils.init(app);
        AppContexts.setAppContext(app);
        AppContexts.setApplication(app);
        AppContext.setContext(app);
        // UserManager is a process-wide singleton, so a user left signed in by an earlier test is
        // cleared before the login dialog is asked for.
        UserManager.getInstance().logout();
        // LoginModule is attached before ServiceCenter is asked for LoginService below.
        new LoginModule().onAppAttach(app);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadow reports an active, connected Wi-Fi network, and detectNetworkType reads it
        // into Network before any request is made.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Network.detectNetworkType(app);
        Users.Account account = users.addThirdPartyUser("weixin", "union-7101", "locked");
        // locked is set on the same Account object that users holds, which is why the test can
        // later wait on this field turning false.
        account.locked = true;
        MainLooperAwait.fetchServiceInfo("USER_ACCOUNT_UNLOCK");

        ServiceCenter.get(LoginService.class).loginWithAccount(app, "home_follow");
        // The dialog is built from the intent the login service started, so it gets the same
        // extras as it would in the app.
        LoginDialogActivity dialog = Robolectric.buildActivity(LoginDialogActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        WxUserInfo answer = new WxUserInfo();
        answer.unionid = "union-7101";
        answer.openid = "open-7101";
        answer.refresh_token = "refresh-7101";
        // The union id matches the account added above, which is what links this sign-in to the
        // locked account.
        EventBus.getDefault().post(answer);
        // peek leaves the intent queued so the next line can take it. relieve_uid must carry the
        // locked account's id, and a missing extra would read as 0.
        MainLooperAwait.until(() -> shadowOf(dialog).peekNextStartedActivity() != null);
        Intent verify = shadowOf(dialog).getNextStartedActivity();
        assertEquals(PhoneVerifyActivity.class.getName(), verify.getComponent().getClassName());
        assertEquals(account.id, verify.getIntExtra("relieve_uid", 0));

        PhoneVerifyActivity page = Robolectric.buildActivity(PhoneVerifyActivity.class, verify).setup().get();
        ((EditText) page.findViewById(R.id.edit_phone_login_phonenum)).setText("13800071010");
        // The number is typed without 86. The secret below is the MD5 of the same digits with 86
        // in front, and that is the key under which users keeps the texted code.
        page.findViewById(R.id.check_bind_count_down).performClick();
        String secret = Md5Utils.md5OfBytes("8613800071010".getBytes(Charset.forName("UTF-8")));
        MainLooperAwait.until(() -> users.codeFor(secret) != null);
        // the page keeps the code request's id from its answer, which comes through the main looper
        long settle = System.currentTimeMillis() + 1000;
        MainLooperAwait.until(() -> System.currentTimeMillis() > settle);

        ((EditText) page.findViewById(R.id.edit_phone_login_verifycode)).setText(users.codeFor(secret));
        // Pressing login sends the code read from users under that key, which was just typed into
        // the code field.
        page.findViewById(R.id.btn_phone_login).performClick();
        MainLooperAwait.until(() -> !account.locked);
        // The unlock alone is not enough: the app must also start an activity, and it has to be
        // MainActivity.
        MainLooperAwait.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertFalse(account.locked);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
