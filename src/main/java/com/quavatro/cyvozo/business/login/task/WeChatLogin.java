package com.quavatro.cyvozo.business.login.task;

import android.os.Handler;

import com.quavatro.cyvozo.business.user.account.model.UserInfoCtrl;
import com.quavatro.cyvozo.mechanism.location.LocationUtils;
import com.quavatro.cyvozo.mechanism.thirdpart.weixin.bean.WxUserInfo;

public class WeChatLogin extends ThirdPartyLoginBase {
    private WxUserInfo wxUserInfo = null;
    private Handler handler = new Handler();

    public void setWxUserInfo(WxUserInfo userInfo) {
        this.wxUserInfo = userInfo;
    }

    @Override
    protected void fetchThirdPartyInfo() {
        nickname = wxUserInfo.nickname;
        gender = 3;
        if (1 == wxUserInfo.sex) {
            gender = 1;
        } else if (2 == wxUserInfo.sex) {
            gender = 0;
        }
        headImageUrl = wxUserInfo.headimgurl;
        status = 0;
        signature = "";
        description = "";

        final String location = LocationUtils.getLocationCity();
        handler.post(new Runnable() {
            @Override
            public void run() {
                UserInfoCtrl.getImpl().updateUserInfo(updateListener, nickname, gender,
                        headImageUrl, status, signature, location, description).subscribe();
            }
        });
    }
}
