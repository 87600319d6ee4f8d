package com.quavatro.cyvozo.business.audio;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.audio.makefriend.MakeFriendMatchActivity;
import com.quavatro.cyvozo.business.room.MainLooperAwait;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.image.FrescoAppDelegate;
import com.quavatro.cyvozo.mechanism.http.HttpParamsManager;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.user.UserSessionManager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

import backend.AudioRooms;
import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Make-friend match: opening a play's match screen puts the user in the play's queue and shows
 * the play's title and line from the back end; cancelling takes him out and closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MakeFriendMatchTest {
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
            // as the start does (the screen shows the user's portrait in a Fresco view)
            new FrescoAppDelegate().onAppCreate(app);
        }
        MainLooperAwait.fetchServiceInfo("FRIEND_RAND_REQ");
        LoginResultModel login = new LoginResultModel();
        login.uid = 340;
        login.session = "session-340";
        UserSessionManager.getInstance().login(login);
        UserModel me = new UserModel();
        me.id = 340;
        me.nick = "single340";
        UserSessionManager.getInstance().updateUserModel(me);
        HttpParamsManager.getInstance().refreshUser();
    }

    @After
    public void logOut() {
        UserSessionManager.getInstance().logout();
        HttpParamsManager.getInstance().refreshUser();
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    @Test
    public void matchScreenQueuesTheUserAndCancelLeavesTheQueue() throws Exception {
        audio.addPlay("7", "Voice date", "Someone is on the way");
        Application app = RuntimeEnvironment.getApplication();
        DMGT.openFastMatch(app, "7");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MakeFriendMatchActivity.class.getName(), intent.getComponent().getClassName());

        MakeFriendMatchActivity match = Robolectric.buildActivity(MakeFriendMatchActivity.class, intent).setup().get();
        final TextView title = (TextView) match.findViewById(R.id.tv_title1);
        final TextView line = (TextView) match.findViewById(R.id.tv_title2);
        await(() -> "Voice date".equals(title.getText().toString()));
        assertEquals("Someone is on the way", line.getText().toString());
        assertEquals(Arrays.asList(340), audio.waitingForMatch("7"));

        match.findViewById(R.id.btn_cancel).performClick();
        assertTrue(match.isFinishing());
        await(() -> audio.waitingForMatch("7").isEmpty());
        assertEquals(Collections.emptyList(), audio.waitingForMatch("7"));
    }
}
