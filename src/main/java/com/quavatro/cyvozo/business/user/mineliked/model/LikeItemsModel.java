/*
 * Body returned by getDefaultLikedTags, holding its items as plain strings in default_list.
 */
package com.quavatro.cyvozo.business.user.mineliked.model;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.List;

public class LikeItemsModel extends BaseModel {
    private List<String> default_list;

    public List<String> getDefault_list() {
        return default_list;
    }

    public void setDefault_list(List<String> default_list) {
        this.default_list = default_list;
    }
}
