/*
 * Model holding the edit resources: sticker categories, word templates and visual effects, each a
 * public list left null until assigned.
 */
package com.quavatro.cyvozo.business.shortvideo.videoedit.entity;

import com.quavatro.cyvozo.business.shortvideo.entity.EffectCategoryEntity;
import com.quavatro.cyvozo.business.shortvideo.entity.EffectEntity;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.List;

public class VideoEditEntity extends BaseModel {
    public List<EffectCategoryEntity> stickers_list;
    public List<EffectEntity> words_templet;
    public List<EffectEntity> visual_effect;
}
