/*
 * Response model for recommendation loads: the cards and records lists, the load-more threshold
 * and maximum, and the group and full refresh intervals, on top of BaseModel's fields.
 */
package com.quavatro.cyvozo.business.main.recommend.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;

import java.util.ArrayList;

/**
 * 接口返回model
 */
public class HomeRecResultModel extends BaseModel {

    public ArrayList<HomeRecCard> cards;
    /**
     * 推荐的数据，格式同数组中的一条record
     */

    public ArrayList<LiveModel> records;


    public int loadmore_threshod;

    /**
     * 最多可以刷新几页
     */

    public int loadmore_max;

    /**
     * 滚动刷新
     */
    public int group_refresh_interval;

    /**
     * 全屏刷新
     */
    public int full_refresh_interval;


}
