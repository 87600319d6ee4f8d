/*
 * Relays upload callbacks to the default EventBus as UploadEvent posts, with type 0 for start, 1
 * for progress, 2 for published and 3 for failure. onStart stores the param that the published and
 * failure events later carry. Without an earlier onStart they carry null, or the previous upload's
 * param.
 */
package com.quavatro.cyvozo.business.shortvideo.upload.callback;

import com.quavatro.cyvozo.business.shortvideo.entity.FeedUserInfoModel;
import com.quavatro.cyvozo.business.shortvideo.upload.event.UploadEvent;
import com.quavatro.cyvozo.business.shortvideo.upload.param.ShortVideoUploadParam;

import de.greenrobot.event.EventBus;

public class EventUploadCallback implements UploadCallback {
    private ShortVideoUploadParam currentParam;

    @Override
    public void onStart(ShortVideoUploadParam shortVideoUploadParam) {
        this.currentParam = shortVideoUploadParam;
        EventBus.getDefault().post(new UploadEvent(0, shortVideoUploadParam));
    }

    @Override
    public void onProgress(int progress) {
        // Progress events carry only the number and no param.
        EventBus.getDefault().post(new UploadEvent(1, progress));
    }

    @Override
    public void onFeedPublished(FeedUserInfoModel feedUserInfo) {
        EventBus.getDefault().post(new UploadEvent(2, this.currentParam, feedUserInfo));
    }

    @Override
    public void onFailure(String message) {
        EventBus.getDefault().post(new UploadEvent(3, this.currentParam, message));
    }
}
