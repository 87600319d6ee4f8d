package com.quavatro.cyvozo.business.room;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.quavatro.cyvozo.base.ui.AppContext;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.entity.account.LoginTypeModel;
import com.quavatro.cyvozo.image.FrescoAppDelegate;
import com.quavatro.cyvozo.mechanism.http.HttpParamsManager;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.OkHttpClientHolder;
import com.quavatro.cyvozo.serviceinfo.ServiceInfoState;
import com.quavatro.cyvozo.business.room.socketio.connection.userconnection.UserConnectionManager;
import com.quavatro.cyvozo.business.room.socketio.connection.broadcast.BroadcastManager;

import backend.Backend;
import backend.Rooms;
import android.app.Application;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.view.TextureView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.common.plugin.model.FromRegistry;
import com.quavatro.cyvozo.business.room.ui.activity.CreateRoomActivity;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A host goes live with video as the app does: his created live opens the create-room screen, the system
 * hands its preview a surface, which shows the create dialog, and its start button adds the
 * host's room page.
 */
public final class HostGoLive {
    private HostGoLive() {
    }

    /**
     * The back end's stand-in with the host logged in by phone, as the app is after its start:
     * the host table (waited for under key) and the long connection's address are in.
     */
    public static Backend login(int uid, String nick, String key) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContexts.setApplication(app);
        AppContexts.setAppContext(app);
        AppContext.setContext(app);
        ResourceUtils.init(app);
        Trackers.init();
        if (!Fresco.hasBeenInitialized()) {
            new FrescoAppDelegate().onAppCreate(app);
        }
        OkHttpClientHolder.init(OkHttpClientHolder.createClient(), app);
        ServiceInfoState.reset();
        Backend backend = new Backend().start(0).install().installParts();
        MainLooperAwait.fetchServiceInfo(key);
        MainLooperAwait.fetchConnAddress(backend.connAddress());
        LoginResultModel login = new LoginResultModel();
        login.uid = uid;
        login.session = "session-" + uid;
        UserManager.getInstance().onLogin(login);
        UserManager.getInstance().setLoginType(new LoginTypeModel("login_type_phone"));
        UserModel user = new UserModel();
        user.id = uid;
        user.nick = nick;
        UserManager.getInstance().updateUser(user);
        backend.part(Rooms.class).addUser(uid, nick, 20);
        backend.part(Rooms.class).allowVideoLive(uid);
        // what the http module does on login: the request's uid follows the session
        HttpParamsManager.getInstance().refreshUser();
        return backend;
    }

    /**
     * The create-room screen that the app opens for the host's own video live, with its room page
     * in place; the caller ends it.
     */
    public static ActivityController<CreateRoomActivity> open(LiveModel live) throws Exception {
        return open(live, false);
    }

    /** As open(live); with multi, the host picks the create dialog's multi mode (confirming its first tip) before the start. */
    public static ActivityController<CreateRoomActivity> open(LiveModel live, boolean multi) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DMGT.gotoLiveRoom(app, live, FromRegistry.EnterSourceKind.createRoomSource());
        Intent[] intent = new Intent[1];
        MainLooperAwait.until(() -> (intent[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(CreateRoomActivity.class.getName(), intent[0].getComponent().getClassName());
        ActivityController<CreateRoomActivity> screen = Robolectric.buildActivity(CreateRoomActivity.class, intent[0]).setup();
        CreateRoomActivity activity = screen.get();
        TextureView texture = activity.textureView;
        MainLooperAwait.until(() -> texture.getSurfaceTextureListener() != null);
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 1280);
        MainLooperAwait.until(() -> activity.createRoomDialog != null && activity.createRoomDialog.isShowing());
        if (multi) {
            activity.createRoomDialog.findViewById(R.id.btn_multi_mode).performClick();
            android.app.Dialog tip = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            if (tip != activity.createRoomDialog && tip.findViewById(R.id.btn_confirm) != null) {
                tip.findViewById(R.id.btn_confirm).performClick();
            }
        }
        activity.createRoomDialog.findViewById(R.id.btn_start_live).performClick();
        MainLooperAwait.until(() -> activity.getCurrentFragment() != null && activity.getCurrentFragment().getView() != null);
        return screen;
    }

    /** Ends what login and open started: the screen (if any), the connections, the back end and its host table. */
    public static void end(ActivityController<?> screen, Backend backend) throws Exception {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        UserConnectionManager.disconnectAll();
        BroadcastManager.closeConnection();
        backend.stop();
        ServiceInfoState.reset();
    }
}
