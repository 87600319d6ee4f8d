/*
 * View contract that receives a single integer chat switch value.
 */
package com.quavatro.cyvozo.business.user.account.ui.view;

public interface ChatSwitchView {

    void setChatSwitch(int value);
}
