/*
 * Callbacks that UserSessionManager fires around login, logout and profile changes, outside its
 * lock, in registration order.
 */
package com.quavatro.cyvozo.mechanism.user;

import android.support.annotation.Nullable;

import com.quavatro.cyvozo.common.plugin.model.UserModel;

public interface UserWatcher {
    void beforeLogin();

    void afterLogin();

    void beforeLogout();

    void afterLogout();

    void onUserModelUpdated(@Nullable UserModel oldUserInfo, @Nullable UserModel newUserInfo);
}
