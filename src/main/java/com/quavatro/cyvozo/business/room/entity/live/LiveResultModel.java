package com.quavatro.cyvozo.business.room.entity.live;

import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * The answer to a live-info query: the live room.
 */
public class LiveResultModel extends BaseModel {

    public LiveModel live;
}
