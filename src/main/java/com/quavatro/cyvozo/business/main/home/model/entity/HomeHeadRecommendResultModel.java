/*
 * Reply for the home header recommendation, holding separate tag and live lists; has_more arrives
 * as an int, not a boolean.
 */
package com.quavatro.cyvozo.business.main.home.model.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;

import java.util.ArrayList;

/**
 * 首页头部推荐：needtag 为 1 时返回标签，否则返回直播列表
 */
public class HomeHeadRecommendResultModel extends BaseModel {
    public ArrayList<HomeRecommendTagModel> tags;
    public ArrayList<LiveModel> lives;
    public int has_more;
}
