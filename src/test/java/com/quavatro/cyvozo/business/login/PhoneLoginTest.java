package com.quavatro.cyvozo.business.login;

import android.app.Application;
import android.os.Looper;

import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.login.model.PhoneLoginCtrl;
import com.quavatro.cyvozo.business.user.account.entity.PhoneVoiceCodeModel;
import com.quavatro.cyvozo.common.helper.Md5Utils;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.mechanism.user.UserSessionManager;
import com.quavatro.cyvozo.network.http.response.BeanResponse;
import com.quavatro.cyvozo.serviceinfo.ServiceInfoManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.Charset;
import java.util.concurrent.atomic.AtomicReference;

import backend.Backend;
import backend.Users;
import rx.Observable;
import rx.Subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
    public void loginWithTheTextedCodeOpensASessionAndAWrongCodeDoesNot() {
        Application app = RuntimeEnvironment.getApplication();
        ResourceUtils.init(app);
        AppContexts.setAppContext(app);
        // the host table comes from the back end's service info
        ServiceInfoManager.getInstance().setEnvironment(ServiceInfoManager.Environment.PublicEnv);
        ServiceInfoManager.getInstance().refreshServiceInfo();
        long until = System.currentTimeMillis() + 10000;
        while (ServiceInfoManager.getInstance().getServerUrl("USER_PHONE_LOGIN") == null
                && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        String phone = "8613800001111";
        String secret = Md5Utils.md5OfBytes(phone.getBytes(Charset.forName("UTF-8")));

        BeanResponse<PhoneVoiceCodeModel> asked =
                first(PhoneLoginCtrl.requestPhoneVoiceCode(null, phone, "86", secret, "login"));
        assertTrue(asked.isSuccess());
        String requestId = asked.getData().request_id;
        String code = users.codeFor(secret);
        assertNotNull(code);

        assertFalse(succeeds(PhoneLoginCtrl.loginWithPhone(null, requestId, phone, "0000", "login")));

        BeanResponse<LoginResultModel> right =
                first(PhoneLoginCtrl.loginWithPhone(null, requestId, phone, code, "login"));
        assertTrue(right.isSuccess());
        LoginResultModel result = right.getData();
        assertTrue(result.first_login);
        assertFalse(result.session.isEmpty());
        assertEquals(secret, users.account(result.uid).phone);

        UserSessionManager.getInstance().login(result);
        assertFalse(UserSessionManager.getInstance().isVisitor());
        assertEquals(result.uid, UserSessionManager.getInstance().getUid());

        // the code is spent: the same request can't log in twice
        assertFalse(succeeds(PhoneLoginCtrl.loginWithPhone(null, requestId, phone, code, "login")));
    }

    /** A refused call may arrive as an answer that failed or as an error: both are a no. */
    private static boolean succeeds(Observable<BeanResponse<LoginResultModel>> call) {
        try {
            return first(call).isSuccess();
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * The first answer of a call. The request layer hands answers to the main looper, which
     * Robolectric keeps paused: it is run here until the answer (or an error) came.
     */
    private static <T> T first(Observable<T> call) {
        AtomicReference<T> answer = new AtomicReference<>();
        AtomicReference<Throwable> error = new AtomicReference<>();
        Subscription subscription = call.first().subscribe(answer::set, error::set);
        long deadline = System.currentTimeMillis() + 15000;
        try {
            while (answer.get() == null && error.get() == null && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        } finally {
            subscription.unsubscribe();
        }
        if (error.get() != null) {
            throw new RuntimeException(error.get());
        }
        assertNotNull("no answer in time", answer.get());
        return answer.get();
    }
}
