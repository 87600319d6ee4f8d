/*
 * BaseModel whose data list holds TickerModel entries; the list is null until assigned.
 */
package com.quavatro.cyvozo.business.tab.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.ArrayList;

public class LiveTabTickerListModel extends BaseModel {

    private static final long serialVersionUID = 1L;
    public ArrayList<TickerModel> data;
}
