/*
 * Response body model whose gift list is what UserGiftPresenter passes to its callback.
 */
package com.quavatro.cyvozo.user.gift.model.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.ArrayList;

public class UserGiftModel extends BaseModel {
	public ArrayList<UserGiftBean> gift;

}
