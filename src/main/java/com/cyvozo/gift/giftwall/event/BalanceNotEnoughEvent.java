package com.cyvozo.gift.giftwall.event;

/**
 * The diamond balance was too low for the gift that was sent.
 */
public class BalanceNotEnoughEvent {
}
