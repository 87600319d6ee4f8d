/*
 * Holds the app-wide login session and cached user profile, persists both through JsonCacheUtils,
 * and tells registered UserWatchers about each change. onLogin, logout and updateUser each notify
 * watchers, then change the stores inside synchronized(this), then notify again where there is a
 * second event; all notifications are made outside those synchronized blocks. Three private stores
 * each keep a volatile in-memory copy backed by a JSON cache entry and reload it lazily when the
 * copy is missing. Login validity (a non-zero uid and a non-empty session) gates the reads: getUid
 * and getCurrentUser return 0 or null unless the stored result is valid.
 */
package com.quavatro.cyvozo.mechanism.user;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.guava.ObjectWrapper;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.common.R;
import com.quavatro.cyvozo.common.helper.JsonCacheUtils;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.entity.account.LoginTypeModel;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.login.LoginService;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import rx.functions.Action1;

public class UserManager implements LoginProvider, UserSession {

    private static final String TAG = UserManager.class.getSimpleName();

    /**
     * Eager singleton, created when the class is loaded, so getInstance needs no locking.
     */
    private static final UserManager INSTANCE = new UserManager();

    public static UserManager getInstance() {
        return INSTANCE;
    }

    /**
     * Each notifier adapts one lifecycle callback to Action1, so notifyWatchers can run the same
     * snapshot loop for any event.
     */
    private static final Action1<UserWatcher> BEFORE_LOGIN_NOTIFIER = new Action1<UserWatcher>() {
        @Override
        public void call(UserWatcher o) {
            notifyWatcher(o);
        }

        public void notifyWatcher(UserWatcher o) {
            o.beforeLogin();
        }
    };

    private static final Action1<UserWatcher> AFTER_LOGIN_NOTIFIER = new Action1<UserWatcher>() {
        @Override
        public void call(UserWatcher o) {
            notifyWatcher(o);
        }

        public void notifyWatcher(UserWatcher o) {
            o.afterLogin();
        }
    };

    private static final Action1<UserWatcher> BEFORE_LOGOUT_NOTIFIER = new Action1<UserWatcher>() {
        @Override
        public void call(UserWatcher o) {
            notifyWatcher(o);
        }

        public void notifyWatcher(UserWatcher o) {
            o.beforeLogout();
        }
    };

    private static final Action1<UserWatcher> AFTER_LOGOUT_NOTIFIER = new Action1<UserWatcher>() {
        @Override
        public void call(UserWatcher o) {
            notifyWatcher(o);
        }

        public void notifyWatcher(UserWatcher o) {
            o.afterLogout();
        }
    };


    /**
     * LinkedHashSet keeps registration order, so watchers are called in the order they were added,
     * and an element equal to one already present is not added twice.
     */
    private final Set<UserWatcher> watchers = new LinkedHashSet<>();

    private final UserModelStore userCache = new UserModelStore();

    private final LoginResultStore loginResultCache = new LoginResultStore();

    private final LoginTypeStore loginTypeCache = new LoginTypeStore();

    private UserManager() {

    }

