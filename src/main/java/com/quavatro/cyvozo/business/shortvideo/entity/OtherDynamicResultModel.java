/*
 * Page of feeds with the owner's UserModel, a string total count, and paging state in has_more and
 * timestamp.
 */
package com.quavatro.cyvozo.business.shortvideo.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

import java.util.List;

public class OtherDynamicResultModel extends BaseModel{

    public String total_cnt;

    public boolean has_more = true;

    public long timestamp = 0;

    public UserModel owner_info;

    public List<FeedUserInfoModel> feeds;
}
