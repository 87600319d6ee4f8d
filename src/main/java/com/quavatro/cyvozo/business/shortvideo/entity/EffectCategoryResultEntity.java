/*
 * Extends BaseModel with the list of effect categories.
 */
package com.quavatro.cyvozo.business.shortvideo.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.ArrayList;

public class EffectCategoryResultEntity extends BaseModel {
    public ArrayList<EffectCategoryEntity> category_list;
}
