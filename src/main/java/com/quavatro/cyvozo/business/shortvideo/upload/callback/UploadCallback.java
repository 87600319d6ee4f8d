/*
 * Listener for a short-video upload's start, progress, published feed and failure message.
 */
package com.quavatro.cyvozo.business.shortvideo.upload.callback;

import com.quavatro.cyvozo.business.shortvideo.entity.FeedUserInfoModel;
import com.quavatro.cyvozo.business.shortvideo.upload.param.ShortVideoUploadParam;

public interface UploadCallback {
    void onStart(ShortVideoUploadParam shortVideoUploadParam);

    void onProgress(int progress);

    void onFeedPublished(FeedUserInfoModel feedUserInfoModel);

    void onFailure(String msg);
}
