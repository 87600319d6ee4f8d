/*
 * Describes one gift message with counts, a name, a resource id and a nested
 * FeedUserInfoModel.FeedInfo, and renders those as a single text line.
 */
package com.quavatro.cyvozo.business.shortvideo.entity.feed;

import com.quavatro.cyvozo.business.shortvideo.entity.FeedUserInfoModel;

/**
 * 播种礼物消息
 */
public class FeedGiftMessageModel {

    public String c;

    public int repeat;

    public int num;

    public String name;

    public int res_id;

    public int id;

    public FeedUserInfoModel.FeedInfo sub_res;

    public int bundle_effect_id;

    public int[] cl;

    @Override
    public String toString() {
        String str = "";

        str += "FeedGiftMessageModel:";
        str += "c=" + c;
        str += ", repeat=" + repeat;
        str += ", num=" + num;
        str += ", name=" + name;
        // sub_res must be set before toString is called, because its uid, feed_id and gif_url are
        // read without a null check.
        str += ", sub_res:uid=" + sub_res.uid;
        str += ", sub_res:feed_id=" + sub_res.feed_id;
        str += ", sub_res:gif_url=" + sub_res.gif_url;
        str += ", res_id=" + res_id;
        str += ", id=" + id;

        return str;
    }
}
