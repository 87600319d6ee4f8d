package com.quavatro.cyvozo.business.user.account.ui.view;

import com.quavatro.cyvozo.business.user.entity.NickNameStatusModel;

/**
 * Told whether the nick name may be changed, once NickNamePresenter asked.
 */
public interface HomePageViewCallback {

    void onNickNameStatusLoaded(NickNameStatusModel model);

    void onNickNameStatusFailed();
}
