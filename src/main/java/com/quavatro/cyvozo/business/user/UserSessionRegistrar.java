/*
 * Adds a UserManager watcher that carries out session side effects. After login it fetches
 * new-user mode data, tags crash reports with the uid and posts a PauseSignal. Before logout it
 * clears the create-room preferences and the saved phone; after logout it dispatches message 1002,
 * logs out the Ntalker client, clears SessionConfig.active and the live-auth address. Each call
 * adds another watcher; UserAppModule calls it at most once.
 */
package com.quavatro.cyvozo.business.user;

import android.support.annotation.Nullable;

import cn.xiaoneng.uiapi.Ntalker;

import com.quavatro.cyvozo.business.main.model.manager.LiveNewUserDataManager;
import com.quavatro.cyvozo.business.room.ui.dialog.CreateRoomDialog;
import com.quavatro.cyvozo.common.helper.CommonUtils;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.mechanism.LiveOperAuthManager;
import com.quavatro.cyvozo.mechanism.config.SessionConfig;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.event.PauseSignal;
import com.quavatro.cyvozo.mechanism.user.LoginProvider;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.mechanism.user.UserWatcherAdapter;

import com.tencent.bugly.crashreport.CrashReport;

import de.greenrobot.event.EventBus;

@Deprecated
class UserSessionRegistrar {
    static void registerUserListener() {
        final LoginProvider userManager = UserManager.getInstance();
        userManager.addWatcher(new UserWatcherAdapter() {
            @Override
            public void afterLogin() {
                LiveNewUserDataManager.getInstance().fetchNewUserMode();
                userManager.getLoginResult();
                // The uid is turned into text for the crash reporter's user id.
                CrashReport.setUserId(String.valueOf(userManager.getUid()));
                EventBus.getDefault().post(new PauseSignal());
            }

            @Override
            public void beforeLogout() {
                CreateRoomDialog.clearSharePreferences();
                // This runs in beforeLogout, while getUid still gives the user who is leaving, so
                // the phone is blanked for that account.
                CommonUtils.savePhoneForUser("", UserManager.getInstance().getUid());
            }

            @Override
            public void afterLogout() {
                MessageDispatcher.getInstance().dispatch(1002, 0, 0, null);
                Ntalker.getInstance().logout();
                SessionConfig.active = false;
                LiveOperAuthManager.getInstance().clearAddr();
            }

            @Override
            public void onUserModelUpdated(@Nullable UserModel oldUserModel, @Nullable UserModel newUserModel) {
                super.onUserModelUpdated(oldUserModel, newUserModel);
            }
        });
    }
}
