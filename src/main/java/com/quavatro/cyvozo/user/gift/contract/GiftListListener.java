package com.quavatro.cyvozo.user.gift.contract;

import com.quavatro.cyvozo.user.gift.model.entity.UserGiftBean;

import java.util.ArrayList;

/**
 * Told the gifts a user received, once they are loaded.
 */
public interface GiftListListener {

    void onGiftsLoaded(ArrayList<UserGiftBean> gift);
}
