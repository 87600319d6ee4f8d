/*
 * Gift-layer contract on top of PresenterLifecycle: room setup, landscape hiding, stopping,
 * resetting and moving the sender line by a dp offset.
 */
package com.cyvozo.gift.spine;

import com.cyvozo.gift.base.PresenterLifecycle;

public interface SpineGiftLayer extends PresenterLifecycle {
    SpineGiftLayer setRoom(int roomType);

    SpineGiftLayer setLandscape(boolean landscape);

    void stop2();

    void reset();

    void setSpineSenderViewPosition(int dp);
}
