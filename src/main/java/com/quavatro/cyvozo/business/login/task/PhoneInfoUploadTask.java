/*
 * Runs after a login and loads the logged-in user's info by the uid held in UserManager. On
 * success it posts a ReservedEventG, updates UserManager, opens the register screen through the
 * resolved LoginService and finishes the activity it was given. On a failed fetch it compares the
 * stored login secret with an MD5 of the session and uid. Only on a match does it refresh follows,
 * post message 1001 and open the main screen.
 */
package com.quavatro.cyvozo.business.login.task;

import com.quavatro.cyvozo.network.http.response.BaseHttpResponse;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.quavatro.cyvozo.business.user.account.model.UserInfoCtrl;
import com.quavatro.cyvozo.business.user.entity.UserResultModel;
import com.quavatro.cyvozo.business.user.follow.model.manager.FollowRepository;
import com.quavatro.cyvozo.common.audio.Md5Utils;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.event.ReservedEventG;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.login.LoginService;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.BaseResponse;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

import de.greenrobot.event.EventBus;

/**
 * 登录后获取用户信息；获取失败时校验登录 secret 并进入主页
 */
public class PhoneInfoUploadTask {


    private Context context;
    private LoginResultModel loginResult;

    public PhoneInfoUploadTask(Context mContext, LoginResultModel loginResult) {
        context = mContext;
        this.loginResult = loginResult;
    }

    public void fetchUserInfo() {
        // Returns without a request, and without any callback, when no login result is held, the
        // user is not logged in, or the uid is 0.
        if (UserManager.getInstance().getLoginResult() == null
                || !UserManager.getInstance().isLoggedIn()
                || UserManager.getInstance().getLoginResult().uid == 0) {
            return;
        }

        // The Observable is subscribed with no observer of its own; userInfoCallback handles the
        // answer.
        UserInfoCtrl.getUserInfo(userInfoCallback, UserManager.getInstance().getLoginResult().uid).subscribe();
    }

    private HttpCallback<BeanResponse<UserResultModel>> userInfoCallback = new HttpCallback() {

        @Override
        public void onSuccess(BaseHttpResponse response) {
            handleUserInfo((BeanResponse<UserResultModel>) response);
        }

        public void handleUserInfo(BeanResponse<UserResultModel> rsp) {

            if (rsp == null || rsp.getData() == null) {
                return;
            }
            UserResultModel model = rsp.getData();

            // The event is posted and the user is updated before register launches the next
            // screen.
            EventBus.getDefault().post(new ReservedEventG());

            UserManager.getInstance().updateUser(model.user);
            // context must be an Activity: after register, the next line casts it and finishes it,
            // and the cast throws ClassCastException otherwise.
            ServiceCenter.resolve(LoginService.class).register(PhoneInfoUploadTask.this.context);
            ((Activity) PhoneInfoUploadTask.this.context).finish();

        }

        @Override
        public void onFail(int code, String msg) {
            PhoneInfoUploadTask.this.verifyLoginSecret();
        }
    };

    private void verifyLoginSecret() {
        // The expected secret is the MD5 of the session and uid, joined with '#' between fixed
        // markers. A null or empty secret, or any mismatch, ends here without any further step.
        String aString = "IKLOGIN#LOGIN_SALT_1#" + UserManager.getInstance().getSession()
                + "#" + UserManager.getInstance().getUid() + "#LOGIN_SALT_2";
        if (loginResult == null
                || TextUtils.isEmpty(loginResult.secret)
                || !loginResult.secret.equals(Md5Utils.md5OfString(aString))) {
            return;
        }
        FollowRepository.getInstance().refresh();
        MessageDispatcher.getInstance().postMessage(1001, 0, 0, null);
        if (context != null) {
            DMGT.openMainFromLogin(context);
        }

    }

}
