/*
 * Takes the first gift of a gift list response to use as the shortcut gift.
 */
package com.cyvozo.gift.shortcutgiftwall

import com.cyvozo.gift.giftwall.delegate.model.GiftListModel
import com.cyvozo.gift.giftwall.delegate.model.GiftModel
import com.quavatro.cyvozo.network.http.response.ObjectResponse
import rx.functions.Func1

internal object FirstGiftMapper : Func1<ObjectResponse<GiftListModel>, GiftModel> {
    override fun call(t: ObjectResponse<GiftListModel>): GiftModel {
        return extractFirstGift(t)
    }

    private fun extractFirstGift(listObjectResponse: ObjectResponse<GiftListModel>): GiftModel {
        // Needs data non-null and gifts non-empty, which ValidGiftListFilter checks just before
        // this mapper in the controller's chain.
        return listObjectResponse.data.gifts[0]
    }

}
