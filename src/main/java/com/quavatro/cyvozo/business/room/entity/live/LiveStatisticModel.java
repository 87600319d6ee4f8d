/*
 * Room totals in public fields: viewer, silver, gold and like counts, where silver is a double and
 * the others are ints.
 */
package com.quavatro.cyvozo.business.room.entity.live;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class LiveStatisticModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    public int viewd_num; //当前观众数
    public double silver_num; //银币总数
    public int gold_num; //金币总数
    public int liked_num; //点赞总数
}
