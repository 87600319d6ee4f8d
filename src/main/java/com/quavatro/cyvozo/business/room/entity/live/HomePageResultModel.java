/*
 * Holds one home or channel page response: lists of lives and followed users, two expiry times,
 * removal reasons, channel info, and recommendation settings with defaults. The copy constructor
 * can move those settings into a new instance.
 */
package com.quavatro.cyvozo.business.room.entity.live;

import com.quavatro.cyvozo.business.room.entity.FollowUserInfo;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;

import java.util.ArrayList;
import java.util.List;

public class HomePageResultModel extends BaseModel {

    public int expire_time;
    public int live_expire_time;
    public ArrayList<LiveModel> lives;

    public ArrayList<FollowUserInfo> data;
    public List<String> del_reason_list;
    /** A channel page's own info (share link, background movie). */
    public ChannelInfoItem infos;

    /**
     * Default heading, kept unless the copy constructor takes another model's value.
     */
    public String recommend_title = "\u5173\u6ce8\u7684\u4eba\u7684\u76f4\u64ad\u4e0d\u591f\uff0c\u4f60\u53ef\u80fd\u559c\u6b22";
    public int down_limt = 4;
    public int up_limit = 20;
    public int is_new = 0;

    public HomePageResultModel() {
    }

    // Copies only the recommendation settings, not the live list
    public HomePageResultModel(HomePageResultModel model) {
        // With a null source every field keeps its initializer, for example down_limt 4 and
        // up_limit 20. del_reason_list becomes the same list object as the source's, not a copy.
        if (model != null) {
            recommend_title = model.recommend_title;
            down_limt = model.down_limt;
            up_limit = model.up_limit;
            del_reason_list = model.del_reason_list;
        }
    }

    /**
     * Prints only the two expiry times and the live list.
     */
    @Override
    public String toString() {
        return "HomePageResultModel{" +
                "expire_time=" + expire_time +
                ", live_expire_time=" + live_expire_time +
                ", lives=" + lives +
                '}';
    }
}
