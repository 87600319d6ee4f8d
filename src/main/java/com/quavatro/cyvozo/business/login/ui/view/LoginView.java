package com.quavatro.cyvozo.business.login.ui.view;

import com.quavatro.cyvozo.entity.account.LoginResultModel;

/**
 * The login dialog page, as LoginPresenter sees it: a WeChat login ends in onLoginResult, an
 * account that must verify its phone goes to gotoPhoneVerify, a failure to showLoginError.
 */
public interface LoginView extends LoginDialogCallback {

    void onLoginResult(LoginResultModel model);

    void showLoginError(int errCode, String message);

    void gotoPhoneVerify(LoginResultModel model);

    @Override
    default void onWxLoginSuccess(LoginResultModel result) {
        onLoginResult(result);
    }

    @Override
    default void onNeedPhoneVerify(LoginResultModel result) {
        gotoPhoneVerify(result);
    }

    @Override
    default void onLoginError(int code, String message) {
        showLoginError(code, message);
    }
}
