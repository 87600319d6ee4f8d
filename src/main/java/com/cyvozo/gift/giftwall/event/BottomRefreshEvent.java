package com.cyvozo.gift.giftwall.event;

/**
 * Asks the gift wall bottom bar to refresh its balance and selection.
 */
public class BottomRefreshEvent {
}
