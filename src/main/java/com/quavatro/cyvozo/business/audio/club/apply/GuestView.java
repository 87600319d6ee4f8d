package com.quavatro.cyvozo.business.audio.club.apply;

import com.quavatro.cyvozo.business.audio.club.entity.LinkApplyUserEntity;

import java.util.List;

/**
 * The guest's mic dialog as GuestPresenter drives it: the apply button's states (idle, waiting,
 * talking, cancel), the queue of applicants and the host's share of gifts.
 */
public interface GuestView {

    void onSlotChanged(int num);

    void showWaitingState();

    void showTalkingState();

    void showIdleState();

    void showCancelState();

    void showApplyState();

    void showApplyUsers(List<LinkApplyUserEntity> askUsers);

    void setMuteState(int mute);

    void showDivideRate(int rate);

    void setTitleText(String title);

    void closeDialog();

    void dismissDialog();

    void hide();

    boolean isShowing();
}
