/*
 * Holds one page of the nearby feed: the user feed items, a start value and a flag telling whether
 * more pages exist.
 */
package com.quavatro.cyvozo.business.shortvideo.nearby.entity;

import com.quavatro.cyvozo.business.shortvideo.entity.FeedUserInfoModel;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.List;

public class ShortVideoNearbyEntity extends BaseModel {
    public int start;
    public boolean has_more;
    public List<FeedUserInfoModel> feeds;

    public ShortVideoNearbyEntity() {
    }
}
