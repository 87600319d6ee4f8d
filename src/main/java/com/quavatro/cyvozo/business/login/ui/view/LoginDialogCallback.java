package com.quavatro.cyvozo.business.login.ui.view;

import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;

/**
 * What LoginPresenter tells the login page. The pages name the steps onLoginSuccess,
 * onLoginResponse and onEnterRoom; the defaults hand the presenter's calls to them.
 */
public interface LoginDialogCallback {

    default void onWxLoginSuccess(LoginResultModel result) {
        onLoginSuccess(result);
    }

    /** The account must verify its phone first (error 1403). */
    default void onNeedPhoneVerify(LoginResultModel result) {
        onLoginResponse(result);
    }

    default void onLoginError(int code, String message) {
    }

    /** The room to open after the first login; null when none was recommended. */
    default void onOpenLive(LiveModel liveModel) {
        onEnterRoom(liveModel);
    }

    default void onLoginSuccess(LoginResultModel data) {
    }

    default void onLoginResponse(LoginResultModel data) {
    }

    default void onEnterRoom(LiveModel liveModel) {
    }
}
