package com.cyvozo.gift.giftwall.delegate.model.req;

import java.util.ArrayList;
import java.util.List;

/**
 * Receivers of a gift sent in a club: each user and seat, and sg_type 1 when all were chosen.
 */
public class ClubSendGiftParams {
    public List<ClubSendGiftUserParams> rcv_info = new ArrayList<>();
    public int sg_type;
}