    /**
     * Returns true at once when logged in. Otherwise it shows a toast, posts opening of the login
     * page to the main looper 300 ms later, and returns false immediately, before the page opens.
     */
    public boolean requireLogin(final Context context) {
        if (!isLoggedIn()) {
            ToastUtils.show(ResourceUtils.getString(R.string.login_more_fun));
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    ServiceCenter.get(LoginService.class).openLoginPage(context);
                }
            }, 300L);
            return false;
        }
        return true;
    }

    @Override
    public synchronized void addWatcher(@NonNull UserWatcher watcher) {
        // Watchers are stored as ObjectWrapper.wrap(watcher); removeWatcher wraps the same way, so
        // the set lookup compares like with like.
        watchers.add(ObjectWrapper.wrap(watcher));
    }

    public synchronized void removeWatcher(@NonNull UserWatcher watcher) {
        watchers.remove(ObjectWrapper.wrap(watcher));
    }

    /**
     * The set is copied under the lock and the watchers are called without it, so a callback may
     * add or remove watchers without disturbing the loop.
     */
    private void notifyWatchers(Action1<UserWatcher> consumer) {
        final List<UserWatcher> snapshot;
        synchronized (this) {
            snapshot = new ArrayList<>(this.watchers);
        }
        for (UserWatcher watcher : snapshot) {
            consumer.call(watcher);
        }
    }

    @Deprecated
    public boolean isLoggedIn() {
        synchronized (this) {
            // Validity of the stored result; the first call after start may load it from the JSON
            // cache.
            return isValidLogin(getLoginResult());
        }
    }

    /**
     * onLogin 提示登录成功并记录登陆信息
     */
    public boolean onLogin(@NonNull LoginResultModel loginResult) {
        // A result with uid 0 or an empty session logs a stack trace and returns false, and no
        // watcher is told anything.
        if (!isValidLogin(loginResult)) {
            Logger.errorThrowable(new RuntimeException("TRACE"), "", new Object[]{});
            return false;
        }
        this.notifyWatchers(BEFORE_LOGIN_NOTIFIER);
        synchronized (this) {

            // Read before save, so this is still the previous account's uid, or 0 if nobody was
            // logged in.
            final int lastUid = getUid();
            // 切号时清除之前登录过的账号
            if (isValidUid(lastUid) && loginResult.uid != lastUid) {
                // Example: the previous uid is 42 and the new one is 7, so the cached profile of
                // 42 is dropped; logging in again as 42 keeps it.
                this.userCache.clear(lastUid);
            }

            this.loginResultCache.save(loginResult);
        }
        this.notifyWatchers(AFTER_LOGIN_NOTIFIER);

        return true;
    }

    /**
     * 注销
     */
    public void logout() {

        // When not logged in, logout does nothing and sends no watcher events.
        if (this.isLoggedIn()) {
            this.notifyWatchers(BEFORE_LOGOUT_NOTIFIER);
            synchronized (this) {
                // The uid must be read before loginResultCache.clear(); after that getUid returns
                // 0, and userCache.clear(0) would skip deleting the stored profile.
                final int lastUid = this.getUid();
                this.userCache.clear(lastUid);
                this.loginResultCache.clear();
            }
            this.notifyWatchers(AFTER_LOGOUT_NOTIFIER);
        }

    }

    /**
     * 缓存数据到本地
     */
    public boolean updateUser(@Nullable UserModel model) {
        // A null model means "remove the current user's profile" rather than an error.
        if (model == null) {
            return this.clearUser();
        } else {
            return this.doUpdateUser(model);
        }

    }

    private boolean doUpdateUser(UserModel userInfo) {
        if (!this.isLoggedIn()) {
            Logger.warn("非登陆状态，不能更新用户信息， model: %s", userInfo);
            return false;
        }
        // A model with id 0 is rejected without any notification.
        if (!this.isValidUser(userInfo)) {
            return false;
        }

        if (userInfo.id == getUid()) {
            // Watchers get (old, new) before the model is stored, so during the callback
            // getCurrentUser still returns the old profile.
            this.notifyUserUpdated(userInfo, getCurrentUser());
        }

        synchronized (this) {
            final int uid = getUid();

            // The id is checked again under the lock; a model whose id differs from the logged-in
            // uid is logged and not saved.
            if (userInfo.id != uid) {
                Logger.error("要更新的UserModel: %s 和 LoginResult: %s  id 不匹配", userInfo, this.getLoginResult());
                return false;
            }
            this.userCache.save(uid, userInfo);
        }

        return true;
    }

    /**
     * Notifies watchers with a null latest model, then deletes the stored profile of that user. It
     * returns true even when there was no current user.
     */
    private boolean clearUser() {
        final UserModel userInfo = getCurrentUser();
        this.notifyUserUpdated(null, userInfo);
        synchronized (this) {
            if (userInfo != null) {
                this.userCache.clear(userInfo.id);
            }
        }
        return true;
    }

    /**
     * The parameters are (latest, old), but watchers receive them in the order (old, latest).
     */
    private void notifyUserUpdated(@Nullable UserModel latestUser, UserModel oldUser) {
        final List<UserWatcher> snapshot;
        synchronized (this) {
            snapshot = new ArrayList<>(this.watchers);
        }
        for (UserWatcher watcher : snapshot) {
            watcher.onUserModelUpdated(oldUser, latestUser);
        }
    }

    public boolean isValidUser(@Nullable UserModel userInfo) {
        // Id 0 marks "no user".
        return userInfo != null && userInfo.id != 0;
    }

    public boolean isValidLogin(@Nullable LoginResultModel loginResult) {
        // Example: uid 5 with session "" is invalid, and so is uid 0 with any session.
        return loginResult != null && isValidUid(loginResult.uid) && !TextUtils.isEmpty(loginResult.session);
    }

    public boolean isValidUid(int uid) {
        return uid != 0;
    }


    @Override
    public int getUid() {
        // Nested locking through isLoggedIn is fine because Java monitors are reentrant. The
        // result is 0 whenever the stored login is invalid.
        synchronized (this) {
            int uid = 0;
            if (isLoggedIn()) {
                LoginResultModel loginResult = getLoginResult();
                uid = loginResult != null ? loginResult.uid : uid;
            }
            return uid;
        }
    }

    @Nullable
    public UserModel getCurrentUser() {
        synchronized (this) {
            // userCache.get may read from disk when its in-memory copy belongs to another uid.
            return !this.isLoggedIn() ? null : userCache.get(this.getUid());
        }
    }

    @Override
    @Nullable
    public LoginResultModel getLoginResult() {
        synchronized (this) {
            return loginResultCache.get();
        }
    }

    public String getSession() {
        String session = "";
        // Returns "" rather than null when not logged in.
        if (this.isLoggedIn()) {
            final LoginResultModel loginResult = this.getLoginResult();
            session = loginResult == null ? "" : loginResult.session;
        }
        return session;
    }

    @Nullable
    public LoginTypeModel getLoginType() {
        synchronized (this) {
            return loginTypeCache.get();
        }
    }

    @Nullable
    public void setLoginType(LoginTypeModel loginTypeModel) {
        synchronized (this) {
            loginTypeCache.save(loginTypeModel);
        }
    }

    /**
     * Keeps at most one UserModel in memory, keyed on disk by uid.
     */
    private static class UserModelStore {
        private volatile UserModel userModel;

        @Nullable
        UserModel get(int uid) {
            // Example: the cached model has id 42 and uid 7 is asked for, so the entry for 7 is
            // loaded. A load that throws is ignored.
            if (this.userModel == null || this.userModel.id != uid) {
                try {
                    this.userModel = (UserModel) JsonCacheUtils.get(this.getKey(uid), UserModel.class);
                } catch (Exception ignored) {
                }
            }
            return this.userModel;
        }

        void clear(int lastUid) {
            this.userModel = null;
            // Uid 0 has no disk entry, so only the memory copy is dropped.
            if (lastUid != 0) {
                JsonCacheUtils.remove(this.getKey(lastUid));
            }
        }

        void save(int uid, UserModel userModel) {
            this.userModel = userModel;
            JsonCacheUtils.put(this.getKey(uid), userModel);
        }

        private String getKey(int uid) {
            return JsonCacheUtils.getUserKey(uid);
        }
    }

    private static class LoginTypeStore {
        private volatile LoginTypeModel loginType;

        /**
         * Loads from the cache only while nothing is held in memory; a failed load leaves null,
         * and the next call tries again.
         */
        LoginTypeModel get() {
            if (this.loginType == null) {
                try {
                    this.loginType = (LoginTypeModel) JsonCacheUtils.get(this.getKey(), LoginTypeModel.class);
                } catch (Exception ignored) {
                }
            }
            return this.loginType;
        }

        private String getKey() {
            return JsonCacheUtils.getLoginTypeKey();
        }

        void save(@NonNull LoginTypeModel loginType) {
            // The comparison is by reference: saving the same instance again skips the disk write,
            // while an equal but distinct object is still written.
            if (this.loginType == null || this.loginType != loginType) {
                this.loginType = loginType;
                JsonCacheUtils.put(this.getKey(), loginType);
            }
        }
    }

    private static class LoginResultStore {
        private volatile LoginResultModel loginResult;

        /**
         * Checks the regular login entry first and falls back to the visitor entry only when the
         * first is absent.
         */
        LoginResultModel get() {

            if (this.loginResult == null) {

                try {
                    this.loginResult = (LoginResultModel) JsonCacheUtils.get(JsonCacheUtils.getLoginKey(), LoginResultModel.class);

                    if (this.loginResult == null) {
                        this.loginResult = (LoginResultModel) JsonCacheUtils.get(this.getVisitorKey(), LoginResultModel.class);
                    }
                } catch (Exception ignored) {
                }
            }
            return this.loginResult;
        }

        private String getVisitorKey() {
            return JsonCacheUtils.getVisitorKey();
        }

        void save(@NonNull LoginResultModel loginResult) {
            if (this.loginResult == null || this.loginResult != loginResult) {
                this.loginResult = loginResult;

                // A visitor login removes any regular entry. A regular login writes only its own
                // key and leaves a visitor entry in place, but get reads the regular key first, so
                // the regular login still wins.
                if (loginResult.isVisitor) {
                    JsonCacheUtils.put(this.getVisitorKey(), loginResult); // 游客登录
                    JsonCacheUtils.remove(JsonCacheUtils.getLoginKey());
                } else {
                    JsonCacheUtils.put(JsonCacheUtils.getLoginKey(), loginResult); // 正常登录
                }
            }
        }

        /**
         * Both entries are removed, so after logout get finds nothing on disk.
         */
        void clear() {
            this.loginResult = null;
            JsonCacheUtils.remove(this.getVisitorKey());
            JsonCacheUtils.remove(JsonCacheUtils.getLoginKey());
        }
    }

    public boolean isVisitor() {
        // Returns true also when there is no login result at all.
        return getLoginResult() == null || getLoginResult().isVisitor;
    }

    /**
     * A room's follow hints are for signed-in users: a visitor gets none.
     */
    public boolean isFollowHintDisabled() {
        return isVisitor();
    }

    // ---- the same calls under the names other classes use ----

    public static UserManager ins() {
        return getInstance();
    }

    public boolean isLogin() {
        return isLoggedIn();
    }

    @Nullable
    public UserModel getUser() {
        return getCurrentUser();
    }

    @Nullable
    public LoginResultModel getLoginInfo() {
        return getLoginResult();
    }

    /**
     * Goes through onLogin, so the result is validated, watchers are notified, and false is
     * returned for an invalid result.
     */
    public boolean setLoginResult(@NonNull LoginResultModel loginResult) {
        return onLogin(loginResult);
    }

    public boolean checkLogin(Context context) {
        return requireLogin(context);
    }
}
