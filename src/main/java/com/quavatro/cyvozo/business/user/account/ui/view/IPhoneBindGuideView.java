package com.quavatro.cyvozo.business.user.account.ui.view;

/**
 * The phone binding guide as its presenter sees it: where it is shown, and showing it.
 */
public interface IPhoneBindGuideView {
    void show();

    int getFrom();
}
