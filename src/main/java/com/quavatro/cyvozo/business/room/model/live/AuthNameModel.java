/*
 * Tracks a real-name state string and reacts to two events. Loading the class registers a listener
 * on the default EventBus and sets the state to "0". Each RouterHolder or ReservedEventB event,
 * handled on the main thread, refreshes the gift wall and resets the state to "0". Two static
 * helpers fetch the auth info and open the auth web page.
 */
package com.quavatro.cyvozo.business.room.model.live;

import android.content.Context;

import com.cyvozo.gift.giftwall.delegate.model.manager.GiftWallManager;
import com.quavatro.cyvozo.business.user.account.entity.AuthInfoModel;
import com.quavatro.cyvozo.common.widget.webkit.InKeWebActivity;
import com.quavatro.cyvozo.mechanism.event.ReservedEventB;
import com.quavatro.cyvozo.mechanism.http.HttpRequests;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.mechanism.network.ConfigUrl;
import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebKitParam;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.builder.URLBuilder;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;
import com.quavatro.cyvozo.router.RouterHolder;

import de.greenrobot.event.EventBus;
import rx.Observable;

public class AuthNameModel {
    /**
     * Written only by the static block and refreshAuthState; volatile makes each write visible to
     * other threads.
     */
    private static volatile String authState;

    static {
        // Registration happens once, when the class is first initialized, so events posted before
        // any use of this class are not handled; nothing here unregisters the listener.
        EventBus.getDefault().register(new AuthEventListener());
        authState = "0";
    }

    static class AuthEventListener {
        /**
         * EventBus calls onEventMainThread methods on the main thread for events of the
         * parameter's type, and both handlers run the same refresh.
         */
        public void onEventMainThread(RouterHolder successEvent) {
            refreshAuthState();
        }

        public void onEventMainThread(ReservedEventB authSuccessEvent) {
            refreshAuthState();
        }

        private void refreshAuthState() {
            // 刷新认证状态
            int authReviewed = !"2".equals(authState) && !"1".equals(authState) ? 0 : 1;
            GiftWallManager.refresh();
            authState = "0";
        }
    }

    /**
     * The user's real-name state (USER_AUTH_INFO); the answer goes to the callback as well.
     */
    public static Observable<ObjectResponse<AuthInfoModel>> fetchAuthInfo(HttpCallback callback) {
        return HttpRequests.send(new AuthInfoParam(), new ObjectResponse<>(AuthInfoModel.class), callback, (byte) 0);
    }

    /**
     * Opens the real-name page (CERTIF_AUTH_PAGE), telling it where it was opened from.
     */
    public static void openAuthPage(Context context, String from) {
        // A null context opens nothing and gives no error.
        if (context != null) {
            // from is appended as the only query value, e.g. from "room" gives the page address
            // followed by ?from=room.
            InKeWebActivity.openLink(context, new WebKitParam(ConfigUrl.CERTIF_AUTH_PAGE.getUrl() + "?from=" + from));
        }
    }

    /**
     * Marked cacheable in its request config, unlike the page-opening path, which builds no
     * request.
     */
    @URLBuilder.RequestConfig(name = "USER_AUTH_INFO", cacheable = true, builder = InkeDefaultURLBuilder.class)
    private static class AuthInfoParam extends ParamEntity {
    }
}
