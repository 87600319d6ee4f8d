/*
 * Signs in an account that has no phone, opens the phonebind link through UrlRouter and drives the
 * PhoneLoginActivity it starts: the number, the send-code button, the typed code and the login
 * button. The Backend with Users runs for the whole class. idleUntil is the waiting loop used
 * throughout. The bind is checked on the Account object itself, whose boundPhone must become the
 * MD5 of the number with 86 in front. The page must then finish and start PhoneBindedActivity with
 * the number.
 */
package com.quavatro.cyvozo.business.login;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.AppContext;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.link.UrlRouter;
import com.quavatro.cyvozo.business.login.ui.PhoneLoginActivity;
import com.quavatro.cyvozo.business.room.MainLooperAwait;
import com.quavatro.cyvozo.business.user.account.ui.PhoneBindedActivity;
import com.quavatro.cyvozo.common.helper.Md5Utils;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.mechanism.http.HttpParamsManager;
import com.quavatro.cyvozo.mechanism.network.Network;
import com.quavatro.cyvozo.mechanism.user.UserManager;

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
import java.util.function.BooleanSupplier;

import backend.Backend;
import backend.Users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Binding a phone, as the app's phonebind link opens it for a signed-in user: the number, the code
 * the back end texted to it and the button bind that phone to the account, and the bound page
 * follows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PhoneBindTest {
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

    /**
     * Idles the main looper and sleeps 10 ms per round until done holds or 30 seconds pass. A
     * timeout just returns, so the assertion after each call reports the failure.
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    @Test
    public void theTextedCodeBindsTheNumberToTheAccount() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ResourceUtils.init(app);
        AppContexts.setAppContext(app);
        AppContexts.setApplication(app);
        AppContext.setContext(app);
        // No logout runs here, since this test signs a user in itself below.
        new LoginModule().onAppAttach(app);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // detectNetworkType reads the connected Wi-Fi network the shadow now reports.
        Network.detectNetworkType(app);
        // an account that signed in another way and has no phone yet
        Users.Account me = users.addUser("qq-openid-4711", "no phone yet");
        // The account was added with a QQ-style identifier where a phone number would go, so it
        // starts with no bound phone.
        LoginResultModel login = new LoginResultModel();
        login.uid = me.id;
        login.session = users.openSession(me);
        UserManager.getInstance().onLogin(login);
        HttpParamsManager.getInstance().refreshUser();
        // The USER_PHONE_BIND service info is fetched before the page makes its requests.
        MainLooperAwait.fetchServiceInfo("USER_PHONE_BIND");
        // The MD5 of the UTF-8 digits 8613800022323, that is the typed 13800022323 with 86 in
        // front, is both the key of the texted code and the value the bind must store.
        String secret = Md5Utils.md5OfBytes("8613800022323".getBytes(Charset.forName("UTF-8")));

        // The link is opened with h5 as its source, and the first intent it starts must be
        // PhoneLoginActivity, the same page used for phone login.
        UrlRouter.openLink(app, "blive://pname=phonebind", "h5");
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(PhoneLoginActivity.class.getName(), opened.getComponent().getClassName());
        PhoneLoginActivity page = Robolectric.buildActivity(PhoneLoginActivity.class, opened).setup().get();
        ((EditText) page.findViewById(R.id.edit_phone_login_phonenum)).setText("13800022323");
        page.findViewById(R.id.check_bind_count_down).performClick();
        // Reads the code users keeps under that hash; a null means none was texted within the 30
        // seconds.
        idleUntil(() -> users.codeFor(secret) != null);
        String code = users.codeFor(secret);
        assertNotNull("no code texted", code);
        // the page keeps the code request's id from its answer, which comes through the main looper
        long settle = System.currentTimeMillis() + 1000;
        idleUntil(() -> System.currentTimeMillis() > settle);

        ((EditText) page.findViewById(R.id.edit_phone_login_verifycode)).setText(code);
        page.findViewById(R.id.btn_phone_login).performClick();
        // boundPhone is read off the Account object held by users, so the wait ends once the bind
        // is recorded there.
        idleUntil(() -> me.boundPhone != null);
        assertEquals(secret, me.boundPhone);

        // The page must finish after binding and start PhoneBindedActivity. endsWith lets the
        // number passed on carry a prefix before the typed digits.
        idleUntil(() -> page.isFinishing());
        assertTrue(page.isFinishing());
        Intent bound = shadowOf(page).getNextStartedActivity();
        assertNotNull("the bound page did not follow", bound);
        assertEquals(PhoneBindedActivity.class.getName(), bound.getComponent().getClassName());
        assertTrue(bound.getStringExtra("phone_bind_num").endsWith("13800022323"));
    }
}
