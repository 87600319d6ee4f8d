/*
 * BaseModel response holding a list of contribution entries plus count and start integers.
 */
package com.quavatro.cyvozo.business.room.entity.live;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.List;

public class LiveFinishInfoModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    public int count;

    public List<LiveFinishInfoContriModel> contributions; // 贡献列表

    public int start;
}
