/*
 * Holds the signed-in user's state in one process-wide instance: the login result, the cached user
 * profile and the login type, each kept in a small store that caches in memory and reads or writes
 * through DataConverter. login, logout and profile updates change the stores inside a block
 * synchronized on the instance. Registered watchers are told before and after each change, and are
 * called outside the lock on a snapshot of the watcher set. The getters all derive from the login
 * result, so getUid, getUserModel and getSession yield 0, null or an empty string when no valid
 * login is stored.
 */
package com.quavatro.cyvozo.mechanism.user;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quavatro.cyvozo.base.ui.dialog2.ToastUtil;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.guava.ReferenceUtils;
import com.quavatro.cyvozo.common.R;
import com.quavatro.cyvozo.common.audio.DataConverter;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.entity.account.LoginTypeModel;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.login.LoginService;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import rx.functions.Action1;

public class UserSessionManager implements UserSession {

    private static final String TAG = UserSessionManager.class.getSimpleName();

    private static final UserSessionManager INSTANCE = new UserSessionManager();

    private UserSessionManager() {
    }

    public static UserSessionManager getInstance() {
        return INSTANCE;
    }

    /**
     * Returns true at once when logged in. Otherwise it shows a toast, posts opening the login
     * screen on the main thread 300 ms later, and returns false without waiting for that login.
     */
    public boolean ensureLoggedIn(final Context context) {
        if (!isLoggedIn()) {
            ToastUtil.show(ResourceUtils.getString(R.string.login_more_fun));

            // 提示后延迟打开登录页
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    ServiceCenter.resolve(LoginService.class).login(context);
                }
            }, 300);

            return false;
        }
        return true;
    }


    /**
     * Insertion-ordered, so watchers are notified in the order they were added; entries are stored
     * in the form returned by ReferenceUtils.wrap, and removeWatcher passes its argument through
     * the same wrap before removing.
     */
    private final Set<UserWatcher> watchers = new LinkedHashSet<>();

    @Override
    synchronized
    public void addWatcher(@NonNull UserWatcher watcher) {
        watchers.add(ReferenceUtils.wrap(watcher));
    }

    synchronized
    public void removeWatcher(@NonNull UserWatcher watcher) {
        watchers.remove(ReferenceUtils.wrap(watcher));
    }


    /**
     * The set is copied under the lock and the callbacks run without holding it, so a watcher may
     * add or remove watchers during the loop without disturbing it, and other threads are not
     * blocked on the monitor while callbacks run.
     */
    private void notifyWatchers(Action1<UserWatcher> consumer) {
        List<UserWatcher> watchers;
        synchronized (this) {
            watchers = new ArrayList<>(this.watchers);
        }

        for (UserWatcher watcher : watchers) {
            consumer.call(watcher);
        }
    }

    /**
     * One shared callback per lifecycle event, each handed to notifyWatchers by login or logout.
     */
    private static final Action1<UserWatcher> beforeLoginConsumer = new Action1<UserWatcher>() {
        @Override
        public void call(UserWatcher watcher) {
            watcher.beforeLogin();
        }
    };

    private static final Action1<UserWatcher> afterLoginConsumer = new Action1<UserWatcher>() {
        @Override
        public void call(UserWatcher watcher) {
            watcher.afterLogin();
        }
    };

    private static final Action1<UserWatcher> beforeLogoutConsumer = new Action1<UserWatcher>() {
        @Override
        public void call(UserWatcher watcher) {
            watcher.beforeLogout();
        }
    };

    private static final Action1<UserWatcher> afterLogoutConsumer = new Action1<UserWatcher>() {
        @Override
        public void call(UserWatcher watcher) {
            watcher.afterLogout();
        }
    };

    /**
     * Logged in means the stored login result passes isValidLogin; getUid, getUserModel,
     * getSession and isFirstLogin all gate on this check.
     */
    @Deprecated
    public boolean isLoggedIn() {
        synchronized (this) {
            LoginResultModel loginResultModel = getLoginResult();
            return isValidLogin(loginResultModel);
        }
    }

    /**
     * An invalid result logs a trace and returns false with no watcher callbacks. Otherwise
     * beforeLogin fires, then under the lock the old user's profile is dropped only when a
     * different valid uid was signed in, the result is stored, and afterLogin fires. For example,
     * uid 5 then 7 clears 5's profile, while 5 then 5 keeps it.
     */
    public boolean login(@NonNull LoginResultModel loginResult) {
        boolean ret = false;
        if (isValidLogin(loginResult)) {
            notifyWatchers(beforeLoginConsumer);

            synchronized (this) {
                int lastUid = getUid();
                if (isValidUid(lastUid) && loginResult.uid != lastUid) {
                    userModelStore.clear(lastUid);
                }

                loginResultStore.setLoginResult(loginResult);
            }
            notifyWatchers(afterLoginConsumer);
            ret = true;
        } else {
            IKLog.error(new RuntimeException("TRACE"), "", loginResult);
        }

        return ret;
    }

    /**
     * Does nothing and notifies nobody when no valid login is stored; otherwise it clears the
     * current uid's profile and the login result between beforeLogout and afterLogout.
     */
    public void logout() {
        if (isLoggedIn()) {
            notifyWatchers(beforeLogoutConsumer);

            synchronized (this) {
                int lastUid = getUid();
                userModelStore.clear(lastUid);
                loginResultStore.clear();
            }

            notifyWatchers(afterLogoutConsumer);
        }
    }


    /**
     * A null argument clears the stored profile; any other value goes through the logged-in and
     * uid checks in doUpdateUserModel.
     */
    public boolean updateUserModel(@Nullable UserModel userInfo) {
        return userInfo == null
                ? clearUserModel()
                : doUpdateUserModel(userInfo);
    }

    private boolean doUpdateUserModel(UserModel userInfo) {
        boolean ret = false;
        if (!isLoggedIn()) {
            IKLog.warn("非登陆状态，不能更新用户信息， model: %s", userInfo);
            return ret;
        }

        // Profiles with id 0 are rejected with false and no log. Watchers hear of the change
        // before the store is written, so getUserModel called inside onUserModelUpdated still
        // returns the previous profile.
        if (isValidUser(userInfo)) {
            if (userInfo.id == getUid()) {
                notifyUserModelUpdated(userInfo, getUserModel());
            }

            // The uid is read again under the lock because a login or logout on another thread may
            // have happened since the check above; a mismatch logs an error and leaves the store
            // unchanged.
            synchronized (this) {
                int uid = getUid();
                if (userInfo.id != uid) {
                    IKLog.error("要更新的UserModel: %s 和 LoginResult: %s  id 不匹配", userInfo, getLoginResult());
                } else {
                    userModelStore.setUserModel(uid, userInfo);
                    ret = true;
                }
            }
        }

        return ret;
    }

    /**
     * Watchers receive the old profile and null even when nothing was stored, and the result is
     * true in every case.
     */
    private boolean clearUserModel() {
        UserModel userInfo = getUserModel();
        notifyUserModelUpdated(null, userInfo);

        synchronized (this) {
            if (userInfo != null) {
                userModelStore.clear(userInfo.id);
            }
            return true;
        }
    }

    /**
     * Parameters are new then old, while the watcher callback takes old then new.
     */
    private void notifyUserModelUpdated(@Nullable UserModel userInfo, UserModel oldUserInfo) {
        List<UserWatcher> watchers;
        synchronized (this) {
            watchers = new ArrayList<>(this.watchers);
        }

        for (UserWatcher watch : watchers) {
            watch.onUserModelUpdated(oldUserInfo, userInfo);
        }
    }

    public boolean isValidUser(@Nullable UserModel userModel) {
        return userModel != null && userModel.id != 0;
    }

    /**
     * Requires a non-null result, a uid other than 0 and a non-empty session string.
     */
    public boolean isValidLogin(@Nullable LoginResultModel loginResultModel) {
        return loginResultModel != null && isValidUid(loginResultModel.uid)
                && !TextUtils.isEmpty(loginResultModel.session);
    }

    public boolean isValidUid(int uid) {
        return uid != 0;
    }

    @Override
    public int getUid() {
        synchronized (this) { // 确保返回的是原子性的值
            // isLoggedIn locks the same monitor; Java monitors are reentrant, so this nesting does
            // not block.
            if (isLoggedIn()) {
                LoginResultModel loginResultModel = getLoginResult();
                return loginResultModel != null ? loginResultModel.uid : 0;
            }
            return 0;
        }
    }

    @Nullable
    public UserModel getUserModel() {
        synchronized (this) {
            // When not logged in this returns null without touching the store; otherwise the store
            // is asked for the profile of the current uid.
            return isLoggedIn() ? userModelStore.getUserModel(getUid()) : null;
        }
    }

    @Override
    @Nullable
    public LoginResultModel getLoginResult() {
        synchronized (this) {
            return loginResultStore.getLoginResult();
        }
    }

    /**
     * Yields an empty string rather than null when nobody is logged in.
     */
    public String getSession() {
        if (isLoggedIn()) {
            LoginResultModel loginResultModel = getLoginResult();
            return loginResultModel == null ? "" : loginResultModel.session;
        }
        return "";
    }

    /**
     * 判断是否第一次登录
     */
    public boolean isFirstLogin() {
        if (isLoggedIn()) {
            LoginResultModel loginResultModel = getLoginResult();
            if (loginResultModel != null) {
                return loginResultModel.first_login;
            }
        }
        return false;
    }

    public
    @Nullable
    void saveLoginType(LoginTypeModel loginType) {
        synchronized (this) {
            loginTypeStore.setLoginType(loginType);
        }
    }

    /**
     * Without a stored login result the user counts as a visitor.
     */
    public boolean isVisitor() {
        return getLoginResult() == null ? true : getLoginResult().isVisitor;
    }

    private static class LoginTypeStore {
        private volatile LoginTypeModel loginType;

        private String getStorageKey() {
            return DataConverter.getLoginTypeKey();
        }

        void setLoginType(@NonNull LoginTypeModel loginType) {
            // The comparison is by reference, so passing the same instance again skips the write,
            // while an equal but distinct instance is written again.
            if (this.loginType == null || this.loginType != loginType) {
                this.loginType = loginType;
                DataConverter.put(getStorageKey(), loginType);
            }
        }
    }

    private final LoginTypeStore loginTypeStore = new LoginTypeStore();

    private static class LoginResultStore {
        private volatile LoginResultModel loginResult;

        /**
         * Loads lazily: the regular login key is tried first, then the visitor key, so a stored
         * regular login takes precedence. A read that throws leaves the field null, and the next
         * call tries again.
         */
        LoginResultModel getLoginResult() {
            if (loginResult == null) {
                try {
                    loginResult = (LoginResultModel) DataConverter.get(DataConverter.getLoginResultKey(), LoginResultModel.class);
                    if (loginResult == null) {
                        loginResult = (LoginResultModel) DataConverter.get(getStorageKey(), LoginResultModel.class);
                    }
                } catch (Exception ignored) {
                }
            }
            return loginResult;
        }

        private String getStorageKey() {
            return DataConverter.getVisitorLoginResultKey();
        }

        void setLoginResult(@NonNull LoginResultModel loginResult) {
            if (this.loginResult == null || this.loginResult != loginResult) {
                this.loginResult = loginResult;

                // A visitor login is saved under the visitor key and the regular entry removed, so
                // the lazy load above cannot return an older regular login ahead of it. A regular
                // login leaves any visitor entry in place, which the load order ranks below it.
                if (loginResult.isVisitor) {
                    DataConverter.put(getStorageKey(), loginResult);
                    DataConverter.remove(DataConverter.getLoginResultKey());
                } else {
                    DataConverter.put(DataConverter.getLoginResultKey(), loginResult);
                }

            }
        }

        /**
         * Both keys are removed so that neither kind of login is loaded back later.
         */
        void clear() {
            loginResult = null;

            DataConverter.remove(getStorageKey());
            DataConverter.remove(DataConverter.getLoginResultKey());
        }
    }

    private final LoginResultStore loginResultStore = new LoginResultStore();

    private static class UserModelStore {
        private volatile UserModel userModel;

        /**
         * Reloads from storage whenever the cached profile is missing or belongs to another uid;
         * read errors are swallowed.
         */
        @Nullable
        UserModel getUserModel(int uid) {
            if (userModel == null || userModel.id != uid) {
                try {
                    userModel = (UserModel) DataConverter.get(getStorageKey(uid), UserModel.class);
                } catch (Exception ignored) {
                }
            }

            return userModel;
        }

        void clear(int uid) {
            userModel = null;
            // For uid 0 only the in-memory copy is reset and no storage key is built.
            if (uid != 0) DataConverter.remove(getStorageKey(uid));
        }

        void setUserModel(int uid, UserModel userModel) {
            this.userModel = userModel;
            DataConverter.put(getStorageKey(uid), userModel);
        }

        private String getStorageKey(int uid) {
            return DataConverter.getUserModelKey(uid);
        }
    }

    private final UserModelStore userModelStore = new UserModelStore();
}
