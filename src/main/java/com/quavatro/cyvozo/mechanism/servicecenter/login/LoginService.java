package com.quavatro.cyvozo.mechanism.servicecenter.login;

import android.content.Context;
import android.net.Uri;

import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.mechanism.servicecenter.login.model.LoginUserInfoBean;

/**
 * Entry points for login, registration, account binding and logout. accountType is passed through
 * as a plain string.
 */
public interface LoginService {
    void handleDeepLink(Uri data);

    void saveUserInfo(LoginUserInfoBean loginUserInfoBean);

    void logout();

    void onLoginSuccess(Context ctx, LoginResultModel model);

    void login(Context content);

    void register(Context context);

    void bindAccount(Context context, String accountType);

    void loginWithAccount(Context context, String accountType);

    void loginWithPhone(Context context, String phone);
}
