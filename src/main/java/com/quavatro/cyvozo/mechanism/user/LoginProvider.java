/*
 * Read-side contract for login state: callers register UserWatcher callbacks, fetch the nullable
 * login result, and read the current uid.
 */
package com.quavatro.cyvozo.mechanism.user;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.quavatro.cyvozo.entity.account.LoginResultModel;

public interface LoginProvider {

    /**
     * <b>变更</b></br>
     * <p><li>登录信息发生变更时，会触发相应回调。</p>
     */
    void addWatcher(@NonNull UserWatcher watcher);

    @Nullable
    LoginResultModel getLoginResult();

    int getUid();

}
