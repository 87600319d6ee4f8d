/*
 * Body returned by getLikedTags: a native_place string and the list of LikedModel groups that
 * LikedAllControlLayout renders as one row each.
 */
package com.quavatro.cyvozo.business.user.mineliked.model;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.List;

public class LikedResultModel extends BaseModel {
    private String native_place;
    private List<LikedModel> like_tags;

    public String getNative_place() {
        return native_place;
    }

    public void setNative_place(String native_place) {
        this.native_place = native_place;
    }

    public List<LikedModel> getLike_tags() {
        return like_tags;
    }

    public void setLike_tags(List<LikedModel> like_tags) {
        this.like_tags = like_tags;
    }
}
