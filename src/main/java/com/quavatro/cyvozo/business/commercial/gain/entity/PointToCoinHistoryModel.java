/*
 * One point-to-coin history record: day and description strings, money, points, the rate and the
 * user id.
 */
package com.quavatro.cyvozo.business.commercial.gain.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class PointToCoinHistoryModel extends BaseModel {
    private static final long serialVersionUID = 1;
    public String day;
    public String desc;
    public double money;
    public int point;
    public double rate;
    public int uid;
}
