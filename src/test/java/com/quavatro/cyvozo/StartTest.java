package com.quavatro.cyvozo;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavatro.cyvozo.business.commercial.launcher.ui.CyvozoLauncher;
import com.quavatro.cyvozo.business.main.ui.MainActivity;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.mechanism.permission.NetworkState;
import com.quavatro.cyvozo.mechanism.user.UserSessionManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import backend.Backend;
import backend.HomeFeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the application that the manifest names is created and walks its modules, the
 * launcher waits for the host table, then opens MainActivity, which marks the main page active.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new Backend().start(0).install();
        HomeFeed.install(backend).addRoom("evening songs", "Hangzhou", "music", 501, "anchor501", 120);
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Test
    public void manifestApplicationStartsAndLauncherOpensMain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof InKeApplication);
        assertSame(app, BaseInkeApplication.getInstance());

        shadowOf(app).grantPermissions(NetworkState.START_PERMISSIONS);
        LoginResultModel login = new LoginResultModel();
        login.uid = 501;
        login.session = "s501";
        assertTrue(UserSessionManager.getInstance().login(login));

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<CyvozoLauncher> launcher = Robolectric.buildActivity(CyvozoLauncher.class, launch).setup();

        // The host table comes back on another thread; the launcher moves on from its callback.
        Intent next = null;
        long deadline = System.currentTimeMillis() + 15000;
        while (next == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(app).getNextStartedActivity();
            if (next == null) {
                Thread.sleep(50);
            }
        }
        assertNotNull("the launcher opened nothing", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.get().isFinishing());
        assertTrue(backend.count("/serviceinfo/info") > 0);

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        assertTrue(AppRuntime.mainPage.isActive());
        printTexts(main.get().getWindow().getDecorView());
        main.pause().stop().destroy();
        assertFalse(AppRuntime.mainPage.isActive());
    }

    /** Prints the texts that the screen shows, one a line, so the start command shows the screen. */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                System.out.println("[screen] " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
