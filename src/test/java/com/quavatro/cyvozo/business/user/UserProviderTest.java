/*
 * Registers UserProvider with Robolectric under its content URI's authority and calls it through
 * the application's ContentResolver.call, which sends a method name and gets a Bundle back. The
 * answer carries Base64 bytes under the key "data", which are decoded as UTF-8 and checked by
 * substring. UserManager's login lives in a shared singleton, so tearDown logs out after every
 * test and no session carries over to the next one.
 */
package com.quavatro.cyvozo.business.user;

import android.app.Application;
import android.os.Bundle;
import android.util.Base64;

import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.Charset;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * UserProvider answers through its content URI: GET_USER and GET_LOGIN_RESULT hand out the
 * session's user and login as Base64 JSON, and nothing while no one is logged in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserProviderTest {

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        AppContexts.setAppContext(app);
        AppContexts.setApplication(app);
        // Registration must come before ask, or the resolver has no provider for the authority.
        Robolectric.setupContentProvider(UserProvider.class, UserProvider.CONTENT_URI.getAuthority());
    }

    @After
    public void tearDown() {
        UserManager.getInstance().logout();
    }

    /**
     * Sends no argument and no extras, so only the method name chooses the answer.
     */
    private static Bundle ask(String method) {
        return RuntimeEnvironment.getApplication().getContentResolver()
                .call(UserProvider.CONTENT_URI, method, null, null);
    }

    /**
     * Fails if the bundle has no "data" bytes, so it is only used after the answer was checked to
     * be non-null.
     */
    private static String decode(Bundle bundle) {
        return new String(Base64.decode(bundle.getByteArray("data"), Base64.DEFAULT), Charset.forName("UTF-8"));
    }

    @Test
    public void loggedInUserIsAnsweredAsJson() {
        LoginResultModel login = new LoginResultModel();
        login.uid = 4242;
        login.session = "session-4242";
        // onLogin sets the uid and session; updateUser then supplies the profile that GET_USER
        // hands out.
        UserManager.getInstance().onLogin(login);
        UserModel user = new UserModel();
        user.id = 4242;
        // The ampersand checks that the nick comes back inside the JSON string exactly as written.
        user.nick = "Ann & Bo";
        UserManager.getInstance().updateUser(user);

        Bundle answer = ask("GET_USER");
        assertNotNull(answer);
        String json = decode(answer);
        // The JSON is passed as the failure message, so a mismatch shows what came back.
        assertTrue(json, json.contains("\"id\":4242"));
        assertTrue(json, json.contains("\"nick\":\"Ann & Bo\""));

        Bundle loginAnswer = ask("GET_LOGIN_RESULT");
        assertNotNull(loginAnswer);
        assertTrue(decode(loginAnswer).contains("\"session\":\"session-4242\""));
    }

    @Test
    public void nothingWhileLoggedOut() {
        // Logs out here as well as in tearDown, since the tests may run in any order.
        UserManager.getInstance().logout();
        assertNull(ask("GET_USER"));
        assertNull(ask("GET_LOGIN_RESULT"));
        // An unknown method name is answered with null too.
        assertNull(ask("UNKNOWN"));
    }
}
