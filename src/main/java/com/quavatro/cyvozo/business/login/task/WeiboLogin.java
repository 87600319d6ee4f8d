package com.quavatro.cyvozo.business.login.task;

import android.text.TextUtils;

import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.user.account.model.UserInfoCtrl;
import com.quavatro.cyvozo.mechanism.location.GeoLocation;
import com.quavatro.cyvozo.mechanism.location.LocationUtils;
import com.quavatro.cyvozo.mechanism.thirdpart.sinaweibo.SinaWeiboManager;
import com.quavatro.cyvozo.mechanism.thirdpart.sinaweibo.WeiboTokenStore;
import com.quavatro.cyvozo.mechanism.thirdpart.sinaweibo.WeiboUser;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

public class WeiboLogin extends ThirdPartyLoginBase {

    @Override
    protected void fetchThirdPartyInfo() {
        Oauth2AccessToken accessToken = WeiboTokenStore.read(ResourceUtils.getAppContext());
        long uid;

        if(TextUtils.isEmpty(accessToken.getUid())) {
            uid = 0;
        } else {
            uid = Long.parseLong(accessToken.getUid());
        }

        SinaWeiboManager.getInstance().requestUserInfo(ResourceUtils.getAppContext(), uid, requestListener);
    }

    private RequestListener requestListener = new RequestListener() {
        @Override
        public void onComplete(String response) {
            if (!TextUtils.isEmpty(response)) {
                WeiboUser user = WeiboUser.parse(response);
                if (user == null) {
                    onLoginError(-1);
                    return;
                }
                int gender = 3;
                if ("m".equals(user.gender)) {
                    gender = 1;
                } else if ("f".equals(user.gender)) {
                    gender = 0;
                }

                String nickname = user.nickname;
                String headImageUrl = user.avatarUrl;
                int status = user.verified ? 1 : 0;
                String signature = user.signature;
                String description = user.description;
                WeiboLogin.this.nickname = nickname;
                WeiboLogin.this.gender = gender;
                WeiboLogin.this.headImageUrl = headImageUrl;
                WeiboLogin.this.status = status;
                WeiboLogin.this.signature = signature;
                WeiboLogin.this.description = description;

                String location = GeoLocation.getInstance().city;
                UserInfoCtrl.getImpl().updateUserInfo(updateListener, nickname, gender,
                        headImageUrl, status, signature, LocationUtils.getLocationCity(), description).subscribe();
            } else {
                onLoginError(-1);
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            onLoginError(-1);
        }
    };
}
