/*
 * Loads the chat receive switch state and shows it. loadChatSwitch asks
 * UserNotifyModelImpl.chatSwitchState, and the listener hands the resulting stat to
 * ChatSwitchView.setChatSwitch; that stat is 1 when the request fails or returns no data.
 */
package com.quavatro.cyvozo.business.user.account.presenter;

import com.quavatro.cyvozo.business.user.account.model.IUserNotifyModel;
import com.quavatro.cyvozo.business.user.account.model.UserNotifyModelImpl;
import com.quavatro.cyvozo.business.user.account.ui.view.ChatSwitchView;

public class UserNotifyPresenter {
    private IUserNotifyModel model;
    private ChatSwitchView view;

    public UserNotifyPresenter(ChatSwitchView iUserNotifyView) {
        this.model = new UserNotifyModelImpl();
        this.view = iUserNotifyView;
    }

    public void loadChatSwitch() {
        model.chatSwitchState(chatSwitchListener);
    }

    /**
     * The view is held strongly and called from the response callback without a null check.
     */
    UserNotifyModelImpl.IChatSwitchListener chatSwitchListener = new UserNotifyModelImpl.IChatSwitchListener() {
        @Override
        public void getStateSetSwitch(int stat) {
            view.setChatSwitch(stat);
        }
    };

}
