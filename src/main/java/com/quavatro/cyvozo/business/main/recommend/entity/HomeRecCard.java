/*
 * One card from the recommendation response, with its cover, data, position and page number (page
 * starts at 1).
 */
package com.quavatro.cyvozo.business.main.recommend.entity;

import com.quavatro.cyvozo.common.plugin.model.LiveModel;

import java.io.Serializable;

/**
 * 接口返回的一条数据
 */
public class HomeRecCard implements Serializable {

    /**
     * 封面
     */
    public CoverModel cover;

    /**
     * 数据
     */
    public CardData data;

    /**
     * 推荐位置
     */
    public int position;

    /**
     * 第几页的数据
     */
    public int page = 1;
    /**
     * 是否是滚动出的 只看房间
     */
    public boolean needAnim;

    public LiveModel recordLiveInfo;


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (!(o instanceof HomeRecCard)) return false;
        // For cover styles 1 and 2, two cards are equal when both carry live_info and those
        // objects are equal. In every other case, equality is identity via Object.equals.
        if (cover != null && (cover.style == 1 || cover.style == 2)) {
            if (data != null && data.live_info != null) {
                HomeRecCard that = (HomeRecCard) o;
                return (that.data != null && that.data.live_info != null)
                        ? data.live_info.equals(that.data.live_info)
                        : false;
            }
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // The hash comes from live_info whenever it is present, otherwise from the identity hash.
        int hashCode = data != null && data.live_info != null ? data.live_info.hashCode() : super.hashCode();
        return hashCode;
    }
}
