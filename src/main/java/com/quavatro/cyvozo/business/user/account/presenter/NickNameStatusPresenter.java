/*
 * Checks the nickname status through UserInfo and forwards the outcome to a NickNameView. A
 * successful status goes to onNickNameStatus, and a failure calls hasData.
 */
package com.quavatro.cyvozo.business.user.account.presenter;

import com.quavatro.cyvozo.business.user.account.model.UserInfo;
import com.quavatro.cyvozo.business.user.account.ui.view.NickNameView;
import com.quavatro.cyvozo.business.user.entity.NickNameStatusModel;

public class NickNameStatusPresenter {

    private static final String TAG = NickNameStatusPresenter.class.getSimpleName();

    /**
     * Held by a strong reference and called by the listener without a null check, so the view
     * passed to the constructor must not be null.
     */
    public NickNameView view;

    public UserInfo userInfo;

    public NickNameStatusPresenter(NickNameView mUserNickStatusView) {
        userInfo = new UserInfo();
        view = mUserNickStatusView;
    }

    public void checkNickName() {
        userInfo.getNickNameStatus(statusListener);
    }

    private UserInfo.NickNameStatusListener statusListener = new UserInfo.NickNameStatusListener() {
        @Override
        public void onStatusSuccess(NickNameStatusModel nickNameStatusModel) {
            view.onNickNameStatus(nickNameStatusModel);
        }

        @Override
        public void onStatusFail() {
            view.hasData();
        }
    };

}
