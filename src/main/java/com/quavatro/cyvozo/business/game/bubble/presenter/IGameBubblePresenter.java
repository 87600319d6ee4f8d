/*
 * Contract the bubble game's UI uses to drive its presenter. It covers starting the entry check,
 * showing or hiding the game, buying and spending hammers, paging rewards and ranks, and reading
 * cached counts, config values, gifts and local preferences.
 */
package com.quavatro.cyvozo.business.game.bubble.presenter;

import com.quavatro.cyvozo.business.game.bubble.entity.GameBubbleConfig;
import com.quavatro.cyvozo.business.game.bubble.view.IGameBubbleView;

import java.util.List;

public interface IGameBubblePresenter {
    void canShow();

    void fetchBalance();

    void showGame();

    void hideGame();

    void beatHammer(int count);

    void buyHammers(int count, BubbleAction action);

    void fetchRewards(int offset, int count);

    void fetchRank(int catalog, int offset, int count);

    void showRewardAnim(String bill_id, List<Integer> rewards, int used);

    boolean isChecked();

    void setChecked(boolean checked);

    void showToast(String msg);

    int getHammers();

    int getDiamonds();

    String getRuleDesc();

    void setView(IGameBubbleView delegate);

    boolean isDiamondAllowed();

    boolean isAnimAllowed();

    void saveSettings(boolean allowDiamond, boolean allowAnim);

    int getHammerPrice();

    List<Integer> getSoldHammers();

    GameBubbleConfig.Gift getGift(int giftId);

    /**
     * GameBubblePresenter returns -1 here before its container exists.
     */
    int getContainerVisibility();
}
