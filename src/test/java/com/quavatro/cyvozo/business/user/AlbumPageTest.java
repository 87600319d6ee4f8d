/*
 * Opens the user album in edit mode through the app's router, the way the edit page does. It
 * checks that deleting the second of three photos removes it from the back end's album and that a
 * toast follows. The back end and its users part start once per class. The single test sets up the
 * app contexts, Fresco, login and service info itself before routing. idleUntil pumps the main
 * looper until a condition holds or 30 s pass. textIn digs the text out of the toast's view.
 */
package com.quavatro.cyvozo.business.user;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.AppContext;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.room.MainLooperAwait;
import com.quavatro.cyvozo.business.user.album.UserAlbumActivity;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.image.FrescoAppDelegate;
import com.quavatro.cyvozo.mechanism.http.HttpParamsManager;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import backend.Backend;
import backend.Users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The album as the edit page opens it (DMGT.openAlbumPreview, type_edit): the photo's menu comes
 * up at once, and deleting takes that photo out of the back end's album.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AlbumPageTest {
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
     * Returns silently at the deadline rather than throwing; the assertions that follow report the
     * failure.
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    /**
     * Searches depth first and returns the first non-empty TextView text, or null when there is
     * none. For a toast layout holding an icon and then a TextView, it returns the TextView's
     * text.
     */
    private static String textIn(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = textIn(((ViewGroup) view).getChildAt(i));
                if (text != null && !text.isEmpty()) {
                    return text;
                }
            }
        }
        return null;
    }

    @Test
    public void deletingThePhotoTakesItOutOfTheAlbum() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ResourceUtils.init(app);
        AppContexts.setAppContext(app);
        AppContexts.setApplication(app);
        AppContext.setContext(app);
        // Fresco is initialized once per process, so this step is guarded for runs where another
        // test already set it up.
        if (!Fresco.hasBeenInitialized()) {
            new FrescoAppDelegate().onAppCreate(app);
        }
        Users.Account me = users.addUser("8613800018181", "photographer");
        // Three photos, a, b and c, in this order. Each entry is an array holding the url and 1.
        for (String pic : Arrays.asList("http://127.0.0.1/a.jpg", "http://127.0.0.1/b.jpg", "http://127.0.0.1/c.jpg")) {
            me.album.add(new Object[]{pic, 1});
        }
        LoginResultModel login = new LoginResultModel();
        login.uid = me.id;
        login.session = users.openSession(me);
        UserManager.getInstance().onLogin(login);
        HttpParamsManager.getInstance().refreshUser();
        MainLooperAwait.fetchServiceInfo("PROFILE_ALBUM_DEL_PIC");

        ArrayList<String> urls = new ArrayList<>();
        // The urls are copied in album order so that index 1 on the page is photo b.
        for (Object[] photo : me.album) {
            urls.add((String) photo[0]);
        }
        // Index 1 selects b. type_edit makes the page bring up the photo's menu at once.
        DMGT.openAlbumPreview(app, urls, 1, "type_edit", me.id);
        // Robolectric records the started intent instead of launching it, so the test checks the
        // target and builds the activity from that intent itself.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(UserAlbumActivity.class.getName(), opened.getComponent().getClassName());
        Robolectric.buildActivity(UserAlbumActivity.class, opened).setup();
        // One idle lets the page show the menu it posts on start.
        ShadowLooper.idleMainLooper();

        Dialog menu = ShadowDialog.getLatestDialog();
        assertNotNull("the photo's menu did not come up", menu);
        assertTrue(menu.isShowing());
        menu.findViewById(R.id.btn_del).performClick();

        // Waits for the back end to drop to two photos. a and c remaining proves index 1 (b) was
        // the one deleted.
        idleUntil(() -> me.album.size() == 2);
        assertEquals(2, me.album.size());
        assertEquals("http://127.0.0.1/a.jpg", me.album.get(0)[0]);
        assertEquals("http://127.0.0.1/c.jpg", me.album.get(1)[0]);
        // the answer reaches the page through the main looper; the toast shows 200 ms later
        idleUntil(() -> {
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            return ShadowToast.getLatestToast() != null;
        });
        Toast toast = ShadowToast.getLatestToast();
        assertNotNull("no toast", toast);
        // Compared with the app's fixed success text.
        assertEquals("照片删除成功", textIn(toast.getView()));
    }
}
