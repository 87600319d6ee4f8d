package com.quavatro.cyvozo.business.room.multilives.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * radio分配比例模型
 *
 */
public class MultiLinkIncomeRatioModel extends BaseModel {

    /**
     * The split value sits in data.divide; data is null when absent.
     */
    public Radio data;

    public static class Radio {
        public int divide;
    }

}
