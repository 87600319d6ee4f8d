package com.quavatro.cyvozo.mechanism.servicecenter.login;

import android.app.Activity;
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

    /**
     * Opens the login screen.
     */
    default void openLoginPage(Context context) {
        loginWithAccount(context, "");
    }

    /**
     * Opens the phone binding screen; from names where it was opened.
     */
    default void openBindPhone(Context context, String from) {
        bindAccount(context, from);
    }

    /**
     * Opens the login screen; from names the place that asked.
     */
    default void openLoginFrom(Context context, String from) {
        loginWithAccount(context, from);
    }

    default void startLogin(Context context, String from) {
        loginWithAccount(context, from);
    }

    default void login(Context context, String from) {
        loginWithAccount(context, from);
    }

    default void openLoginWithPhone(Context context, String from) {
        loginWithPhone(context, from);
    }

    default void gotoLogin(Context context) {
        login(context);
    }

    default void openRegister(Context context) {
        register(context);
    }

    /**
     * Lets the user choose the country of a phone number; callback gets the choice.
     */
    void loginWithCallback(Activity activity, LoginCallback callback);

    /**
     * The file the camera writes the login's portrait picture into. The activity that asked keeps
     * it too (setImageCaptureUri) and reads the picture back from it; an implementation that
     * needs it as well overrides this.
     */
    default void handleLoginUri(Uri uri) {
    }
}
