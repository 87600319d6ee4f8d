/*
 * Emits no item, completion or error, so the controller's subscribe lambda never runs when no
 * bz_type matches.
 */
package com.cyvozo.gift.shortcutgiftwall

import com.cyvozo.gift.giftwall.delegate.model.GiftListModel
import com.quavatro.cyvozo.network.http.response.ObjectResponse
import rx.Observable
import rx.Subscriber

internal object EmptyGiftListSubscribe : Observable.OnSubscribe<ObjectResponse<GiftListModel>> {
    // 不发射任何数据
    override fun call(subscriber: Subscriber<in ObjectResponse<GiftListModel>>?) {
    }

}
