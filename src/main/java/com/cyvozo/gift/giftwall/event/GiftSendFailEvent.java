package com.cyvozo.gift.giftwall.event;

/**
 * The room's send-gift answer said the gift can't be sent (status -17): the wall ends its
 * continuous send.
 */
public class GiftSendFailEvent {
}
