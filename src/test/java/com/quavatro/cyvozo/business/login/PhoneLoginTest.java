package com.quavatro.cyvozo.business.login;

import android.app.Application;

import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.login.model.PhoneLoginCtrl;
import com.quavatro.cyvozo.business.room.MainLooperAwait;
import com.quavatro.cyvozo.business.user.account.entity.PhoneVoiceCodeModel;
import com.quavatro.cyvozo.common.helper.Md5Utils;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.Charset;

import backend.Backend;
import backend.Users;
import rx.Observable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Phone login: the app asks for a code for a number, the back end texts it, and the login with
 * that code's request opens a session that the user session keeps; a wrong code opens none.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PhoneLoginTest {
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
    public void loginWithTheTextedCodeOpensASessionAndAWrongCodeDoesNot() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ResourceUtils.init(app);
        AppContexts.setAppContext(app);
        // the host table comes from the back end's service info
        MainLooperAwait.fetchServiceInfo("USER_PHONE_LOGIN");
        String phone = "8613800001111";
        String secret = Md5Utils.md5OfBytes(phone.getBytes(Charset.forName("UTF-8")));

        BeanResponse<PhoneVoiceCodeModel> asked =
                MainLooperAwait.first(PhoneLoginCtrl.requestPhoneVoiceCode(null, phone, "86", secret, "login"));
        assertTrue(asked.isSuccess());
        String requestId = asked.getData().request_id;
        String code = users.codeFor(secret);
        assertNotNull(code);

        assertFalse(succeeds(PhoneLoginCtrl.loginWithPhone(null, requestId, phone, "0000", "login")));

        BeanResponse<LoginResultModel> right =
                MainLooperAwait.first(PhoneLoginCtrl.loginWithPhone(null, requestId, phone, code, "login"));
        assertTrue(right.isSuccess());
        LoginResultModel result = right.getData();
        assertTrue(result.first_login);
        assertFalse(result.session.isEmpty());
        assertEquals(secret, users.account(result.uid).phone);

        UserManager.getInstance().onLogin(result);
        assertFalse(UserManager.getInstance().isVisitor());
        assertEquals(result.uid, UserManager.getInstance().getUid());

        // the code is spent: the same request can't log in twice
        assertFalse(succeeds(PhoneLoginCtrl.loginWithPhone(null, requestId, phone, code, "login")));
    }

    /** A refused call may arrive as an answer that failed or as an error: both are a no. */
    private static boolean succeeds(Observable<BeanResponse<LoginResultModel>> call) {
        try {
            return MainLooperAwait.first(call).isSuccess();
        } catch (Exception e) {
            return false;
        }
    }

}
