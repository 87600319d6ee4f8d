/*
 * Response wrapper whose data holds the CashRedPacketModel; the presenter rejects it when data is
 * null.
 */
package com.quavatro.cyvozo.business.commercial.room.toc.model;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class CashRedPacketRequstModel extends BaseModel {

    public CashRedPacketModel data;
}
