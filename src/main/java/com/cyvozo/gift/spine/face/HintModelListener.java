/*
 * Receives each FaceGiftModel that GiftHintQueue has found ready to play.
 */
package com.cyvozo.gift.spine.face;

public interface HintModelListener {
    void onModel(FaceGiftModel model);
}
