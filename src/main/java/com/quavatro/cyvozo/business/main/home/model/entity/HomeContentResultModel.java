/*
 * Holds one home content response: an expiry value, a list of lives, a list of past-view lives and
 * a has_more flag that hasMore() turns into a boolean.
 */
package com.quavatro.cyvozo.business.main.home.model.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;

import java.io.Serializable;
import java.util.ArrayList;

public class HomeContentResultModel extends BaseModel {
    public int expire_in;
    public ArrayList<LiveModel> past_view;
    public ArrayList<LiveModel> lives;
    public int has_more;

    /**
     * 是否有更多的数据
     *
     * @return true 有 ，false没有
     */
    public boolean hasMore() {
        // Only the exact value 1 means more data; 0, 2 or any other value gives false.
        return (has_more == 1);
    }

    /**
     * Wraps just a past-view list so it can be bound as one row item.
     */
    public static class HomePastViewListModel implements Serializable {
        public ArrayList<LiveModel> past_view;

        public HomePastViewListModel(ArrayList<LiveModel> data) {
            past_view = data;
        }
    }
}
