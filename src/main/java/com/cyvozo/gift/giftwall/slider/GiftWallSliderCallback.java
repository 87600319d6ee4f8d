/*
 * Lets the slider report a chosen gift and set a page's banner visibility.
 */
package com.cyvozo.gift.giftwall.slider;

import com.cyvozo.gift.giftwall.delegate.model.GiftModel;

public interface GiftWallSliderCallback {
    void onGiftSelected(GiftModel giftModel, boolean callFrom);

    void setBannerVisibility(int position, int visibility);
}
