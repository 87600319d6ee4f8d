package com.quavatro.cyvozo;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavatro.cyvozo.business.commercial.launcher.ui.CyvozoLauncher;
import com.quavatro.cyvozo.business.main.MainFrames;
import com.quavatro.cyvozo.business.main.ui.MainActivity;
import com.quavatro.cyvozo.business.main.ui.view.MainView;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.mechanism.permission.NetworkState;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import backend.Backend;
import backend.HomeFeed;
import backend.Rooms;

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
@Config(application = InKeApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    private static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        // every part's calls: the start's modules ask the accounts, config, feed and chat parts
        backend = Backend.startAll(0).install();
        backend.part(HomeFeed.class).addRoom("evening songs", "Hangzhou", "music", 501, "anchor501", 120);
        // and an audio room
        Rooms rooms = backend.part(Rooms.class);
        rooms.live(rooms.openRoom("night radio", "Hangzhou", "music", 502, "anchor502")).type = "audiolive";
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Test
    public void manifestApplicationStartsAndLauncherOpensMain() throws Exception {
        ActivityController<MainActivity> main = launch(backend);
        // the screen's first answers come back and its frames are drawn: a few seconds of the paused main looper
        for (int i = 0; i < 150; i++) {
            MainFrames.next();
            Thread.sleep(10);
        }
        printTexts(main.get().getWindow().getDecorView());
        saveScreen(main.get().getWindow().getDecorView());
        main.pause().stop().destroy();
        assertFalse(AppRuntime.mainPage.isActive());
    }

    /**
     * The start of a user logged in before the launcher, as a returning user is: the application,
     * the launcher and the main screen that it opens, shown frame by frame on the hall.
     */
    public static ActivityController<MainActivity> launch(Backend backend) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof InKeApplication);
        assertSame(app, BaseInkeApplication.getInstance());

        shadowOf(app).grantPermissions(NetworkState.START_PERMISSIONS);
        // the host is on Wi-Fi
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // the system keeps the connectivity broadcast sticky: the app's receiver, once registered, reads the network state from it
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        LoginResultModel login = new LoginResultModel();
        login.uid = 501;
        login.session = "s501";
        assertTrue(UserManager.getInstance().onLogin(login));

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<CyvozoLauncher> launcher = Robolectric.buildActivity(CyvozoLauncher.class, launch).setup();

        // The host table comes back on another thread; the launcher moves on from its callback.
        Intent next = null;
        long deadline = System.currentTimeMillis() + 30000;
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

        // shown frame by frame (MainFrames): the home page's pull-to-refresh never lets the main looper idle to empty
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next);
        MainFrames.show(main);
        assertTrue(AppRuntime.mainPage.isActive());
        // MainView opens on the hall: its tab is checked and the hall's fragment is added.
        MainFrames.next();
        assertEquals(1, MainView.currentTab);
        assertNotNull(main.get().getSupportFragmentManager().findFragmentByTag("fragment_hall"));
        return main;
    }

    /** Saves a picture of the screen, drawn by Robolectric's native graphics, to target/start-screen.png. */
    private static void saveScreen(View root) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target", "start-screen.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[screen] picture: " + file.getAbsolutePath());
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
