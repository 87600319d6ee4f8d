package com.cyvozo.gift.giftwall.delegate.model.req;

/**
 * Link-mic details sent with a gift: the receiver (rcv), the link and its slot, and whether the
 * sender hosts the link. type tells a link (1) from a multi-live (0) room.
 */
public class ReqExtraParam {
    public int type;
    public long rcv;
    public String link_id;
    public int link_num;
    public int link_dis_slt;
    public boolean isHost;

    public ReqExtraParam(int type) {
        this.type = type;
    }
}
