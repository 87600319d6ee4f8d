/*
 * Checks that ImChatModule's login opens a chat database for the user UserManager holds and marks
 * ImChatState ready, and that its logout clears that state. setUp hands the Robolectric
 * application to AppContexts and routes RxJava's computation scheduler onto the calling thread.
 * tearDown removes that hook.
 */
package com.quavatro.cyvozo.business.imchat;

import android.app.Application;

import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.business.imchat.manager.ImChatState;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import rx.Scheduler;
import rx.functions.Func1;
import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The chat module in the app's life: a login opens that user's chat database (one file per uid),
 * a logout closes it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImChatModuleTest {

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        AppContexts.setAppContext(app);
        AppContexts.setApplication(app);
        // Schedulers.immediate runs each task given to the computation scheduler on the calling
        // thread, so any work onLogin starts there is done before the assertions run.
        RxJavaHooks.setOnComputationScheduler(new Func1<Scheduler, Scheduler>() {
            @Override
            public Scheduler call(Scheduler scheduler) {
                return Schedulers.immediate();
            }
        });
    }

    @After
    public void tearDown() {
        // Resets every RxJavaHooks override so the immediate scheduler does not carry over into
        // later tests in the same JVM.
        RxJavaHooks.reset();
    }

    @Test
    public void loginOpensTheUsersChatDatabaseAndLogoutClosesIt() {
        LoginResultModel login = new LoginResultModel();
        login.uid = 4242;
        login.session = "session-4242";
        // The module's onLogin takes no arguments, so the uid in the database name checked below
        // comes from the login set here.
        UserManager.getInstance().onLogin(login);
        ImChatModule module = new ImChatModule();

        module.onLogin();

        assertTrue(ImChatState.isReady());
        // The expected file name is inke_chat followed by the uid, so uid 4242 gives
        // inke_chat4242.
        assertTrue(RuntimeEnvironment.getApplication().getDatabasePath("inke_chat4242").exists());

        module.onLogout();

        assertFalse(ImChatState.isReady());
    }
}
