/*
 * Pairs an int gold value, zero by default, with one FeedGiftMessageModel.
 */
package com.quavatro.cyvozo.business.shortvideo.entity.feed;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class SeedGiftResultModel extends BaseModel {

    public int gold = 0;

    public FeedGiftMessageModel msg;
}
