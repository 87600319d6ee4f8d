/*
 * Result of opening a cash packet. The presenter treats status 1 as success and hands any other
 * status to the cash view's state 3.
 */
package com.quavatro.cyvozo.business.commercial.room.toc.model;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class OpenCashRedPacketModel extends BaseModel {

    @SerializedName("money")
    public double money;
    public int status;
}
