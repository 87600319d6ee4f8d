package com.quavatro.cyvozo.business.shortvideo.entity.feed;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.List;

/**
 * 综合
 */
public class HotFeedTopResultModel extends BaseModel {


    /**
     * 混排列表
     */
    public List<IFeed> feeds;
    /**
     * feed总数
     */
    public int total = 0;

}
