/*
 * Holds a list of music category models in the field item.
 */
package com.quavatro.cyvozo.business.room.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.List;

/**
 * @Descrip: 分类
 */

public class LiveMusicCategoryListModel extends BaseModel {
    public List<LiveMusicCategoryModel> item;

}
