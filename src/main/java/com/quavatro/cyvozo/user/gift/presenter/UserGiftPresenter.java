/*
 * Requests a user's gifts through UserGiftManager and hands the gift list to a UserGiftCallback.
 * The presenter keeps the callback and the latest subscription, and release clears both so that a
 * response arriving later reaches no one.
 */
package com.quavatro.cyvozo.user.gift.presenter;

import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;
import com.quavatro.cyvozo.user.gift.contract.UserGiftCallback;
import com.quavatro.cyvozo.user.gift.model.UserGiftManager;
import com.quavatro.cyvozo.user.gift.model.entity.UserGiftModel;

import rx.Subscription;
import rx.functions.Action1;

public class UserGiftPresenter {
	private UserGiftManager manager;
	private UserGiftCallback contract;
	private Subscription subscription;

	public UserGiftPresenter(UserGiftCallback userGiftContract) {
		this.contract = userGiftContract;
		initManager();
	}

	private void initManager() {
		manager = new UserGiftManager();
	}

	/**
	 * The field holds only the latest request's subscription, and it is also returned so the
	 * caller can cancel it directly.
	 */
	public Subscription requestUserGift(int other_uid) {
		subscription = manager.fetchGifts(new Action1() {
			@Override
			public void call(Object o) {
				handleResponse((ObjectResponse<UserGiftModel>) o);
			}

			public void handleResponse(ObjectResponse<UserGiftModel> rsp) {
				// Skips delivery when release has already nulled the callback or when the response
				// carries no data.
				if (contract != null && rsp != null && rsp.getData() != null) {
					Logger.info("requestUserGift callback = " + rsp.getData().gift);
					contract.onGiftsLoaded(rsp.getData().gift);
				}
			}
		}, other_uid);
		return subscription;
	}

	/**
	 * Clearing the callback first means a response already in flight is dropped by the null check
	 * in handleResponse.
	 */
	public void release() {
		contract = null;
		if (subscription != null && !subscription.isUnsubscribed()) {
			subscription.unsubscribe();
		}
	}
}
