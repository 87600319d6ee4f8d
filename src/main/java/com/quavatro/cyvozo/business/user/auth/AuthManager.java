/*
 * Keeps a per-user cached flag saying whether the logged-in user is authed, and fetches it from
 * the server when the flag is unset. The single instance is created lazily with double-checked
 * locking on a volatile field. Its constructor calls reload, which opens the local store keyed by
 * the current uid. After the user changes, refresh must run so the check uses the new user's
 * store.
 */
package com.quavatro.cyvozo.business.user.auth;

import com.quavatro.cyvozo.base.utils.cache.LocalCacheFactory;
import com.quavatro.cyvozo.business.room.model.live.AuthNameModel;
import com.quavatro.cyvozo.business.user.account.entity.AuthInfoModel;
import com.quavatro.cyvozo.mechanism.servicecenter.user.RelationListener;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.BaseHttpResponse;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

public class AuthManager implements RelationListener {

    private static volatile AuthManager instance;

    private AuthManager() {
        reload();
    }

    public void reload() {
        userId = UserManager.getInstance().getUid();
        // The store key is the uid as a string, so each uid gets its own cache.
        userKey = "" + UserManager.getInstance().getUid();
        authStore = LocalCacheFactory.create(userKey, false);
    }

    public void refresh() {
        reload();
        checkAuthIfNeed2();
    }

    public static AuthManager getInstance() {
        if (instance == null) {
            synchronized (AuthManager.class) {
                if (instance == null) {
                    instance = new AuthManager();
                }
            }
        }

        return instance;
    }

    private HttpCallback authCallback = new HttpCallback() {
        @Override
        public void onSuccess(BaseHttpResponse rsp) {
            handleAuthResponse((ObjectResponse<AuthInfoModel>) rsp);
        }


        @Override
        public void onFail(int code, String msg) {
        }

        // A null response or null data leaves the flag unchanged. Otherwise the flag becomes
        // infoModel.data.isAuth(), or false when that data is null.
        public void handleAuthResponse(ObjectResponse<AuthInfoModel> rsp) {
            if (rsp == null || rsp.getData() == null) {
                return;
            }

            AuthInfoModel infoModel = rsp.getData();
            if (infoModel.data != null && infoModel.data.isAuth()) {
                authStore.setAuthed(true);
            } else {
                authStore.setAuthed(false);
            }
        }
    };

    /**
     * Requests auth info only when the cached flag is false and a user is logged in.
     */
    public void checkAuthIfNeed2() {
        if (!authStore.isAuthed()) {
            if (UserManager.getInstance().isLogin()) {
                AuthNameModel.fetchAuthInfo(authCallback).subscribe(new
                        DefaultSubscriber("UserAuthManager checkAuthIfNeed()"));
            }
        }
    }


    public boolean isAuth() {
        return authStore.isAuthed();
    }

    /**
     * Does nothing when no user is logged in.
     */
    public void markAuthed() {
        if (UserManager.getInstance().isLogin()) {
            authStore.setAuthed(true);
        }
    }

    private String userKey;
    private int userId; //login user
    private LocalCacheFactory.Store authStore;
}
