/*
 * Uploads a batch of records and reports the outcome through a success callback and an error
 * callback, which TrackBuffer uses to recycle or requeue the batch.
 */
package com.quavatro.inke.base.track;

import android.support.annotation.NonNull;

import java.util.List;

public interface TrackUploader {

    void upload(@NonNull List<TrackData> trackDataList,
                @NonNull Runnable successCallback, @NonNull Runnable errorCallback);
}
