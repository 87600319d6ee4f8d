/*
 * Read-only view of the current user's session: register a watcher, fetch the stored login result,
 * or read the uid.
 */
package com.quavatro.cyvozo.mechanism.user;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.quavatro.cyvozo.entity.account.LoginResultModel;

/**
 * <p/>
 * UserSession 包含当前用户相关信息
 */
public interface UserSession {

    void addWatcher(@NonNull UserWatcher watcher);

    @Nullable
    LoginResultModel getLoginResult();


    int getUid();
}
