/*
 * Callback through which a presenter hands over a loaded list of user gifts.
 */
package com.quavatro.cyvozo.user.gift.contract;

import com.quavatro.cyvozo.user.gift.model.entity.UserGiftBean;

import java.util.ArrayList;

public interface UserGiftCallback {
	void onGiftsLoaded(ArrayList<UserGiftBean> gift);
}
