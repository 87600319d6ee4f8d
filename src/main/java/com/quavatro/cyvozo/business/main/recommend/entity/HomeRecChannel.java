/*
 * A channel card in the recommendations; its resource slots reuse CoverElement and its cards are
 * plain LiveModel rooms.
 */
package com.quavatro.cyvozo.business.main.recommend.entity;

import com.quavatro.cyvozo.common.plugin.model.LiveModel;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 推荐里的频道卡片：频道的 tab、资源位和其中的直播
 */
public class HomeRecChannel implements Serializable {
    public String tab_key;
    public ArrayList<CoverElement> resource;
    public ArrayList<LiveModel> cards;
}
