/*
 * Pairs upload parameters with the resulting feed; TopicDetailUploadViewHolder treats a null
 * feedInfo as not uploaded and ignores clicks on it.
 */
package com.quavatro.cyvozo.business.shortvideo.topicdetail.entity;

import com.quavatro.cyvozo.business.shortvideo.entity.FeedUserInfoModel;
import com.quavatro.cyvozo.business.shortvideo.upload.param.ShortVideoUploadParam;

/**
 * 上传item
 */

public class TopicUploadItem {
    public ShortVideoUploadParam uploadParam;
    public FeedUserInfoModel feedInfo;
}
