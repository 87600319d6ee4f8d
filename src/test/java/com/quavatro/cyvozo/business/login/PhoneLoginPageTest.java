package com.quavatro.cyvozo.business.login;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.login.ui.PhoneLoginActivity;
import com.quavatro.cyvozo.business.room.MainLooperAwait;
import com.quavatro.cyvozo.common.helper.Md5Utils;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.entity.account.LoginTypeModel;
import com.quavatro.cyvozo.mechanism.network.Network;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.umeng.analytics.MobclickAgent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import backend.Backend;
import backend.Users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The phone login page: a number, the code the back end texted to it and the login button open a
 * session for that number's account.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PhoneLoginPageTest {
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

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    @Test
    public void theTextedCodeLogsTheNumberIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ResourceUtils.init(app);
        AppContexts.setAppContext(app);
        AppContexts.setApplication(app);
        // another account was logged in before: the page's login replaces it for every reader
        LoginResultModel before = new LoginResultModel();
        before.uid = 999;
        before.session = "session-999";
        UserManager.getInstance().onLogin(before);
        UserManager.getInstance().setLoginType(new LoginTypeModel("login_type_wx"));
        // the start registers the login module's services
        new LoginModule().onAppAttach(app);
        // the phone is on Wi-Fi, as the start's network receiver finds it: the page asks for codes
        // only on a known network
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Network.detectNetworkType(app);
        MainLooperAwait.fetchServiceInfo("USER_PHONE_LOGIN");
        String secret = Md5Utils.md5OfBytes("8613800026262".getBytes(Charset.forName("UTF-8")));

        Intent intent = new Intent(app, PhoneLoginActivity.class);
        intent.putExtra("FROM_PHONE_LOGIN", "FROM_LOGIN");
        PhoneLoginActivity activity = Robolectric.buildActivity(PhoneLoginActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.edit_phone_login_phonenum)).setText("13800026262");
        activity.findViewById(R.id.check_bind_count_down).performClick();
        idleUntil(() -> users.codeFor(secret) != null);
        String code = users.codeFor(secret);
        assertNotNull("no code texted", code);
        // the page keeps the code request's id from its answer, which comes through the main looper
        long settle = System.currentTimeMillis() + 1000;
        idleUntil(() -> System.currentTimeMillis() > settle);

        // a mistyped code first: its failure is reported while the account before is still in
        ((EditText) activity.findViewById(R.id.edit_phone_login_verifycode)).setText("0000");
        activity.findViewById(R.id.btn_phone_login).performClick();
        idleUntil(() -> MobclickAgent.recordedEvents().toString().contains("login_failure"));
        // a second passes before his next tap, which the page would drop as a double tap
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ((EditText) activity.findViewById(R.id.edit_phone_login_verifycode)).setText(code);
        activity.findViewById(R.id.btn_phone_login).performClick();
        idleUntil(() -> UserManager.getInstance().getUid() != 999);
        // the login's report names the account that logged in
        String uid = "uid=" + UserManager.getInstance().getUid() + ",";
        assertTrue(MobclickAgent.recordedEvents().stream().anyMatch(e -> e.startsWith("login_success") && e.contains(uid)));

        // the session is the back end's account for that number
        assertNotNull(users.account(UserManager.getInstance().getUid()));
        assertFalse(UserManager.getInstance().isVisitor());
        assertEquals("login_type_phone", UserManager.getInstance().getLoginType().login_type);
    }
}
