/*
 * No-op base for UserWatcher: every callback only writes a debug log, so a subclass overrides just
 * the events it needs and inherits the rest.
 */
package com.quavatro.cyvozo.mechanism.user;

import android.support.annotation.Nullable;

import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.logger.IKLog;

public abstract class UserWatcherAdapter implements UserWatcher {
    @Override
    public void beforeLogin() {
        IKLog.debug("");
    }

    @Override
    public void afterLogin() {
        IKLog.debug("");
    }

    @Override
    public void beforeLogout() {
        IKLog.debug("");
    }

    @Override
    public void afterLogout() {
        IKLog.debug("");
    }

    @Override
    public void onUserModelUpdated(@Nullable UserModel oldUserInfo, @Nullable UserModel newUserInfo) {
        IKLog.debug("", oldUserInfo, newUserInfo);
    }
}
