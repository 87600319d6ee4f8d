/*
 * Adds two ReqExtraParam objects and this side's mic slot to the LinkDataManager user store.
 * setLinkParam fills the link parameter, and syncExtraParam copies its host flag, receiver, link
 * id and link number into the extra parameter that getExtraParam returns; dis_slt is not copied.
 * After clearLinkParam, syncExtraParam does nothing until setLinkParam builds a new link
 * parameter.
 */
package com.quavatro.cyvozo.business.room.link.data;

import com.cyvozo.gift.giftwall.delegate.model.req.ReqExtraParam;

public class LinkHostDataManager extends LinkDataManager implements LinkExtraParamStore {
    private ReqExtraParam linkParam = new ReqExtraParam(1);
    private ReqExtraParam extraParam = new ReqExtraParam(1);
    /**
     * Stays -1 until setCurrentSlot is called.
     */
    private int currentSlot = -1;

    @Override
    public ReqExtraParam getExtraParam() {
        return extraParam;
    }

    @Override
    public void syncExtraParam() {
        if (linkParam != null) {
            // The extra parameter is created again only if it is null; otherwise its fields are
            // overwritten in place, so holders of the returned object see the copy.
            if (extraParam == null)
                extraParam = new ReqExtraParam(1);
            extraParam.isHost = linkParam.isHost;
            extraParam.rcv = linkParam.rcv;
            extraParam.link_id = linkParam.link_id;
            extraParam.link_num = linkParam.link_num;
        }
    }

    @Override
    public void setLinkParam(boolean isHost, String link_id, long rcv, int link_num, int dis_slt) {
        if (linkParam == null)
            linkParam = new ReqExtraParam(1);
        linkParam.link_num = link_num;
        linkParam.link_dis_slt = dis_slt;
        linkParam.rcv = rcv;
        linkParam.link_id = link_id;
        linkParam.isHost = isHost;
    }

    @Override
    public ReqExtraParam getLinkParam() {
        return linkParam;
    }

    @Override
    public void clearLinkParam() {
        linkParam = null;
    }

    @Override
    public void setCurrentSlot(int slot) {
        currentSlot = slot;
    }

    @Override
    public int getCurrentSlot() {
        return currentSlot;
    }
}
