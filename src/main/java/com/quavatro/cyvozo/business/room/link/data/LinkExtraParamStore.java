package com.quavatro.cyvozo.business.room.link.data;

import com.cyvozo.gift.giftwall.delegate.model.req.ReqExtraParam;
import com.quavatro.cyvozo.business.room.link.LinkContract;

/**
 * Keeps the link's request parameters apart from the extra parameters that syncExtraParam fills
 * from them.
 */
public interface LinkExtraParamStore extends LinkContract.LinkDataProvider {
    void setLinkParam(boolean isHost, String link_id, long rcv, int link_num, int dis_slt);
    ReqExtraParam getLinkParam();
    void clearLinkParam();
    ReqExtraParam getExtraParam();
    void syncExtraParam();
    /** The slot of this side's own mic (RoomLinkMicManager reports it when it changes). */
    void setCurrentSlot(int slot);
    int getCurrentSlot();
}
