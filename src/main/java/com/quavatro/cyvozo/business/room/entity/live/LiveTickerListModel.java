/*
 * Wraps a list of TickerModel entries in the public field ticker, which is null until assigned.
 */
package com.quavatro.cyvozo.business.room.entity.live;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.ArrayList;

public class LiveTickerListModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    public ArrayList<TickerModel> ticker;
}
