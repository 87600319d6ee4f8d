/*
 * Adds a watcher to the user session that reacts to login and logout. After login it tags crash
 * reports with the uid and posts a ReservedEventA on the default EventBus. Before logout it saves
 * an empty phone number under the current uid. After logout it posts message 1002 and clears the
 * session flag.
 */
package com.quavatro.cyvozo.business.user;

import android.support.annotation.Nullable;

import com.quavatro.cyvozo.common.audio.UserViewHelper;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.mechanism.config.SessionConfig;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.event.ReservedEventA;
import com.quavatro.cyvozo.mechanism.user.UserSession;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.mechanism.user.UserWatcherAdapter;
import com.tencent.bugly.crashreport.CrashReport;

import de.greenrobot.event.EventBus;

/**
 * Register listeners when user login/logout.
 */
@Deprecated
class UserLoginRegistry {

    /**
     * Every call adds another watcher; UserModuleInitializer guards the call with a static flag so
     * it runs once per process.
     */
    static void registerUserListener() {
        final UserSession userManager = UserManager.getInstance();
        userManager.addWatcher(new UserWatcherAdapter() {
            @Override
            public void afterLogin() {
                userManager.getLoginResult();
                CrashReport.setUserId(String.valueOf(userManager.getUid()));
                EventBus.getDefault().post(new ReservedEventA());
            }

            @Override
            public void beforeLogout() {
                UserViewHelper.savePhoneNumber("", UserManager.getInstance().getUid());
            }

            @Override
            public void afterLogout() {
                MessageDispatcher.getInstance().postMessage(1002, 0, 0, null);
                SessionConfig.userSessionFlag = false;
            }

            @Override
            public void onUserModelUpdated(@Nullable UserModel oldUserModel, @Nullable UserModel newUserModel) {
                super.onUserModelUpdated(oldUserModel, newUserModel);
            }
        });
    }
}
