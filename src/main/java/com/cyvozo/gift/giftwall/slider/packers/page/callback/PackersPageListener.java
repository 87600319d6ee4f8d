package com.cyvozo.gift.giftwall.slider.packers.page.callback;

import com.cyvozo.gift.giftwall.delegate.model.PackersModel;

/**
 * A bag item was tapped on a page of the bag's slider.
 */
public interface PackersPageListener {
    void onPackersSelected(PackersModel packersModel);
}
