/*
 * Callback contract that reports a login attempt's failure code and message, login success, or
 * account-binding success.
 */
package com.quavatro.cyvozo.business.login.ui.view;

import com.quavatro.cyvozo.entity.account.LoginResultModel;

public interface LoginResultListener {
    void onLoginError(int errCode, String message);

    void onLoginSuccess(LoginResultModel user);

    void onBindSuccess(LoginResultModel bindResult);
}
