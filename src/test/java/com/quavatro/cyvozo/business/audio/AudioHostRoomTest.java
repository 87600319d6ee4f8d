package com.quavatro.cyvozo.business.audio;

import android.app.Application;
import android.support.v4.app.Fragment;
import android.os.Bundle;
import android.widget.EditText;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.audio.host.ui.AudioCreateRoomActivity;
import com.quavatro.cyvozo.business.audio.host.ui.AudioCreateRoomFragment;
import com.quavatro.cyvozo.business.room.entity.roomparam.LiveParcelableParam;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.room.MainLooperAwait;
import com.quavatro.cyvozo.conn.ConnectionHub;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.image.FrescoAppDelegate;
import com.quavatro.cyvozo.mechanism.http.HttpParamsManager;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import backend.AudioRooms;
import backend.Backend;
import com.wellara.conn.session.ConnectionHolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Hosting an audio room: the create screen, given the room the back end prepared, asks for the
 * room's name; starting the live puts the host's room fragment on it, under that name, and the
 * host joins the room on the long connection.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AudioHostRoomTest {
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
            // as the start does (the room's avatars and background are Fresco views)
            new FrescoAppDelegate().onAppCreate(app);
        }
        MainLooperAwait.fetchServiceInfo("ROOM_OPER_GETROOMPSW");
        LoginResultModel login = new LoginResultModel();
        login.uid = 360;
        login.session = "session-360";
        UserSessionManager.getInstance().login(login);
        UserModel me = new UserModel();
        me.id = 360;
        me.nick = "host360";
        UserSessionManager.getInstance().updateUserModel(me);
        HttpParamsManager.getInstance().refreshUser();
        // what the start does after login: the user's long connection, which the room joins
        ConnectionHub.getInstance().connect(app, 360);
        long end = System.currentTimeMillis() + 15000;
        while (ConnectionHolder.getInstance() == null || !ConnectionHolder.getInstance().isConnected()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no long connection");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    @After
    public void logOut() {
        ConnectionHolder.stop();
        UserSessionManager.getInstance().logout();
        HttpParamsManager.getInstance().refreshUser();
    }

    @Test
    public void startingTheLivePutsTheHostOnTheNamedRoom() throws Exception {
        String roomId = audio.addRoom("", 360, "host360");
        LiveModel live = new LiveModel();
        live.id = roomId;
        live.live_type = "audiolive";
        // the host lets the room show his city
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        Bundle extras = new Bundle();
        extras.putParcelable("data", new LiveParcelableParam(live));
        android.content.Intent intent = new android.content.Intent(RuntimeEnvironment.getApplication(), AudioCreateRoomActivity.class);
        intent.putExtras(extras);

        ActivityController<AudioCreateRoomActivity> controller = Robolectric.buildActivity(AudioCreateRoomActivity.class, intent)
                .create().start().postCreate(null).resume();
        AudioCreateRoomActivity activity = controller.get();
        assertTrue(activity.roomDialog.isShowing());
        ((EditText) activity.roomDialog.findViewById(R.id.edit_roomname)).setText("morning talk");
        controller.visible();
        ShadowLooper.idleMainLooper();
        activity.roomDialog.findViewById(R.id.btn_start_live).performClick();
        ShadowLooper.idleMainLooper();

        AudioCreateRoomFragment fragment = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof AudioCreateRoomFragment) {
                fragment = (AudioCreateRoomFragment) f;
            }
        }
        assertTrue(fragment != null && fragment.isAdded());
        assertFalse(activity.roomDialog != null && activity.roomDialog.isShowing());
        assertEquals(roomId, fragment.getLiveModel().id);
        assertEquals("morning talk", fragment.getLiveModel().name);
        assertEquals(360, fragment.getLiveModel().creator.id);
        long end = System.currentTimeMillis() + 15000;
        while (!backend.conn().members(roomId).contains(360)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the host never joined the room");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        controller.pause().stop().destroy();
    }
}
