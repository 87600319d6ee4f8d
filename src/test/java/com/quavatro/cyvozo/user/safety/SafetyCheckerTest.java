/*
 * Drives SafetyChecker against a shared in-process back end. Before each test it sets up the
 * contexts and fetches the USER_SAFETY_CHECK service info. check() starts a check and polls the
 * main looper until the listener reports. The single test logs one account in and checks it twice,
 * changing the account's verification and child-lock flags in place between the two checks.
 */
package com.quavatro.cyvozo.user.safety;

import android.app.Application;
import android.os.Looper;

import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.room.MainLooperAwait;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.mechanism.http.HttpParamsManager;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.user.safety.checker.SafetyChecker;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import backend.Backend;
import backend.Users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The launch safety check asks the back end for the user's minor verification and child-lock
 * state and hands both to the screen that chains the safety dialogs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SafetyCheckerTest {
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
     * Runs before every test, so each check uses freshly fetched service info for this back end.
     */
    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ResourceUtils.init(app);
        AppContexts.setAppContext(app);
        MainLooperAwait.fetchServiceInfo("USER_SAFETY_CHECK");
    }

    /**
     * Returns {verify, lock}, with the lock encoded as 1 or 0. The answer arrives on the main
     * looper, so the method runs that looper every 20 ms for up to 30 seconds. If no answer comes,
     * it fails with a message.
     */
    private static int[] check(int uid) throws InterruptedException {
        // A one-slot holder, since the lambda cannot assign a local variable.
        final int[][] result = new int[1][];
        SafetyChecker checker = new SafetyChecker();
        checker.setListener((verify, lock) -> result[0] = new int[]{verify, lock ? 1 : 0});
        checker.check(uid);
        long until = System.currentTimeMillis() + 30000;
        while (result[0] == null && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull("no safety answer in time", result[0]);
        return result[0];
    }

    @Test
    public void anUnverifiedUserMustPassTheRealNameCheckAndAVerifiedOneNothing() throws Exception {
        Users.Account teen = users.addUser("8613800008888", "teen");
        LoginResultModel login = new LoginResultModel();
        login.uid = teen.id;
        login.session = users.openSession(teen);
        UserManager.getInstance().onLogin(login);
        HttpParamsManager.getInstance().refreshUser();
        // Set after login and before the check; the check below expects it reported back as 1.
        teen.childLock = true;
        int[] first = check(UserManager.getInstance().getUid());
        // An unverified account gets -1 for verification.
        assertEquals(-1, first[0]);
        assertEquals(1, first[1]);

        // Changing the same account object is enough: the second check must see the new values.
        teen.realNameVerified = true;
        teen.childLock = false;
        int[] second = check(UserManager.getInstance().getUid());
        // Once verified, any non-negative value passes; only the lock is pinned down exactly.
        assertTrue(second[0] >= 0);
        assertEquals(0, second[1]);
    }
}
