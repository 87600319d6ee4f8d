/*
 * Posted on EventBus with state 1 once the shortcut gift loads.
 */
package com.cyvozo.gift.shortcutgiftwall

import com.cyvozo.gift.giftwall.delegate.model.GiftModel

class ShortcutGiftEvent(val state: Int, val gift: GiftModel?)
