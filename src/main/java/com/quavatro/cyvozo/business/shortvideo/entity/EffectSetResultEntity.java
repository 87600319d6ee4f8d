/*
 * Extends BaseModel with the resources list of per-category effect sets.
 */
package com.quavatro.cyvozo.business.shortvideo.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.ArrayList;

public class EffectSetResultEntity extends BaseModel {

    public ArrayList<EffectSetEntity> resources;
}
