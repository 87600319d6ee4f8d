/*
 * Tests the room background page against a back end started once for the class, with user 390
 * logged in through UserManager before each test. The test adds a room and two backgrounds, opens
 * the page through DMGT, and builds the started activity. It polls until both background names
 * appear as text views, then climbs from the "blue sea" text to the first ancestor with a click
 * listener and clicks it. The preview intent must carry the id that addBackground returned, and
 * the built preview must show that name.
 */
package com.quavatro.cyvozo.business.audio;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.audio.background.ui.RoomBackgroundActivity;
import com.quavatro.cyvozo.business.audio.background.ui.RoomBgPreviewActivity;
import com.quavatro.cyvozo.business.room.MainLooperAwait;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.image.FrescoAppDelegate;
import com.quavatro.cyvozo.mechanism.http.HttpParamsManager;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import backend.AudioRooms;
import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The room background page (DMGT.openRoomBackground, as the room's announcement editor opens it):
 * it lists the backgrounds the back end offers, and a tapped one opens its preview.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RoomBackgroundTest {
    private static Backend backend;
    private static AudioRooms audio;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Backend.startAll(0).install();
        audio = backend.part(AudioRooms.class);
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void logIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ResourceUtils.init(app);
        AppContexts.setAppContext(app);
        if (!Fresco.hasBeenInitialized()) {
            // as the start does (the backgrounds' pictures are Fresco views)
            new FrescoAppDelegate().onAppCreate(app);
        }
        MainLooperAwait.fetchServiceInfo("GET_BG_LIST");
        LoginResultModel login = new LoginResultModel();
        login.uid = 390;
        login.session = "session-390";
        UserManager.getInstance().onLogin(login);
        UserModel me = new UserModel();
        me.id = 390;
        me.nick = "host390";
        UserManager.getInstance().updateUser(me);
        HttpParamsManager.getInstance().refreshUser();
    }

    @After
    public void logOut() {
        // Unlike the other tests, nothing is disconnected here, because no long connection is
        // opened.
        UserManager.getInstance().logout();
        HttpParamsManager.getInstance().refreshUser();
    }

    /**
     * Depth-first search for the first TextView whose whole text equals the given text; it returns
     * null if none matches.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void backgroundPageListsTheOfferedBackgroundsAndPreviewsOne() throws Exception {
        String roomId = audio.addRoom("garden", 390, "host390");
        audio.addBackground("starry night");
        // addBackground returns the new background's id, which the preview intent must carry.
        int sea = audio.addBackground("blue sea");
        Application app = RuntimeEnvironment.getApplication();

        DMGT.openRoomBackground(app, roomId, 0);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(RoomBackgroundActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<RoomBackgroundActivity> controller = Robolectric.buildActivity(RoomBackgroundActivity.class, intent).setup();
        final RoomBackgroundActivity page = controller.get();
        final View root = page.getWindow().getDecorView();
        MainLooperAwait.until(() -> {
            // Layout is requested on each poll so the list's cells for data that arrives later get
            // created before the search.
            root.requestLayout();
            return find(root, "starry night") != null && find(root, "blue sea") != null;
        });

        View cell = find(root, "blue sea");
        // The click listener sits on an ancestor of the name text, so the walk climbs until it
        // finds it.
        while (!cell.hasOnClickListeners()) {
            cell = (View) cell.getParent();
        }
        cell.performClick();
        Intent preview = shadowOf(page).getNextStartedActivity();
        assertNotNull(preview);
        assertEquals(RoomBgPreviewActivity.class.getName(), preview.getComponent().getClassName());
        // getIntExtra falls back to 0 when the extra is absent, so the check also proves the id
        // was passed.
        assertEquals(sea, preview.getIntExtra("key_bg_preview_id", 0));
        RoomBgPreviewActivity shown = Robolectric.buildActivity(RoomBgPreviewActivity.class, preview).setup().get();
        assertEquals("blue sea", ((TextView) shown.findViewById(R.id.room_bg_preview_name)).getText().toString());
        controller.pause().stop().destroy();
    }
}
