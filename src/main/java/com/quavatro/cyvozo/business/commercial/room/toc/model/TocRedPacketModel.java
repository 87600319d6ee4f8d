/*
 * One ToC red packet entry in a bonus_list. toString leaves out bonus_icon, sender_info and
 * localStartTime.
 */
package com.quavatro.cyvozo.business.commercial.room.toc.model;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class TocRedPacketModel extends BaseModel {

    public String bonus_id; //红包ID
    public String live_id;
    public int s_t;//开始时间
    public int e_t;//过期时间
    public int n_t;//时间倒数时间
    public String grab_url;
    public String show_url;
    public String bonus_icon;

    public SenderInfo sender_info;

    /**
     * Unlike the field of the same name in CashRedPacketModel, this one is not transient.
     */
    public int localStartTime = 0;


    @Override
    public String toString() {
        return "TocRedPacketModel{" +
                "bonus_id='" + bonus_id + '\'' +
                ", live_id='" + live_id + '\'' +
                ", s_t=" + s_t +
                ", e_t=" + e_t +
                ", n_t=" + n_t +
                ", grab_url='" + grab_url + '\'' +
                ", show_url='" + show_url + '\'' +
                '}';
    }
}
