/*
 * Callback that GameBubblePresenter.buyHammers runs after a successful purchase.
 */
package com.quavatro.cyvozo.business.game.bubble.presenter;

import android.os.Bundle;

public interface BubbleAction {
    void onAction(Bundle data);
}
