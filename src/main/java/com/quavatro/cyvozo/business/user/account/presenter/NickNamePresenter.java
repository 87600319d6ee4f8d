/*
 * Loads the nickname status through UserInfo and forwards the result to a HomePageViewCallback:
 * loadNickNameStatus hands the shared listener to UserInfo.getNickNameStatus, and the listener
 * calls the view's loaded method with the model or its failed method.
 */
package com.quavatro.cyvozo.business.user.account.presenter;

import com.quavatro.cyvozo.business.user.account.model.UserInfo;
import com.quavatro.cyvozo.business.user.account.ui.view.HomePageViewCallback;
import com.quavatro.cyvozo.business.user.entity.NickNameStatusModel;

public class NickNamePresenter {
    public UserInfo userInfo;
    public HomePageViewCallback view;
    private static final String TAG = NickNamePresenter.class.getSimpleName();

    public NickNamePresenter(HomePageViewCallback view) {
        userInfo = new UserInfo();
        this.view = view;
    }

    /**
     * 检查昵称修改状态
     */
    public void loadNickNameStatus() {
        userInfo.getNickNameStatus(listener);
    }

    /**
     * Set as an instance field before the constructor body runs, so it already exists whenever
     * loadNickNameStatus is called.
     */
    private UserInfo.NickNameStatusListener listener = new UserInfo.NickNameStatusListener() {
        @Override
        public void onStatusSuccess(NickNameStatusModel model) {
            view.onNickNameStatusLoaded(model);
        }

        @Override
        public void onStatusFail() {
            view.onNickNameStatusFailed();
        }
    };
}
