package com.quavatro.cyvozo.prelive;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.audio.host.ui.AudioCreateRoomActivity;
import com.quavatro.cyvozo.business.room.MainLooperAwait;
import com.quavatro.cyvozo.business.room.entity.roomparam.LiveParcelableParam;
import com.quavatro.cyvozo.conn.ConnectionHub;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.dialog.InkeAlertDialog;
import com.quavatro.cyvozo.common.widget.webkit.InKeWebActivity;
import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebKitParam;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.image.FrescoAppDelegate;
import com.quavatro.cyvozo.mechanism.http.HttpParamsManager;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import com.wellara.conn.session.ConnectionHolder;
import backend.HomeFeed;
import backend.Rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Going live from a link (PreLiveLauncher): the launcher creates the host's live on the back end,
 * asks whether the new room is locked, and opens the host's own room with it, which is on
 * the home feed under him. A host whose real name is not checked gets no live: he is asked to
 * check it, and agreeing opens the real-name page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PreLiveLaunchTest {
    private static final int HOST = 7401;

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContexts.setApplication(app);
        AppContexts.setAppContext(app);
        ResourceUtils.init(app);
        if (!Fresco.hasBeenInitialized()) {
            // as the start does (the room's avatars and background are Fresco views)
            new FrescoAppDelegate().onAppCreate(app);
        }
        backend = Backend.startAll(0).install();
        MainLooperAwait.fetchServiceInfo("LIVE_CREATE");
        MainLooperAwait.fetchConnAddress(backend.connAddress());
        LoginResultModel login = new LoginResultModel();
        login.uid = HOST;
        login.session = "session-" + HOST;
        UserManager.getInstance().onLogin(login);
        UserModel me = new UserModel();
        me.id = HOST;
        me.nick = "host" + HOST;
        UserManager.getInstance().updateUser(me);
        HttpParamsManager.getInstance().refreshUser();
        // what the start does after login: the user's long connection, which the room joins
        ConnectionHub.getInstance().connect(app, HOST);
        MainLooperAwait.until(() -> ConnectionHolder.getInstance() != null && ConnectionHolder.getInstance().isConnected());
    }

    @After
    public void tearDown() {
        ConnectionHolder.stop();
        UserManager.getInstance().logout();
        HttpParamsManager.getInstance().refreshUser();
        backend.stop();
    }

    @Test
    public void theLauncherCreatesTheLiveAndTheHostReachesTheRoom() throws Exception {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        PreLiveLauncher.startPreLive(page, "", "link");

        Application app = RuntimeEnvironment.getApplication();
        Intent[] opened = new Intent[1];
        MainLooperAwait.until(() -> (opened[0] = Shadows.shadowOf(app).getNextStartedActivity()) != null);
        // his own live opens the host's room, not the listener's
        assertEquals(AudioCreateRoomActivity.class.getName(), opened[0].getComponent().getClassName());
        opened[0].setExtrasClassLoader(LiveParcelableParam.class.getClassLoader());
        LiveParcelableParam room = opened[0].getParcelableExtra("data");
        assertNotNull(room);
        assertEquals(CurrentLiveManager.getInstance().getCurrentLive().id, room.id);
        boolean onFeed = false;
        for (HomeFeed.Room live : backend.part(HomeFeed.class).rooms()) {
            onFeed |= live.id.equals(room.id) && live.creatorId == HOST;
        }
        assertTrue(onFeed);

        // the host's room itself, named and started, is AudioGoLiveTest's
    }

    @Test
    public void anUncheckedHostIsSentToTheRealNameCheck() throws Exception {
        backend.part(Rooms.class).requireRealName(HOST);
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        PreLiveLauncher.startPreLive(page, "", "link");

        MainLooperAwait.until(() -> ShadowDialog.getLatestDialog() instanceof InkeAlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_right).performClick();
        Intent opened = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(InKeWebActivity.class.getName(), opened.getComponent().getClassName());
        WebKitParam web = (WebKitParam) opened.getSerializableExtra("WEBKIT_PARAMS");
        assertTrue(web.getUrl().contains("#/realName"));
        for (HomeFeed.Room live : backend.part(HomeFeed.class).rooms()) {
            assertTrue(live.creatorId != HOST);
        }
    }
}
