// Stand-in for the Meishe video editing SDK (com.meicam.sdk), which no registry serves: only the
// members the project calls. It keeps the timeline model (tracks, clips, trims, speeds, volumes,
// effects) and answers playback through the callbacks; nothing is decoded, drawn or encoded.
package com.meicam.sdk;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

public class NvsVideoFrameRetriever {
    private final String mPath;

    NvsVideoFrameRetriever(String path) {
        mPath = path;
    }

    /** The frame at the time (microseconds) as the platform's retriever reads it, null if none. */
    public Bitmap getFrameAtTime(long time, int heightType) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(mPath);
            return retriever.getFrameAtTime(time, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /** Frees the SDK's native reader; the platform's retriever above is already released. */
    public void release() {
    }
}
