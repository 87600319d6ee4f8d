/*
 * Robolectric tests of the session kept by UserManager. They cover login with a uid and a session,
 * refusal of incomplete logins, caching user info only for the logged-in uid, logout, visitor
 * logins and account switches. A watcher records each callback as a string together with the
 * UserManager state at that moment. This lets the tests check both what was announced and in what
 * order. UserManager is one shared instance, so every test starts and ends logged out and without
 * the watcher.
 */
package com.quavatro.cyvozo.mechanism.user;

import android.app.Application;

import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.entity.account.LoginResultModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserSessionTest {

    /**
     * Callback strings in order. beforeLogin and afterLogout read isLoggedIn at call time, which
     * shows which side of the state change each callback runs on.
     */
    private final List<String> events = new ArrayList<>();
    private final UserWatcher watcher = new UserWatcherAdapter() {
        @Override
        public void beforeLogin() {
            events.add("beforeLogin loggedIn=" + UserManager.getInstance().isLoggedIn());
        }

        @Override
        public void afterLogin() {
            events.add("afterLogin uid=" + UserManager.getInstance().getUid());
        }

        @Override
        public void afterLogout() {
            events.add("afterLogout loggedIn=" + UserManager.getInstance().isLoggedIn());
        }

        @Override
        public void onUserModelUpdated(UserModel oldUserInfo, UserModel newUserInfo) {
            events.add("updated " + (newUserInfo == null ? null : newUserInfo.nick));
        }
    };

    @Before
    public void setUp() {
        ResourceUtils.init(RuntimeEnvironment.getApplication());
        // Logging out first clears whatever an earlier test left. The watcher is added only
        // afterwards, so that logout is not recorded.
        UserManager.getInstance().logout();
        UserManager.getInstance().addWatcher(watcher);
    }

    @After
    public void tearDown() {
        UserManager.getInstance().removeWatcher(watcher);
        UserManager.getInstance().logout();
    }

    /**
     * Builds the smallest login answer: the uid and the session that onLogin checks.
     */
    private static LoginResultModel loginResult(int uid, String session) {
        LoginResultModel result = new LoginResultModel();
        result.uid = uid;
        result.session = session;
        return result;
    }

    @Test
    public void loginKeepsTheSessionAndTellsWatchersBeforeAndAfter() {
        // beforeLogin sees loggedIn=false and afterLogin sees uid 1001, so the state changes
        // between the two callbacks.
        assertTrue(UserManager.getInstance().onLogin(loginResult(1001, "session-1001")));

        assertTrue(UserManager.getInstance().isLoggedIn());
        assertEquals(1001, UserManager.getInstance().getUid());
        assertEquals("session-1001", UserManager.getInstance().getSession());
        assertEquals(Arrays.asList("beforeLogin loggedIn=false", "afterLogin uid=1001"), events);
    }

    @Test
    public void loginWithoutSessionOrUidIsRefused() {
        // An empty session or a uid of 0 each makes onLogin return false. The user stays logged
        // out with uid 0, and no watcher is called, not even beforeLogin.
        assertFalse(UserManager.getInstance().onLogin(loginResult(1001, "")));
        assertFalse(UserManager.getInstance().onLogin(loginResult(0, "session")));

        assertFalse(UserManager.getInstance().isLoggedIn());
        assertEquals(0, UserManager.getInstance().getUid());
        assertTrue(events.isEmpty());
    }

    @Test
    public void userInfoIsCachedOnlyForTheLoggedInUser() {
        UserManager.getInstance().onLogin(loginResult(1001, "session-1001"));
        UserModel mine = new UserModel(1001, "me", "");
        UserModel someoneElse = new UserModel(2002, "other", "");

        // Only a model whose id matches the logged-in uid 1001 is cached and announced. Id 2002 is
        // refused with false.
        assertTrue(UserManager.getInstance().updateUser(mine));
        assertFalse(UserManager.getInstance().updateUser(someoneElse));

        assertEquals("me", UserManager.getInstance().getCurrentUser().nick);
        assertTrue(events.contains("updated me"));
        // the refused info is not announced either
        assertFalse(events.contains("updated other"));
    }

    @Test
    public void logoutForgetsUserAndSession() {
        UserManager.getInstance().onLogin(loginResult(1001, "session-1001"));
        UserManager.getInstance().updateUser(new UserModel(1001, "me", ""));

        // After logout the session reads as an empty string rather than null, and the cached user
        // is gone. afterLogout already sees loggedIn=false.
        UserManager.getInstance().logout();

        assertFalse(UserManager.getInstance().isLoggedIn());
        assertEquals("", UserManager.getInstance().getSession());
        assertNull(UserManager.getInstance().getCurrentUser());
        assertTrue(events.contains("afterLogout loggedIn=false"));
    }

    @Test
    public void aRoomsFollowHintsAreOffForAVisitorOnly() {
        // With isVisitor set, follow hints are disabled. A later login with the same uid but no
        // visitor flag turns them back on, so the flag follows the latest login.
        LoginResultModel visitor = loginResult(1001, "session-1001");
        visitor.isVisitor = true;
        try {
            UserManager.getInstance().onLogin(visitor);
            assertTrue(UserManager.getInstance().isFollowHintDisabled());

            UserManager.getInstance().onLogin(loginResult(1001, "session-1001"));
            assertFalse(UserManager.getInstance().isFollowHintDisabled());
        } finally {
            UserManager.getInstance().logout();
        }
    }

    @Test
    public void switchingAccountDropsThePreviousUsersInfo() {
        UserManager.getInstance().onLogin(loginResult(1001, "session-1001"));
        UserManager.getInstance().updateUser(new UserModel(1001, "me", ""));

        // A login with a different uid replaces the uid and drops the cached user 1001, with no
        // logout in between.
        UserManager.getInstance().onLogin(loginResult(3003, "session-3003"));

        assertEquals(3003, UserManager.getInstance().getUid());
        assertNull(UserManager.getInstance().getCurrentUser());
    }
}
