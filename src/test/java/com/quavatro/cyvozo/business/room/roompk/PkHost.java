package com.quavatro.cyvozo.business.room.roompk;

import android.app.Application;
import android.app.Dialog;
import android.support.v4.app.DialogFragment;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.room.HostGoLive;
import com.quavatro.cyvozo.business.room.MainLooperAwait;
import com.quavatro.cyvozo.business.room.model.live.manager.LiveNetManager;
import com.quavatro.cyvozo.business.room.socketio.connection.broadcast.BroadcastManager;
import com.quavatro.cyvozo.business.room.socketio.connection.userconnection.UserConnectionManager;
import com.quavatro.cyvozo.business.room.ui.activity.CreateRoomActivity;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.entity.account.LoginTypeModel;
import com.quavatro.cyvozo.image.FrescoAppDelegate;
import com.quavatro.cyvozo.mechanism.http.HttpParamsManager;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.OkHttpClientHolder;
import com.quavatro.cyvozo.serviceinfo.ServiceInfoState;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import backend.Backend;
import backend.Rooms;

/**
 * A host of the PK tests: the back end's stand-in, the host logged in, and his live started as the
 * app starts it (HostGoLive).
 */
final class PkHost {
    final Backend backend;
    ActivityController<CreateRoomActivity> screen;
    LiveModel live;

    PkHost(int uid, String nick) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContexts.setApplication(app);
        AppContexts.setAppContext(app);
        ResourceUtils.init(app);
        Trackers.init();
        if (!Fresco.hasBeenInitialized()) {
            new FrescoAppDelegate().onAppCreate(app);
        }
        OkHttpClientHolder.init(OkHttpClientHolder.createClient(), app);
        ServiceInfoState.reset();
        backend = new Backend().start(0).install().installParts();
        MainLooperAwait.fetchServiceInfo("LIVE_PLAY_PK_API_INDEX");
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
        // what the http module does on login: the request's uid follows the session
        HttpParamsManager.getInstance().refreshUser();
    }

    /** The host's live, created (the app asks the back end for it before the create-room screen). */
    LiveModel createLive() throws Exception {
        live = MainLooperAwait.first(LiveNetManager.createLive(null)).getData();
        return live;
    }

    CreateRoomActivity goLive() throws Exception {
        if (live == null) {
            createLive();
        }
        screen = HostGoLive.open(live);
        return screen.get();
    }

    /** The PK dialog shown under its tag, once it shows. */
    static Dialog pkDialog(CreateRoomActivity activity, String tag) throws InterruptedException {
        MainLooperAwait.until(() -> {
            DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
            return fragment != null && fragment.getDialog() != null && fragment.getDialog().isShowing();
        });
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    void stop() throws Exception {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        UserConnectionManager.disconnectAll();
        BroadcastManager.closeConnection();
        backend.stop();
        ServiceInfoState.reset();
    }
}
