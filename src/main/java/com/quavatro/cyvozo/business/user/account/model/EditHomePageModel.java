/*
 * Sends the user's profile edits and the info request through UserInfoCtrl and reports the results
 * to the view reached through the presenter. The nickname update carries updateNickCallback, which
 * updates the stored user or turns error codes into nickname texts or toasts. The profession and
 * description updates use a form with no callback. The update methods subscribe themselves, while
 * getUserInfo returns its observable for the caller to subscribe, and userInfoCallback fills the
 * view once it does. getView returns null whenever the presenter or its view is gone, and each use
 * checks for that.
 */
package com.quavatro.cyvozo.business.user.account.model;

import android.text.TextUtils;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog2.ToastUtil;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.business.user.account.entity.UserModifyResult;
import com.quavatro.cyvozo.business.user.account.presenter.EditHomePagePresenter;
import com.quavatro.cyvozo.business.user.account.ui.UserProfileView;
import com.quavatro.cyvozo.business.user.entity.UserResultModel;
import com.quavatro.cyvozo.common.audio.StringUtils;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.link.ErrorMessages;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

import rx.Observable;

/**
 * The edit page's model as this version has it: the user's info and the nick, profession and
 * description updates (IEditHomePageModel describes a fuller model that this version does not have).
 */
public class EditHomePageModel {

    private static final String TAG = "a";
    private EditHomePagePresenter mPresenter;
    private UserModel mUser = null;

    public EditHomePageModel(EditHomePagePresenter mPresenter) {
        this.mPresenter = mPresenter;
    }

    public void updateUserNickName(String nick_name) {
        // Only the nick position carries a value; every other argument is -1 or null.
        UserInfoCtrl.updateUserProfile(updateNickCallback, nick_name, -1, null, -1, null, null, null, null, null, null).subscribe();
    }

    public void updateUserProfession(String profession) {
        // This form takes no callback, so neither success nor failure of the profession update
        // reaches the view or a toast; the description update below behaves the same way.
        UserInfoCtrl.updateUserProfile(null, -1, profession, -1, null, null, null, null, null, null).subscribe();
    }
    public void updateUserDescription(String description) {
        UserInfoCtrl.updateUserProfile(null, -1, null, -1, null, null, description, null, null, null).subscribe();
    }

    public Observable<BeanResponse<UserResultModel>> getUserInfo() {
        // Nothing is sent until the returned observable is subscribed; userInfoCallback then
        // receives the result.
        return UserInfoCtrl.getUserInfo(userInfoCallback, UserManager.getInstance().getUid());
    }

    private HttpCallback<BeanResponse<UserResultModel>> userInfoCallback = new HttpCallback<BeanResponse<UserResultModel>>() {

        @Override
        public void onSuccess(BeanResponse<UserResultModel> rsp) {
            // The view is filled only when the response, its data and the user are all present;
            // failures are dropped silently in onFail.
            if (rsp != null && rsp.getData() != null && rsp.getData().user != null) {
                UserResultModel model = rsp.getData();
                if (getView() != null) {
                    getView().setData(model.user);
                }
            }
        }

        @Override
        public void onFail(int errorCode, String error) {
        }
    };

    private HttpCallback<BeanResponse<UserModifyResult>> updateNickCallback = new HttpCallback<BeanResponse<UserModifyResult>>() {

        @Override
        public void onSuccess(BeanResponse<UserModifyResult> rsp) {
            // A missing response or missing data both end in the generic failure toast without
            // touching the stored user.
            if (rsp == null) {
                ToastUtil.show(AppContexts.getString4(R.string.operation_failure));
                return;
            }

            UserModifyResult model = rsp.getData();
            if (model == null) {
                ToastUtil.show(AppContexts.getString4(R.string.operation_failure));
                return;
            }

            if (model.getUser() != null) {
                UserManager.getInstance().updateUser(model.getUser());
            }

            // Message 50103 is posted with 1 and 0 whenever data came back, whether or not it held
            // a user.
            MessageDispatcher.getInstance().postMessage(50103, 1, 0, null);
        }

        @Override
        public void onFail(int errorCode, String error) {

            // Codes 403, 982, 1401 and 1405 show a text in the nickname field, with 1405 using the
            // server's own text; 606 asks the view for the nick status and toasts the server text.
            switch (errorCode) {
                //昵称不含有效字符
                case 403:
                    if (getView() != null) {
                        getView().setNickname(AppContexts.getString4(R.string.userhome_nickname_format_error));
                    }
                    break;
                case 982:
                    if (getView() != null) {
                        getView().setNickname(AppContexts.getString4(R.string.userhome_input_maxcount_tip3));
                    }
                    break;
                case 1401:
                    if (getView() != null) {
                        getView().setNickname(AppContexts.getString4(R.string.userhome_nickname_exists));
                    }
                    break;
                case 606:
                    if (getView() != null) {
                        getView().getNickStatus();
                    }
                    ToastUtil.show(error);
                    break;
                case 1405:
                    if (getView() != null) {
                        getView().setNickname(error);
                    }
                    break;
                default:
                    // The fallback order is the server text, then ErrorMessages for the code, then
                    // the generic failure string. For example, code 500 with empty text and no
                    // known message toasts operation_failure.
                    if (TextUtils.isEmpty(error)) {
                        error = ErrorMessages.getErrorMessage(errorCode);
                        if (StringUtils.isBlank(error)) {
                            error = AppContexts.getString4(R.string.operation_failure);
                        }
                    }
                    ToastUtil.show(error);
                    break;
            }
        }
    };

    public UserModel getUser() {
        return mUser;
    }

    private UserProfileView getView() {
        return (mPresenter != null && mPresenter.getView() != null) ? mPresenter.getView() : null;
    }
}
