/*
 * Extends BaseModel with the list of music categories.
 */
package com.quavatro.cyvozo.business.shortvideo.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.List;

public class ShortVideoMusicCatResultModel extends BaseModel{

    public List<ShortVideoMusicCategoryModel> category_list;

}
