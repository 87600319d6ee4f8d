/*
 * Connects the login dialog's view callback to LoginModel. A WeChat login reports success, phone
 * verification or an error to the view and tracks the outcome. A live recommendation opens the
 * first live or none.
 */
package com.quavatro.cyvozo.business.login.presenter;

import com.quavatro.cyvozo.business.login.ui.dialog.LoginDialog;
import com.quavatro.cyvozo.base.utils.collect.CollectionUtils;
import com.quavatro.cyvozo.business.login.entity.LiveRecommendResultModel;
import com.quavatro.cyvozo.business.login.model.LoginModel;
import com.quavatro.cyvozo.business.login.model.WxLoginParam;
import com.quavatro.cyvozo.business.login.ui.dialog.LoginDialogActivity;
import com.quavatro.cyvozo.business.login.ui.view.LoginDialogCallback;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.mechanism.http.HttpCallback;
import com.quavatro.cyvozo.mechanism.log.LoginTracker;

public class LoginPresenter {
    private LoginDialogCallback view;

    public LoginPresenter(LoginDialogCallback view) {
        this.view = view;
    }

    public void loginWithWeixin(String platForm, String code, String secret) {
        LoginModel.loginWithWechat(new WxLoginParam(platForm, code, secret), new HttpCallback<LoginResultModel>() {

            @Override
            public void onStart() {
            }

            @Override
            public void onResult(LoginResultModel result, int tag) {
                if (result != null && result.isSuccess()) {
                    view.onWxLoginSuccess(result);
                    // first_login maps to 1 or 0 for the tracker. The login group from LoginDialog
                    // goes both to the tracker as text and to the red-packet notice.
                    int isFirst = result.first_login ? 1 : 0;
                    LoginTracker.trackLoginResultWithGroup("weixin", isFirst, 0, null, LoginDialogActivity.loginFrom, String.valueOf(LoginDialog.getLoginGroup()));
                    LoginModel.sendRedpacketCashNotice(LoginDialog.getLoginGroup());
                } else {
                    // msg stays "" when the result itself is null, as after a stream error with
                    // tag -1.
                    String msg = "";
                    if (result != null) {
                        msg = result.error_msg;
                    }
                    LoginTracker.trackLoginResultWithFrom("weixin", 0, tag, msg, LoginDialogActivity.loginFrom);
                    // Error code 1403 goes to onNeedPhoneVerify instead of onLoginError, and the
                    // result passed along may be null.
                    if (tag == 1403) {
                        view.onNeedPhoneVerify(result);
                    } else {
                        view.onLoginError(tag, msg);
                    }
                }
            }
        });
    }

    public void loadLiveRecommend() {
        LoginModel.loadRecommendLive(new HttpCallback<LiveRecommendResultModel>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(LiveRecommendResultModel result, int tag) {
                if (result != null && result.isSuccess() && !CollectionUtils.isEmpty(result.lives)) {
                    // Only the first live of a non-empty list is used; otherwise onOpenLive
                    // receives a null LiveModel.
                    view.onOpenLive(result.lives.get(0));
                } else {
                    view.onOpenLive((LiveModel) null);
                }
            }
        });
    }
}
