package com.cyvozo.gift.giftwall.event;

/**
 * Asks the gift wall to show the current diamond balance.
 */
public class DiamondBalanceEvent {
}
