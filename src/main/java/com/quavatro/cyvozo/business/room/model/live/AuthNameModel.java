package com.quavatro.cyvozo.business.room.model.live;

import com.cyvozo.gift.giftwall.delegate.model.manager.GiftWallManager;
import com.quavatro.cyvozo.mechanism.event.ReservedEventB;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.URLBuilder;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.router.RouterHolder;

import de.greenrobot.event.EventBus;

public class AuthNameModel {
    private static volatile String authState;

    static {
        EventBus.getDefault().register(new AuthEventListener());
        authState = "0";
    }

    static class AuthEventListener {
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

    @URLBuilder.RequestConfig(name = "USER_AUTH_INFO", cacheable = true, builder = InkeDefaultURLBuilder.class)
    private static class AuthInfoParam extends ParamEntity {
    }
}
