/*
 * Entry of a hall list that wraps a live, a recommend title or a special item, with type choosing
 * the kind. equals and hashCode look only at type, plus the live for type 0 or liveSpecialItem for
 * type 1. Items therefore compare and hash by the content they show, regardless of position,
 * timing or display flags.
 */
package com.quavatro.cyvozo.business.room.entity.live;

import com.quavatro.cyvozo.business.content.discover.tab.livecategory.entity.DiscoverCategoryModel;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;

import java.io.Serializable;

public class HallItemModel implements Serializable {
    private static final long serialVersionUID = 1L;

    public LiveModel live;
    /**
     * Defaults to 0, the kind whose identity is the wrapped live; HallItemModel(LiveModel) relies
     * on this default.
     */
    public int type = 0;
    public int position;
    public boolean haveLiveHand = false;
    public boolean playPreLive = false;
    public String recommend_title = "";

    public long startTime;
    public ExtraPubInfo extra_pubinfo;
    public LiveAnnouncementModel announce;                  //主播正在预告的节目
    public long live_expire_time;

    public DiscoverCategoryModel discoverCategoryModel;     // 类型model--》客户端为显示发现分类
    public HallLiveSpecialItem liveSpecialItem;
	public int recommendPosition;

	public String title;

    public HallItemModel() {
    }

    public HallItemModel(int type) {
        this.type = type;
    }

    public HallItemModel(LiveModel live, int type) {
        this.live = live;
        this.type = type;
    }

    public HallItemModel(String recommend_title, int type) {
        this.recommend_title = recommend_title;
        this.type = type;
    }

    public HallItemModel(LiveModel live) {
        this.live = live;
    }

    /**
     * Items of different type are never equal. For type 0 the wrapped lives decide, and an item
     * with no live equals nothing but itself. For type 1 liveSpecialItem decides the same way. Any
     * other type equals only the same instance.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof HallItemModel)) {
            return false;
        }
        HallItemModel model = (HallItemModel) obj;

        //不相等
        if (this.type != model.type) {
            return false;
        }
        if (this.type == 0) {
            if (this.live == null) {
                return false;
            }
            return this.live.equals(model.live);
        }

        if (this.liveSpecialItem == null) {
            return false;
        }

        if (this.type == 1) {
            return this.liveSpecialItem.equals(model.liveSpecialItem);
        }
        return false;
    }

    /**
     * Starts from type, then mixes in live for type 0 or liveSpecialItem for type 1, when set,
     * using factor 31.
     */
    @Override
    public int hashCode() {
        int hash = this.type;
        if (this.type == 0 && this.live != null) {
            hash = hash * 31 + this.live.hashCode();
        } else if (this.type == 1 && this.liveSpecialItem != null) {
            hash = hash * 31 + this.liveSpecialItem.hashCode();
        }
        return hash;
    }
}
