/*
 * Switches an implementing hall page between content, empty and loading states.
 */
package com.quavatro.cyvozo.business.main.ui.listener;

public interface HallPageView {

    void showContent();

    void showEmpty();

    void showPageLoading();
}
