package com.quavatro.cyvozo.business.audio;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.room.MainLooperAwait;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.image.FrescoAppDelegate;
import com.quavatro.cyvozo.mechanism.http.HttpParamsManager;
import com.quavatro.cyvozo.mechanism.user.UserManager;

/**
 * What the audio tests share before their screens: the app's resources and images as the start
 * makes them, the host table of the call they need, and a logged-in user with his info.
 */
final class AudioLogin {
    private AudioLogin() {
    }

    static void logIn(Application app, String serviceKey, int uid, String nick) throws Exception {
        ResourceUtils.init(app);
        AppContexts.setAppContext(app);
        if (!Fresco.hasBeenInitialized()) {
            // as the start does (the room's avatars and background are Fresco views)
            new FrescoAppDelegate().onAppCreate(app);
        }
        MainLooperAwait.fetchServiceInfo(serviceKey);
        LoginResultModel login = new LoginResultModel();
        login.uid = uid;
        login.session = "session-" + uid;
        UserManager.getInstance().onLogin(login);
        UserModel me = new UserModel();
        me.id = uid;
        me.nick = nick;
        UserManager.getInstance().updateUser(me);
        HttpParamsManager.getInstance().refreshUser();
    }
}
