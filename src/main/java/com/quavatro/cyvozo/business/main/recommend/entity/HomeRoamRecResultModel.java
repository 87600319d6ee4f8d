/*
 * Response model with the same paging and refresh fields as HomeRecResultModel, but with its own
 * nested HomeRecCard and CardData types. Inside this file those nested names shadow the package's
 * classes, so cards holds entries whose live_info is a NearFlowInfoModel.
 */
package com.quavatro.cyvozo.business.main.recommend.entity;

import com.quavatro.cyvozo.business.main.entity.NearFlowInfoModel;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.ArrayList;

/**
 * 接口返回model
 */
public class HomeRoamRecResultModel extends BaseModel {

    public int full_refresh_interval;

    public int group_refresh_interval;

    public ArrayList<HomeRecCard> cards;

    public int loadmore_max;

    public int loadmore_threshod;

    /**
     * 接口返回的一条数据
     */
    public static class HomeRecCard extends BaseModel {

        /**
         * 数据
         */
        public CardData data;
    }

    /**
     * 直播数据
     */
    public static class CardData extends BaseModel {

        /**
         * 直播间信息
         */
        public NearFlowInfoModel live_info;
    }
}
