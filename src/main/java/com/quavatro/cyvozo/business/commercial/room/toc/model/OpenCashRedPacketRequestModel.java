/*
 * Response wrapper for opening a packet; a null data field makes the presenter's filter reject it.
 */
package com.quavatro.cyvozo.business.commercial.room.toc.model;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class OpenCashRedPacketRequestModel extends BaseModel {

    public OpenCashRedPacketModel data;
}
