package com.cyvozo.gift.shortcutgiftwall

class ShortcutConstants {
    companion object{

        /**
         * Key string; readable from anywhere, assignable only inside this class.
         */
        var openShortcutKey = "open_shortcut"
            private set
    }

    /**
     * The shortcut dialog's stored checkbox (send without asking).
     */
    object GiftWallConfig {
        fun cacheKey(): String = openShortcutKey
    }
}
