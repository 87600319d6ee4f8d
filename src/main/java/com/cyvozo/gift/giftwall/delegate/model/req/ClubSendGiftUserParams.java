package com.cyvozo.gift.giftwall.delegate.model.req;

/**
 * One receiver of a club gift: the user id and the seat.
 */
public class ClubSendGiftUserParams {
    public int uid;
    public int pos;

    public ClubSendGiftUserParams(int uid, int pos) {
        this.uid = uid;
        this.pos = pos;
    }
}
