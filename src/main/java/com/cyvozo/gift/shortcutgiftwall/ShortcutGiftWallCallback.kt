/*
 * Host side of the controller: it receives each built send request and each combo end request.
 */
package com.cyvozo.gift.shortcutgiftwall

import com.cyvozo.gift.giftwall.delegate.model.req.GiftSendParam
import com.cyvozo.gift.giftwall.delegate.model.req.ReqContinueGiftEndParam

interface ShortcutGiftWallCallback{

    fun sendGift2(param: GiftSendParam)

    fun sendContinueGiftEnd(param: ReqContinueGiftEndParam)
}
