package com.quavatro.cyvozo.business.room.entity.live;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * The live a user is publishing now, under either key the server uses.
 */
public class LiveNowPublishResultModel extends BaseModel {

    public LiveNowPublishModel info;
    public LiveNowPublishModel live;
}
