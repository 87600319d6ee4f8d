/*
 * Implements LoginService by turning each request into an activity launch, a dialog, or a call
 * into the login model and data layers; it keeps no fields of its own. Login, register and account
 * binding start MainActivity, PhoneInfoEditActivity or PhoneLoginActivity through
 * ActivityLauncher. onLoginSuccess hands the result to a PhoneInfoUploadTask, whose success path
 * calls back into register on the resolved service.
 */
package com.quavatro.cyvozo.business.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.quavatro.cyvozo.business.login.model.LoginModel;
import com.quavatro.cyvozo.business.login.model.manager.LoginDataManager;
import com.quavatro.cyvozo.business.login.task.PhoneInfoUploadTask;
import com.quavatro.cyvozo.business.login.ui.PhoneInfoEditActivity;
import com.quavatro.cyvozo.business.login.ui.PhoneLoginActivity;
import com.quavatro.cyvozo.business.login.ui.dialog.LoginDialogActivity;
import com.quavatro.cyvozo.business.login.ui.dialog.country.ChooseCountryDialog;
import com.quavatro.cyvozo.business.main.ui.MainActivity;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.mechanism.launcher.ActivityLauncher;
import com.quavatro.cyvozo.mechanism.servicecenter.login.LoginCallback;
import com.quavatro.cyvozo.mechanism.servicecenter.login.LoginService;
import com.quavatro.cyvozo.mechanism.servicecenter.login.model.LoginUserInfoBean;

public class LoginServiceImpl implements LoginService {

    public LoginServiceImpl() {
    }

    @Override
    public void login(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // The extra "from_login" set to true tells MainActivity that this start comes from login.
        intent.putExtra("from_login", true);
        ActivityLauncher.launch(context, intent);
    }

    @Override
    public void loginWithAccount(Context context, String mFrom) {
        LoginDialogActivity.start(context, mFrom);
    }

    @Override
    public void loginWithPhone(Context context, String mFrom) {
        // Unlike loginWithAccount, this goes through LoginDialogActivity.startClearTask.
        LoginDialogActivity.startClearTask(context, mFrom);
    }

    @Override
    public void handleDeepLink(Uri uri) {
        // The uri is kept in a static field of PhoneInfoEditActivity, so it is shared across
        // instances and replaced by the next deep link.
        PhoneInfoEditActivity.photoUri = uri;
    }

    @Override
    public void register(Context context) {
        Intent i = new Intent(context, PhoneInfoEditActivity.class);
        ActivityLauncher.launch(context, i);
    }

    @Override
    public void bindAccount(Context context, String fromLogin) {
        Intent i = new Intent(context, PhoneLoginActivity.class);
        // The caller's string is passed through unchanged under the key "FROM_PHONE_LOGIN".
        i.putExtra("FROM_PHONE_LOGIN", fromLogin);
        ActivityLauncher.launch(context, i);
    }

    @Override
    public void logout() {
        // Logout here only marks the first-in-short-play flag in LoginDataManager and calls
        // nothing else.
        LoginDataManager.getInstance().markFirstInShortPlay();
    }

    @Override
    public void onLoginSuccess(Context mContext, LoginResultModel loginResult) {
        // A new task is made per successful login. The uid it fetches comes from
        // UserManager, and loginResult is used only for the secret check after a failed
        // fetch.
        PhoneInfoUploadTask mPhoneInfoUploadTask = new PhoneInfoUploadTask(mContext, loginResult);
        mPhoneInfoUploadTask.fetchUserInfo();
    }

    @Override
    public void loginWithCallback(Activity activity, LoginCallback callback) {
        // The country of a phone number: the choice goes to the callback.
        ChooseCountryDialog dialog = new ChooseCountryDialog(activity);
        dialog.setOnCountryChosenListener(callback::onLoginResult);
        dialog.show();
    }

    @Override
    public void saveUserInfo(LoginUserInfoBean loginUserInfoBean) {
        // LoginModel.saveUserInfo stores the bean as JSON under "user_info".
        LoginModel.saveUserInfo(loginUserInfoBean);
    }
}
