package com.quavatro.cyvozo.business.login.task;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.quavatro.cyvozo.business.user.account.model.UserInfoCtrl;
import com.quavatro.cyvozo.business.user.entity.UserResultModel;
import com.quavatro.cyvozo.business.user.follow.model.manager.FollowListLoader;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.event.StartSignal;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.login.LoginService;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

import de.greenrobot.event.EventBus;

public class PostLoginHandler {
    private Context context;
    private LoginResultModel loginResult;

    public PostLoginHandler(Context mContext, LoginResultModel model) {
        context = mContext;
        loginResult = model;
    }

    public void fetchUserInfo() {
        if (UserManager.getInstance().getLoginResult() == null || !UserManager.getInstance().isLoggedIn() ||
                UserManager.getInstance().getLoginResult().uid == 0)
            return;

        UserInfoCtrl.getUserInfo(userInfoListener, UserManager.getInstance().getLoginResult().uid).subscribe();
    }

    private void verifyLoginSecret() {
        String code = "IKLOGIN#LOGIN_SALT_PREFIX#" + UserManager.getInstance().getSession() + '#' + UserManager.getInstance().getUid() + "#LOGIN_SALT_SUFFIX";
        if (null != loginResult && (!TextUtils.isEmpty(loginResult.secret) && (loginResult.secret.equals(com.quavatro.cyvozo.common.helper.Md5Utils.md5OfString(code))))) {
            FollowListLoader.getInstance().refresh();
            MessageDispatcher.getInstance().dispatch(1001, 0, 0, null);
            if (this.context != null) {
                DMGT.openMainFromLogin(this.context);
            }
        }
    }

    private HttpCallback<BeanResponse<UserResultModel>> userInfoListener = new HttpCallback<BeanResponse<UserResultModel>>() {
        @Override
        public void onSuccess(BeanResponse<UserResultModel> rsp) {
            if (rsp == null || rsp.getData() == null) {
                return;
            }

            UserResultModel model = rsp.getData();

            EventBus.getDefault().post(new StartSignal());
            UserManager.getInstance().updateUser(model.user);
            ServiceCenter.get(LoginService.class).openRegister(context);
            ((Activity) context).finish();
        }

        @Override
        public void onFail(int code, String msg) {
            verifyLoginSecret();
        }
    };
}
