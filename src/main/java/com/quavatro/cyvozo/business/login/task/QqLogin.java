package com.quavatro.cyvozo.business.login.task;

import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.user.account.model.UserInfoCtrl;
import com.quavatro.cyvozo.mechanism.location.GeoLocation;
import com.quavatro.cyvozo.mechanism.location.LocationUtils;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class QqLogin extends ThirdPartyLoginBase {
    private Tencent tencent;

    public void setTencent(Tencent tencent) {
        this.tencent = tencent;
    }

    @Override
    protected void fetchThirdPartyInfo() {
        UserInfo mInfo = new UserInfo(ResourceUtils.getAppContext(), tencent.getQQToken());
        mInfo.getUserInfo(uiListener);
    }

    private IUiListener uiListener = new IUiListener() {
        @Override
        public void onError(UiError error) {
            onLoginError(-1);
        }

        @Override
        public void onCancel() {
            onLoginError(-1);
        }

        @Override
        public void onComplete(Object obj) {
            if (obj == null) {
                onLoginError(-1);
            } else {
                JSONObject j = (JSONObject) obj;
                int gender = 3;
                if ("男".equals(j.optString("gender"))) {
                    gender = 1;
                } else if ("女".equals(j.optString("gender"))) {
                    gender = 0;
                }

                String headImageUrl = j.optString("figureurl_qq_2");
                String nickname = j.optString("nickname");
                QqLogin.this.nickname = nickname;
                QqLogin.this.gender = gender;
                QqLogin.this.headImageUrl = headImageUrl;

                String location = GeoLocation.getInstance().city;
                UserInfoCtrl.getImpl().updateUserInfo(updateListener, nickname, gender, headImageUrl, status,
                        signature, LocationUtils.getLocationCity(), description).subscribe();
            }
        }
    };
}
