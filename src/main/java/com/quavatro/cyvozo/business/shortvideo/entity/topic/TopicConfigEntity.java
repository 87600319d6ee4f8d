package com.quavatro.cyvozo.business.shortvideo.entity.topic;

import com.quavatro.cyvozo.business.shortvideo.entity.EffectEntity;
import com.quavatro.cyvozo.business.shortvideo.entity.ShortVideoMusicModel;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * topic video config
 */
public class TopicConfigEntity extends BaseModel {
    // 话题:
    public TopicEntity topic;
    //音乐
    public ShortVideoMusicModel musicInfo;
    //特效
    public EffectEntity effect;
}
