package com.quavatro.cyvozo.business.game.bubble.view;

import com.quavatro.cyvozo.business.game.bubble.ui.GameBubbleContainer;

/**
 * The room side of the bubble game: whether its entry may show, the container the game draws in,
 * and whether the game is open.
 */
public interface IGameBubbleView {
    void setCanShow(boolean canShow);

    GameBubbleContainer getBubbleContainer();

    void setBubbleShown(boolean shown);
}
