package com.quavatro.cyvozo.business.room.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * The answer to the guard star query of a creator: the guard star shown beside the gold count.
 */
public class GuardStarResultModel extends BaseModel {

    public Data data;

    public static class Data {
        public GuardStarEntity guard_star;
    }
}
