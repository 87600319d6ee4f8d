/*
 * Lets a gift list response through only when it reports success and holds at least one gift, so
 * FirstGiftMapper can read index 0.
 */
package com.cyvozo.gift.shortcutgiftwall

import com.cyvozo.gift.giftwall.delegate.model.GiftListModel
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils
import com.quavatro.cyvozo.network.http.response.ObjectResponse
import rx.functions.Func1

internal object ValidGiftListFilter : Func1<ObjectResponse<GiftListModel>, Boolean> {
    override fun call(listObjectResponse: ObjectResponse<GiftListModel>): Boolean {
        return isValidResponse(listObjectResponse)
    }

    private fun isValidResponse(listObjectResponse: ObjectResponse<GiftListModel>): Boolean {
        // Short-circuit order keeps data.gifts from being read when data is null.
        return listObjectResponse.success && listObjectResponse.data != null && !CollectionUtils.isEmpty(listObjectResponse.data.gifts)
    }
}
