/*
 * Conversion history response with its entries, a start value, a total count and an integer total
 * money amount.
 */
package com.quavatro.cyvozo.business.commercial.gain.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.ArrayList;

public class ConversionHistoryListModel extends BaseModel {
    private static final long serialVersionUID = 1;
    public ArrayList<ConversionHistoryModel> history;
    public int start;
    public int total;
    public int total_money;
}
