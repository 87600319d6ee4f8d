package com.quavatro.inke.base.track;

import android.support.annotation.NonNull;

/**
 * Turns an object marked with {@link Track} into the {@link TrackData} that is uploaded, and takes
 * the data back once it has been sent.
 */
public interface TrackFactory {

    @NonNull
    TrackData create(@NonNull Object info);

    void releaseData(TrackData trackData);
}
