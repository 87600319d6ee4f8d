package com.quavatro.cyvozo.business.login.task;

import com.quavatro.cyvozo.business.user.account.model.UserInfoCtrl;
import com.quavatro.cyvozo.business.user.entity.UserResultModel;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.task.BackgroundTask;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

public class ThirdPartyLoginBase extends BackgroundTask {
    protected String nickname = null;
    protected int gender = 3;
    protected String headImageUrl = null;
    protected int status;
    protected String signature = null;
    protected String description = null;

    //修改完用户信息重新获取用户信息
    private void fetchUserInfo() {
        if (!UserManager.getInstance().isLoggedIn() || UserManager.getInstance().getUid() == 0)
            return;

        UserInfoCtrl.getUserInfo(userInfoListener, UserManager.getInstance().getUid()).subscribe();
    }

    protected void onLoginError(int code) {
    }

    @Override
    protected void runInBackground() {
        fetchThirdPartyInfo();
    }

    /**
     * Reads the user's name, gender and portrait from the third party and writes them to the
     * account; each sign-in's task fills it in.
     */
    protected void fetchThirdPartyInfo() {
    }

    private HttpCallback<BeanResponse<UserResultModel>> userInfoListener = new HttpCallback<BeanResponse<UserResultModel>>() {
        @Override
        public void onSuccess(BeanResponse<UserResultModel> rsp) {
            if (rsp == null || rsp.getData() == null) {
                return;
            }

            UserResultModel model = rsp.getData();
            UserManager.getInstance().updateUser(model.user);
        }

        @Override
        public void onFail(int code, String msg) {
        }
    };

    protected HttpCallback<BeanResponse<BaseModel>> updateListener = new HttpCallback<BeanResponse<BaseModel>>() {
        @Override
        public void onSuccess(BeanResponse<BaseModel> resp) {
            BaseModel model = resp.getData();
            if (model == null)
                return;

            if (model.dm_error != 0) {
                onLoginError(model.dm_error);
            } else {
                MessageDispatcher.getInstance().dispatch(50103, 0, 0, null);
                fetchUserInfo();
            }
        }

        @Override
        public void onFail(int code, String msg) {
            onLoginError(code);
        }
    };
}
