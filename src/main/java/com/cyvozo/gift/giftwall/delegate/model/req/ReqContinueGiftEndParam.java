package com.cyvozo.gift.giftwall.delegate.model.req;

import com.quavatro.cyvozo.common.plugin.model.PrivilegeModel;

import java.io.Serializable;

/**
 * Plain serializable holder with public fields and no checks; unset ints stay 0 and unset
 * references stay null.
 */
public class ReqContinueGiftEndParam implements Serializable {

    public int gift_id;
    public String liveid;
    public int buz_id;
    public int rcv;
    public int userid;
    public PrivilegeModel privilege_info;
    public String combo_code;
    public String link_id;
    public int link_num;
    public ReqExtraParam params;
    /** The receivers of a gift sent in an audio club (the host sets them before the end is sent). */
    public ClubSendGiftParams clubSendGiftParams;
}
