/*
 * Holds a single record_url string as a response model.
 */
package com.quavatro.cyvozo.business.room.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class RecordFeedInfoResultModel extends BaseModel {
    public String record_url;
}
