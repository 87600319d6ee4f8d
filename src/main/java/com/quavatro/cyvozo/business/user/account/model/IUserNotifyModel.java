package com.quavatro.cyvozo.business.user.account.model;

/**
 * The switch of the chat (greeting) notice.
 */
public interface IUserNotifyModel {

    void chatSwitchState(UserNotifyModelImpl.IChatSwitchListener listener);

    void chatSwitch(String action, UserNotifyModelImpl.IChatSwitchListener listener);
}
