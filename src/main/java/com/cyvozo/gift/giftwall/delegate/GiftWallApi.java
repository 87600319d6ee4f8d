/*
 * Declares the gift wall's contracts: a callback type built on presenter lifecycle, and a service
 * whose two loaders each return an RxJava Observable for the gift list or the user level badges.
 */
package com.cyvozo.gift.giftwall.delegate;

import com.cyvozo.gift.base.PresenterLifecycle;
import com.cyvozo.gift.giftwall.delegate.model.GiftListModel;
import com.cyvozo.gift.giftwall.delegate.model.GiftUserLevelLetterList;
import com.cyvozo.gift.giftwall.delegate.model.manager.GiftWallNetParam;

import rx.Observable;

/**
 * @desc API来源
 */

public interface GiftWallApi {
    /**
     * It adds no methods of its own, so implementers get only what PresenterLifecycle declares.
     */
    interface GiftWallCallbacks extends PresenterLifecycle{
    }

    /**
     * The list loader takes a structured parameter object, while the badge loader takes a plain
     * string.
     */
    interface GiftWallService{

        /**
         * 获取礼物列表
         */
        Observable<GiftListModel> loadGiftList(GiftWallNetParam param);

        /**
         * 获取用户等级牌子
         */
        Observable<GiftUserLevelLetterList> loadUserLevelLetters(String param);
    }

}
