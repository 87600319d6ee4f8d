/*
 * Serializable payload of one recommended card: the live room, its channel and position, a
 * redirect type that may take an appended token, ticker lines to scroll, plus text and extra data.
 */
package com.quavatro.cyvozo.business.main.recommend.entity;

import com.quavatro.cyvozo.business.room.entity.live.TickerModel;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 直播数据
 */
public class CardData implements Serializable {
    public int pos;

    public HomeRecChannel channel;

    /**
     * 直播间信息
     */
    public LiveModel live_info;
    /**
     * 跳转到app页面url，可后拼接"token"
     */
    public String redirect_type;
    /**
     * 滚屏展示文字
     */
    public ArrayList<TickerModel> ticker;

    public String token;

    public String text;

    public RecExtra extra;
}
