/*
 * Holds a list of FeedUserInfoModel entries with a total count that starts at zero.
 */
package com.quavatro.cyvozo.business.shortvideo.entity.feed;

import com.quavatro.cyvozo.business.shortvideo.entity.FeedUserInfoModel;

import java.util.List;

/**
 * 首页混排广场推荐
 */
public class HallRecommendFeedResultModel {
    public List<FeedUserInfoModel> feeds;//feed列表
    public int total = 0;//feed总数

}
