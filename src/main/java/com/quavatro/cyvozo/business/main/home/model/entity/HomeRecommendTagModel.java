/*
 * Data holder for one recommendation tag, its numeric id and display name, read through public
 * fields.
 */
package com.quavatro.cyvozo.business.main.home.model.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

/**
 * 推荐标签数据
 */
public class HomeRecommendTagModel implements ProguardKeep {
    public int tagid;
    public String tag_name;

    public HomeRecommendTagModel() {
    }

    public HomeRecommendTagModel(int tagId, String tagName) {
        tagid = tagId;
        tag_name = tagName;
    }
}
